// Stand-in for Google Play Billing: com.android.billingclient.api.BillingConfigResponseListener.
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    /** billingConfig is null when the result is not OK. */
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
