// Stand-in for HUAWEI IAP: com.huawei.hms.iap.entity.PurchaseIntentResult (its Status opens the purchase page).
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
