// Stand-in for Google Play Billing 8.x: com.android.billingclient.api.UnfetchedProduct (a product the store did not list).
package com.android.billingclient.api;

public final class UnfetchedProduct {
    final String productId;
    final String productType;

    UnfetchedProduct(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    @Override
    public String toString() {
        return "UnfetchedProduct{productId='" + productId + "', productType='" + productType + "'}";
    }
}
