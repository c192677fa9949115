// Stand-in for the NIM SDK's process helper (com.qiyukf.nimlib.sdk.util.NIMUtil): 0 in the app's main process, 1 in another.
package com.qiyukf.nimlib.sdk.util;

import android.app.Application;
import android.content.Context;

public class NIMUtil {
    public static int isMainProcessPure(Context context) {
        return context.getPackageName().equals(Application.getProcessName()) ? 0 : 1;
    }
}
