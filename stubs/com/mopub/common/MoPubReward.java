// Stand-in for the MoPub Android SDK, written for this project, with only the members the app
// calls.
package com.mopub.common;

public final class MoPubReward {

    private final boolean successful;

    private MoPubReward(boolean successful) {
        this.successful = successful;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(true);
    }

    public boolean isSuccessful() {
        return successful;
    }
}
