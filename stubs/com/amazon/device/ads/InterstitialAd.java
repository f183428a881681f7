// Stand-in for the Amazon Mobile Ads SDK, written for this project, with only the members the app
// calls. Loads always succeed; a shown ad is dismissed at once. Every callback is posted to the
// main looper.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener = new DefaultAdListener();
    private boolean loading;
    private boolean ready;
    private boolean showing;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener adListener) {
        listener = adListener != null ? adListener : new DefaultAdListener();
    }

    public boolean loadAd() {
        if (loading || showing) {
            return false;
        }

        loading = true;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                ready = true;
                listener.onAdLoaded(InterstitialAd.this, new AdProperties());
            }
        });

        return true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        if (!ready || showing) {
            return false;
        }

        // An ad is shown only once; another load is needed for the next one.
        ready = false;
        showing = true;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showing = false;
                listener.onAdDismissed(InterstitialAd.this);
            }
        });

        return true;
    }
}
