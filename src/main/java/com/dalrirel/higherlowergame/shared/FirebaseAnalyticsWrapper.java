/*
 * Thin wrapper over the Firebase Analytics singleton: the constructor fetches the instance for a
 * context, and logEvent forwards each event name and bundle unchanged.
 */
package com.dalrirel.higherlowergame.shared;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsWrapper {

    private final FirebaseAnalytics firebaseAnalytics;

    public FirebaseAnalyticsWrapper(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String name, Bundle params) {
        firebaseAnalytics.logEvent(name, params);
    }
}
