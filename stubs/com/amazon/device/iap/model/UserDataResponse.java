// Stand-in for the Amazon In-App Purchasing SDK, written for this project, with only the
// members the app calls.
package com.amazon.device.iap.model;

/** Never sent by the stand-in; the type is only named by PurchasingListener. */
public final class UserDataResponse {

    private UserDataResponse() {
    }
}
