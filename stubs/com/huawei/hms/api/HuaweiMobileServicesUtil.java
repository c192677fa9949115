// Stand-in for HMS Core base: com.huawei.hms.api.HuaweiMobileServicesUtil (only the application hand-over).
package com.huawei.hms.api;

import android.app.Application;

public final class HuaweiMobileServicesUtil {
    private static volatile Application application;

    private HuaweiMobileServicesUtil() {
    }

    public static void setApplication(Application app) {
        application = app;
    }
}
