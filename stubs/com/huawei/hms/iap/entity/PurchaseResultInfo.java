// Stand-in for HUAWEI IAP: com.huawei.hms.iap.entity.PurchaseResultInfo (outcome of the purchase page:
// 0 paid, 60000 cancelled).
package com.huawei.hms.iap.entity;

/**
 * Lacks the real getErrMsg, which explains a non-zero returnCode.
 */
public class PurchaseResultInfo {
    private final int returnCode;
    private final String inAppPurchaseData;
    private final String inAppDataSignature;

    public PurchaseResultInfo(int returnCode, String inAppPurchaseData, String inAppDataSignature) {
        this.returnCode = returnCode;
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppDataSignature = inAppDataSignature;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return inAppDataSignature;
    }
}
