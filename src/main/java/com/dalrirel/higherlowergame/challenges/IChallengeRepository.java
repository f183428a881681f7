/*
 * Storage contract for challenges: read all, mark one completed by score, seed storage.
 */
package com.dalrirel.higherlowergame.challenges;

import java.util.List;

public interface IChallengeRepository {
    void setChallengeAsCompleted(int challengeScore, String unlockedPackId);

    List<Challenge> getAll();

    void ensureChallengesExistOnDisk();
}
