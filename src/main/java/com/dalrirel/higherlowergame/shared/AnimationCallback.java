/*
 * Implemented by callers to learn that an animation has finished.
 */
package com.dalrirel.higherlowergame.shared;

public interface AnimationCallback {
    void animationComplete();
}
