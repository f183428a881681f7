package com.dalrirel.higherlowergame.shared.advertising;

import android.app.Activity;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;

public class AmazonInterstitialAdHandler implements IDisplayInterstitialAds {

    private final IHandleInterstitialAdCompletions completionHandler;
    private final AdFrequencyTimer timer;
    private final InterstitialAd interstitialAd;

    public AmazonInterstitialAdHandler(Activity activity, IHandleInterstitialAdCompletions completionHandler, AdFrequencyTimer timer) {
        this.completionHandler = completionHandler;
        this.timer = timer;
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setListener(new DefaultAdListener() {
            @Override
            public void onAdDismissed(Ad ad) {
                completionHandler.OnInterstitialAdCompleted();
            }
        });
    }

    @Override
    public void load() {
        interstitialAd.loadAd();
    }

    /**
     * Either OnInterstitialAdCompleted follows once the ad is dismissed, or OnInterstitialAdNotShown
     * is reported at once.
     */
    @Override
    public void show() {
        if (timer.isAdDue() && interstitialAd.isReady() && interstitialAd.showAd()) {
            timer.adShown();
        } else {
            completionHandler.OnInterstitialAdNotShown();
        }
    }

    /**
     * The Amazon interstitial has no destroy method, so the completion listener is detached
     * instead; no callback reaches the activity afterwards.
     */
    @Override
    public void destroy() {
        interstitialAd.setListener(new DefaultAdListener());
    }
}
