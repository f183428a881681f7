// Stand-in for the Crashlytics / Fabric Answers SDK, written for this project, with only the
// members the app calls.
package com.crashlytics.android.answers;

import android.util.Log;

public final class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logLevelEnd(LevelEndEvent event) {
        Log.i(TAG, event.toString());
    }
}
