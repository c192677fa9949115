// Stand-in for Google Play Billing: com.android.billingclient.api.PurchasesUpdatedListener.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null when the flow did not end with a purchase. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
