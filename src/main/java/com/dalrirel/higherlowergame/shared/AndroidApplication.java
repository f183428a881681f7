/*
 * Keeps process-wide state for the app. onCreate records the running instance for static lookup
 * and sets the default font for Calligraphy. setRemoteProductProvider picks the in-app purchase
 * backend from the device maker, and getRemoteProductProvider returns null until it has been
 * called.
 */
package com.dalrirel.higherlowergame.shared;

import android.app.Application;
import android.os.Build;

import com.dalrirel.higherlowergame.shared.advertising.AdFrequencyTimer;
import com.dalrirel.higherlowergame.shared.advertising.MoPubRewardedVideoAdHandler;
import com.dalrirel.higherlowergame.shared.purchasing.AmazonProductIapProvider;
import com.dalrirel.higherlowergame.shared.purchasing.GoogleProductIapProvider;
import com.dalrirel.higherlowergame.shared.purchasing.IPurchaseFromIapProvider;
import com.dalrirel.higherlowergame.shared.purchasing.PurchaseProviderConnectionCallback;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Holds what the screens share: the store provider, the rewarded video handler and the
 * interstitial frequency timer.
 */
public class AndroidApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null before the platform has created the
     * application.
     */
    private static AndroidApplication instance;
    private IPurchaseFromIapProvider remoteProductProvider;
    public MoPubRewardedVideoAdHandler rewardedVideoListener;
    /**
     * Created with the application, so its interval state outlives any single activity.
     */
    public AdFrequencyTimer adFrequencyTimer = new AdFrequencyTimer();

    public static AndroidApplication getInstance() {
        return instance;
    }

    /**
     * The match is case-sensitive: only a manufacturer of exactly "Amazon" selects the Amazon
     * store path.
     */
    public static boolean isAmazonFireDevice() {
        return "Amazon".equals(Build.MANUFACTURER);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(FontCache.FONT_PATH)
                .build());
    }

    /**
     * Each call builds a new provider and replaces any earlier one; the callback goes to whichever
     * provider is built.
     */
    public void setRemoteProductProvider(PurchaseProviderConnectionCallback connectionCallback) {
        if (isAmazonFireDevice()) {
            remoteProductProvider = new AmazonProductIapProvider(this, connectionCallback);
        } else {
            remoteProductProvider = new GoogleProductIapProvider(this, connectionCallback);
        }
    }

    public IPurchaseFromIapProvider getRemoteProductProvider() {
        return remoteProductProvider;
    }
}
