/*
 * Looks up the stored high score for a given pack.
 */
package com.dalrirel.higherlowergame;

public interface IGetHighScores {
    int getHighScore(String packId);
}
