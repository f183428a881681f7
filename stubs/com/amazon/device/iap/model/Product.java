// Stand-in for the Amazon In-App Purchasing SDK, written for this project, with only the
// members the app calls.
package com.amazon.device.iap.model;

public final class Product {

    private final String price;

    public Product(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
