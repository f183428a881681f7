// Stand-in for the Amazon In-App Purchasing SDK, written for this project, with only the
// members the app calls.
package com.amazon.device.iap.model;

public final class PurchaseResponse {

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU,
        ALREADY_PURCHASED,
        NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final Receipt receipt;

    public PurchaseResponse(RequestStatus requestStatus, Receipt receipt) {
        this.requestStatus = requestStatus;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /** The receipt, or null when the status is neither SUCCESSFUL nor ALREADY_PURCHASED. */
    public Receipt getReceipt() {
        return receipt;
    }
}
