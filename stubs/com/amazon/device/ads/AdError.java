// Stand-in for the Amazon Mobile Ads SDK, written for this project, with only the members the app
// calls. The stand-in's ad loads always succeed, so no error is ever reported.
package com.amazon.device.ads;

public class AdError {

    AdError() {
    }
}
