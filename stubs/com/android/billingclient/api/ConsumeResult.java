// Stand-in for Google Play Billing KTX: com.android.billingclient.api.ConsumeResult (result of consumePurchase).
package com.android.billingclient.api;

public final class ConsumeResult {
    private final BillingResult billingResult;

    ConsumeResult(BillingResult billingResult) {
        this.billingResult = billingResult;
    }

    public BillingResult getBillingResult() {
        return billingResult;
    }
}
