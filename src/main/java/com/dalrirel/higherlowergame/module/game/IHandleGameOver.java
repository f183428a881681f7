/*
 * Outcomes at the end of a round: plain game over, or a completed challenge with its unlocked
 * pack.
 */
package com.dalrirel.higherlowergame.module.game;

public interface IHandleGameOver {
    void showGameOver();

    void showChallengeCompleted(String challengeDescription, String unlockedPack);
}
