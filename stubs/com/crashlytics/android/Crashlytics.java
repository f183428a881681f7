// Stand-in for the Crashlytics / Fabric Answers SDK, written for this project, with only the
// members the app calls.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
