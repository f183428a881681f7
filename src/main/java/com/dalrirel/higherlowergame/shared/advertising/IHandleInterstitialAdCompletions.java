/*
 * Interstitial outcomes: dismissed after showing, or not shown at all.
 */
package com.dalrirel.higherlowergame.shared.advertising;

public interface IHandleInterstitialAdCompletions {
    void OnInterstitialAdCompleted();

    void OnInterstitialAdNotShown();
}
