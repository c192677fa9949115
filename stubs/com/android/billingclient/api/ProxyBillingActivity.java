// Stand-in for Google Play Billing's purchase screen (ProxyBillingActivity, which launchBillingFlow starts). Play is a
// service that can't be had here: the screen ends at once as closed by the user (nothing bought), unless a test has
// set a purchase through PlayBillingStandIn.setPendingPurchase; its result goes back to the BillingClient through the
// ResultReceiver in the intent. Needs a manifest entry.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

public class ProxyBillingActivity extends Activity {

    static final String EXTRA_PRODUCT_ID = "productId";
    static final String EXTRA_ACCOUNT_ID = "obfuscatedAccountId";
    static final String EXTRA_RESULT_RECEIVER = "result_receiver";
    static final String RESULT_PURCHASE_TOKEN = "purchaseToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver receiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);
        Integer state = PlayBillingStandIn.takePendingPurchase();
        if (state == null) {
            receiver.send(BillingClient.BillingResponseCode.USER_CANCELED, null);
        } else {
            Purchase purchase = PlayBillingStandIn.newOwnedPurchase(getPackageName(),
                    getIntent().getStringExtra(EXTRA_PRODUCT_ID), getIntent().getStringExtra(EXTRA_ACCOUNT_ID), state);
            Bundle result = new Bundle();
            result.putString(RESULT_PURCHASE_TOKEN, purchase.purchaseToken);
            receiver.send(BillingClient.BillingResponseCode.OK, result);
        }
        finish();
    }
}
