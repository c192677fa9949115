// Stand-in for the Qiyu SDK's handler of the main thread.
package com.qiyukf;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {
    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
