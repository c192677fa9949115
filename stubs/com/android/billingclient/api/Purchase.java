// Stand-in for Google Play Billing: com.android.billingclient.api.Purchase. Instances exist only when a test
// has set one through PlayBillingStandIn.
package com.android.billingclient.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Purchase {

    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final String purchaseToken;
    private final int purchaseState;
    private final String obfuscatedAccountId;
    private final String originalJson;

    Purchase(String purchaseToken, int purchaseState, String obfuscatedAccountId, String originalJson) {
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.originalJson = originalJson;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /** null when the purchase flow was given no account id (e.g. a pre-registration reward). */
    public AccountIdentifiers getAccountIdentifiers() {
        if (obfuscatedAccountId == null || obfuscatedAccountId.isEmpty()) {
            return null;
        }
        return new AccountIdentifiers(obfuscatedAccountId);
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
