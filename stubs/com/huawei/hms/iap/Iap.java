// Stand-in for HUAWEI IAP: com.huawei.hms.iap.Iap (gives the IAP client of an activity).
package com.huawei.hms.iap;

import android.app.Activity;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new StandInIapClient(activity);
    }
}
