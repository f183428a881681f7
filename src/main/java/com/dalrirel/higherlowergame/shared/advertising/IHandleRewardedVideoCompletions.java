/*
 * Rewarded video outcomes: reward earned, or closed without one.
 */
package com.dalrirel.higherlowergame.shared.advertising;

public interface IHandleRewardedVideoCompletions {
    void OnRewardedVideoAdCompleted();

    void OnRewardedVideoAdAborted();
}
