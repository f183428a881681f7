/*
 * Plain holder for one challenge: its description, the score that passes it, whether it is
 * completed, and the id of the pack unlocked on completion, which only code in this package can
 * set.
 */
package com.dalrirel.higherlowergame.challenges;

public class Challenge {
    public String description;
    public int challengeScore;
    String unlockedPackId;
    public boolean completed;

    public Challenge(String description, int challengeScore) {
        this.description = description;
        this.challengeScore = challengeScore;
        unlockedPackId = null;
    }

    /**
     * Leaves every field at its default: null strings, zero score and not completed.
     */
    public Challenge() {

    }

    public Challenge(String description, int challengeScore, boolean completed) {
        this(description, challengeScore);
        this.completed = completed;
    }

    public Challenge(String description, int challengeScore, boolean completed, String unlockedPackId) {
        this(description, challengeScore);
        this.completed = completed;
        this.unlockedPackId = unlockedPackId;
    }
}
