// Stand-in for the Qiyu SDK's core holder (obfuscated com.qiyukf.unicorn.a): the context (f) and options (k) that
// Unicorn.config was given.
package com.qiyukf.unicorn;

import android.content.Context;

import com.qiyukf.unicorn.api.YSFOptions;

public class a_2 {
    private static volatile Context context;
    private static volatile YSFOptions options;

    public static void config(Context appContext, YSFOptions ysfOptions) {
        context = appContext;
        options = ysfOptions;
    }

    public static Context f() {
        return context;
    }

    public static YSFOptions k() {
        return options;
    }
}
