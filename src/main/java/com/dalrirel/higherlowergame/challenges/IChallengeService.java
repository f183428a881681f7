/*
 * Contract for finding the current challenge, testing a score and recording a pass.
 */
package com.dalrirel.higherlowergame.challenges;

public interface IChallengeService {
    Challenge currentChallenge();

    boolean checkCurrentChallenge(int score);

    void challengePassed(int challengeScore, String unlockedPackId);
}
