// Stand-in for the Qiyu SDK's holder of the application context; the SDK's start hands it the context with
// setContext.
package com.qiyukf.nimlib;

import android.content.Context;

public class SdkContext {
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        SdkContext.context = context.getApplicationContext();
    }
}
