/*
 * Implements the interstitial contract on MoPub. The constructor creates one interstitial for the
 * activity and registers this object as its listener. load requests an ad, and show displays it
 * only when the frequency timer allows it and the ad is ready. A dismissal becomes
 * OnInterstitialAdCompleted, a load failure is only logged, and the other listener events do
 * nothing.
 */
package com.dalrirel.higherlowergame.shared.advertising;

import android.app.Activity;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubInterstitialAdHandler implements IDisplayInterstitialAds, MoPubInterstitial.InterstitialAdListener {

    private static final String TAG = "MoPubInterstitial";
    private static final String AD_UNIT_ID = "a1b2c3d4e5f6a7b8c9d0e1f2a3b4c5d6";

    private final IHandleInterstitialAdCompletions completionHandler;
    private final AdFrequencyTimer timer;
    private final MoPubInterstitial interstitial;

    public MoPubInterstitialAdHandler(Activity activity, IHandleInterstitialAdCompletions completionHandler, AdFrequencyTimer timer) {
        this.completionHandler = completionHandler;
        this.timer = timer;
        interstitial = new MoPubInterstitial(activity, AD_UNIT_ID);
        interstitial.setInterstitialAdListener(this);
    }

    @Override
    public void load() {
        interstitial.load();
    }

    /**
     * Either OnInterstitialAdCompleted follows once the ad is dismissed, or OnInterstitialAdNotShown
     * is reported at once.
     */
    @Override
    public void show() {
        // The timer is checked before readiness. adShown is recorded only when the display call
        // reports success, so a failed display does not start the interval.
        if (timer.isAdDue() && interstitial.isReady() && interstitial.show()) {
            timer.adShown();
        } else {
            completionHandler.OnInterstitialAdNotShown();
        }
    }

    @Override
    public void destroy() {
        interstitial.destroy();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // No completion callback is sent here; a later show() takes its not-shown branch if the ad
        // is not ready.
        Log.w(TAG, "Interstitial failed to load: " + errorCode);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        // This is the only path to OnInterstitialAdCompleted, so it follows a successful show.
        completionHandler.OnInterstitialAdCompleted();
    }
}
