// Stand-in for the Amazon In-App Purchasing SDK, written for this project, with only the
// members the app calls.
package com.amazon.device.iap.model;

public final class Receipt {

    private final String sku;
    private final String receiptId;

    public Receipt(String sku, String receiptId) {
        this.sku = sku;
        this.receiptId = receiptId;
    }

    public String getSku() {
        return sku;
    }

    public String getReceiptId() {
        return receiptId;
    }
}
