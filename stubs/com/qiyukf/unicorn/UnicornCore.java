// Stand-in for the Qiyu SDK's core holder: the context and options that Unicorn.config was given.
package com.qiyukf.unicorn;

import android.content.Context;

import com.qiyukf.unicorn.api.YSFOptions;

public class UnicornCore {
    private static volatile Context context;
    private static volatile YSFOptions options;

    public static void config(Context appContext, YSFOptions ysfOptions) {
        context = appContext;
        options = ysfOptions;
    }

    public static Context getContext() {
        return context;
    }

    public static YSFOptions getOptions() {
        return options;
    }
}
