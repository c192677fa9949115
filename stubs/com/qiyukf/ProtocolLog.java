// Stand-in for the Qiyu SDK's protocol log: lines to the Android log, tagged "protocol".
package com.qiyukf;

import android.util.Log;

public class ProtocolLog {
    public static void v(String msg) {
        Log.v("protocol", msg);
    }

    public static void log(int serviceId, int commandId, String msg) {
        v("sid " + serviceId + " cid " + commandId + ": " + msg);
    }

    public static void log(int serviceId, int commandId, String name, Object value) {
        log(serviceId, commandId, name + " = " + value);
    }

    public static void error(String msg) {
        Log.e("protocol", msg);
    }
}
