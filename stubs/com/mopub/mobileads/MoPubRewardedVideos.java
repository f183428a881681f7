// Stand-in for the MoPub Android SDK, written for this project, with only the members the app
// calls. Loads always succeed; a shown video plays to its end at once (started, completed,
// closed). Every callback is posted to the main looper.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {

    private static final String TAG = "MoPubRewardedVideos";

    private static final Set<String> loadedAdUnitIds = new HashSet<String>();
    private static MoPubRewardedVideoListener listener;
    private static boolean initialized;

    private MoPubRewardedVideos() {
    }

    public static void initializeRewardedVideo(Activity activity) {
        initialized = true;
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        if (!initialized) {
            Log.w(TAG, "Rewarded video is not initialized; call initializeRewardedVideo first.");
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadedAdUnitIds.add(adUnitId);

                if (listener != null) {
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loadedAdUnitIds.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        // A video is shown only once; another load is needed for the next one.
        if (!loadedAdUnitIds.remove(adUnitId)) {
            Log.w(TAG, "No rewarded video is loaded for ad unit " + adUnitId);
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }

                listener.onRewardedVideoStarted(adUnitId);
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId),
                        MoPubReward.success("", 0));
                listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
