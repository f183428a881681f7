/*
 * Stores a score as the high score for a pack.
 */
package com.dalrirel.higherlowergame;

public interface IPersistHighScores {
    void saveHighScore(String packId, int score);
}
