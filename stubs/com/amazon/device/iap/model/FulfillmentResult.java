// Stand-in for the Amazon In-App Purchasing SDK, written for this project, with only the
// members the app calls.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
