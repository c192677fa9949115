// Stand-in for the Qiyu SDK's clock: milliseconds since boot.
package com.qiyukf;

import android.os.SystemClock;

public class ClockUtil {
    public static long now() {
        return SystemClock.elapsedRealtime();
    }
}
