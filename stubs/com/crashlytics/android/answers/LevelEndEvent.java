// Stand-in for the Crashlytics / Fabric Answers SDK, written for this project, with only the
// members the app calls.
package com.crashlytics.android.answers;

public class LevelEndEvent {

    private String levelName;
    private Number score;

    public LevelEndEvent putLevelName(String levelName) {
        this.levelName = levelName;
        return this;
    }

    public LevelEndEvent putScore(Number score) {
        this.score = score;
        return this;
    }

    @Override
    public String toString() {
        return "LevelEndEvent: levelName=" + levelName + ", score=" + score;
    }
}
