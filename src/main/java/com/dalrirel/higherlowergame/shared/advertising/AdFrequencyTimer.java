package com.dalrirel.higherlowergame.shared.advertising;

import android.os.SystemClock;

/**
 * Limits interstitials to one per interval. An ad is due when none was shown since the last
 * clear(), or when the interval has passed since the last one shown.
 */
public class AdFrequencyTimer {

    private static final long AD_INTERVAL_MILLIS = 60 * 1000;

    private boolean adShownSinceClear;
    private long lastAdShownAt;

    public void clear() {
        adShownSinceClear = false;
    }

    public boolean isAdDue() {
        return !adShownSinceClear || SystemClock.elapsedRealtime() - lastAdShownAt >= AD_INTERVAL_MILLIS;
    }

    public void adShown() {
        adShownSinceClear = true;
        lastAdShownAt = SystemClock.elapsedRealtime();
    }
}
