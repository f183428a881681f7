// Stand-in for the Amazon Mobile Ads SDK, written for this project, with only the members the app
// calls.
package com.amazon.device.ads;

public interface AdListener {
    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError error);

    void onAdDismissed(Ad ad);
}
