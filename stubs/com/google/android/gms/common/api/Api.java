// Stand-in for Google Play services, written for this project, with only the members the app
// calls.
package com.google.android.gms.common.api;

public final class Api {

    public Api() {
    }
}
