/*
 * Lifecycle an interstitial backend implements: load ahead, show, then destroy.
 */
package com.dalrirel.higherlowergame.shared.advertising;

public interface IDisplayInterstitialAds {
    void load();

    void show();

    void destroy();
}
