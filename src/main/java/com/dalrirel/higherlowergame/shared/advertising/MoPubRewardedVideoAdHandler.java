/*
 * Connects MoPub rewarded videos to a completion handler that is given per show. The constructor
 * initialises rewarded video for the activity and registers this object as the listener. load and
 * loaded work on the one ad unit. show stores the handler and resets the reward flag. A successful
 * reward for this unit sets the flag, and the close event reads the flag to choose between
 * completed and aborted.
 */
package com.dalrirel.higherlowergame.shared.advertising;

import android.app.Activity;
import android.util.Log;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

/**
 * Lives on the application, so one rewarded video listener serves every screen. The handler
 * passed to show() is told the outcome when the video is closed.
 */
public class MoPubRewardedVideoAdHandler implements MoPubRewardedVideoListener {

    private static final String TAG = "MoPubRewardedVideo";
    private static final String AD_UNIT_ID = "f6e5d4c3b2a1f6e5d4c3b2a1f6e5d4c3";

    private IHandleRewardedVideoCompletions completionHandler;
    private boolean rewardEarned;

    public MoPubRewardedVideoAdHandler(Activity activity) {
        MoPubRewardedVideos.initializeRewardedVideo(activity);
        MoPubRewardedVideos.setRewardedVideoListener(this);
    }

    public void load() {
        MoPubRewardedVideos.loadRewardedVideo(AD_UNIT_ID);
    }

    public boolean loaded() {
        return MoPubRewardedVideos.hasRewardedVideo(AD_UNIT_ID);
    }

    public void show(IHandleRewardedVideoCompletions handler) {
        completionHandler = handler;
        // The flag is reset on each show, so a reward from an earlier video cannot mark this one
        // completed.
        rewardEarned = false;
        MoPubRewardedVideos.showRewardedVideo(AD_UNIT_ID);
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        Log.w(TAG, "Rewarded video failed to load: " + errorCode);
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) {
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        // Both the unit and a successful reward are required. A completion that names only another
        // unit leaves the flag false, and the close then reports aborted.
        if (adUnitIds.contains(AD_UNIT_ID) && reward.isSuccessful()) {
            rewardEarned = true;
        }
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        // Closes for another unit, or closes with no show pending, are ignored.
        if (!AD_UNIT_ID.equals(adUnitId) || completionHandler == null) {
            return;
        }

        // The handler is cleared first, so each show() is answered exactly once.
        IHandleRewardedVideoCompletions handler = completionHandler;
        completionHandler = null;

        if (rewardEarned) {
            handler.OnRewardedVideoAdCompleted();
        } else {
            handler.OnRewardedVideoAdAborted();
        }
    }
}
