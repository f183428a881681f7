// Stand-in for the Amazon Mobile Ads SDK, written for this project, with only the members the app
// calls.
package com.amazon.device.ads;

public class AdProperties {

    AdProperties() {
    }
}
