/*
 * Wraps android.util.Log under one fixed tag, with a second tag for console output. It empties the
 * log directory when the JS bridge holds an activity to resolve that directory.
 */
package Util;

import android.util.Log;

import java.io.File;

import JSBridge.JSBridge;
import cn.evmevex.eyuancomm.comm.utils.Logger;

public class FumoLogger {
    private static final String TAG = "Fumo";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    // 调试控制台日志
    public static void testConsole(String msg) {
        Log.d(TAG + "Console", msg);
    }

    // 清理日志文件
    public static void clearLogFiles() {
        if (JSBridge.mMainActivity == null) {
            return;
        }
        // listFiles gives null when the directory is missing or cannot be read, and each
        // deletion's result is logged.
        File[] files = Logger.getLogDirectory(JSBridge.mMainActivity).listFiles();
        if (files != null) {
            for (File file : files) {
                d("删除日志 " + file.getName() + ": " + file.delete());
            }
        }
    }
}
