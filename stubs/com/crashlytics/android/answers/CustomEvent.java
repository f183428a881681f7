// Stand-in for the Crashlytics / Fabric Answers SDK, written for this project, with only the
// members the app calls.
package com.crashlytics.android.answers;

public class CustomEvent {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return "CustomEvent: " + eventName;
    }
}
