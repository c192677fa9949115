// Stand-in: com.qiyukf.nimlib.c is SdkContext under its obfuscated name (j: the context, d: the account logged in).
package com.qiyukf.nimlib;

import android.content.Context;

import com.qiyukf.AccountUtils;

public class c extends SdkContext {
    public static Context j() {
        return getContext();
    }

    public static String d() {
        return AccountUtils.getCurrentAccount();
    }
}
