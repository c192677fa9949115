/*
 * Thin wrappers over android.util.Log that turn any message into a string with String.valueOf, so
 * a null message logs as "null".
 */
package cn.evmevex.support.hawkeye;

import android.util.Log;

/**
 * Logcat logging; debug lines only when DEBUG is set.
 */
public class LogUtils {
    /**
     * Public and mutable, so any caller can switch debug output on at run time.
     */
    public static boolean DEBUG = false;

    public static void d(String tag, Object msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(Object msg) {
        e("LogUtils", msg);
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logHandler(String msg) {
        Log.i("logHandler", msg);
    }
}
