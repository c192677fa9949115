// Stand-in for HUAWEI Analytics: com.huawei.hms.analytics.HiAnalyticsInstance. Tracking is a service that
// can't be had here: events are only written to the log (when HiAnalyticsTools.enableLog was called).
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

public final class HiAnalyticsInstance {
    HiAnalyticsInstance() {
    }

    public void onEvent(String eventId, Bundle params) {
        if (HiAnalyticsTools.logEnabled) {
            Log.i("HiAnalytics", "onEvent " + eventId + " " + params);
        }
    }
}
