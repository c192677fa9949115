// Stand-in for HUAWEI Analytics: com.huawei.hms.analytics.HiAnalyticsTools (log switch).
package com.huawei.hms.analytics;

public final class HiAnalyticsTools {
    static volatile boolean logEnabled;

    private HiAnalyticsTools() {
    }

    public static void enableLog() {
        logEnabled = true;
    }
}
