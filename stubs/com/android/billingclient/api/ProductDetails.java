/*
 * Stand-in for the Play Billing client library (com.android.billingclient.api), which can not be
 * had here. Only the members the app calls.
 */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
