/*
 * Finds the current challenge, the uncompleted one with the lowest passing score, by rereading the
 * repository's list on every call. It tests a score against that challenge and forwards
 * completions to the repository.
 */
package com.dalrirel.higherlowergame.challenges;

import java.util.List;

public class ChallengeGroup implements IChallengeService {

    private IChallengeRepository challengeRepository;

    public ChallengeGroup(IChallengeRepository challengeRepository) {
        this.challengeRepository = challengeRepository;
    }

    @Override
    public Challenge currentChallenge() {
        return getLowestChallenge(challengeRepository.getAll());
    }

    @Override
    public boolean checkCurrentChallenge(int score) {
        Challenge lowestChallenge = currentChallenge();
        // False when no uncompleted challenge is left; a score equal to the target counts as a
        // pass.
        return (lowestChallenge != null) && (score >= lowestChallenge.challengeScore);
    }

    @Override
    public void challengePassed(int challengeScore, String unlockedPackId) {
        challengeRepository.setChallengeAsCompleted(challengeScore, unlockedPackId);
    }

    /**
     * Each element gets two checks: the first takes the first uncompleted challenge while nothing
     * is held yet, and the second replaces the held one only for a strictly lower uncompleted
     * score, so ties keep the earlier entry. Example: scores 10 (completed), 20 and 15 hold
     * nothing, then 20, then 15. Returns null when the list is empty or every challenge is
     * completed.
     */
    private Challenge getLowestChallenge(List<Challenge> allChallenges) {
        Challenge lowestChallenge = null;
        for (Challenge challenge : allChallenges) {
            lowestChallenge = findFirstUncompletedChallenge(lowestChallenge, challenge);
            lowestChallenge = compareAgainstOtherChallenges(lowestChallenge, challenge);
        }

        return lowestChallenge;
    }

    private Challenge compareAgainstOtherChallenges(Challenge lowestChallenge, Challenge challenge) {
        if (lowestChallenge != null && lowerScoreAndUncompleted(lowestChallenge, challenge)) {
            lowestChallenge = challenge;
        }
        return lowestChallenge;
    }

    private boolean lowerScoreAndUncompleted(Challenge lowestChallenge, Challenge challenge) {
        return challenge.challengeScore < lowestChallenge.challengeScore
                && !challenge.completed;
    }

    private Challenge findFirstUncompletedChallenge(Challenge lowestChallenge,
                                                    Challenge challenge) {
        if (lowestChallenge == null && !challenge.completed) {
            lowestChallenge = challenge;
        }
        return lowestChallenge;
    }

}
