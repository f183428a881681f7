// Stand-in for the MoPub Android SDK, written for this project, with only the members the app
// calls. The stand-in's ad loads always succeed, so no error code is ever reported.
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
