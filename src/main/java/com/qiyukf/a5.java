package com.qiyukf;

import android.os.Build;

public class a5 {

    /**
     * Each check needs both device SDK and app targetSdkVersion at its level (36, 33, 35, 34); d()
     * also needs isConfigMediaVisualUserSelected.
     */
    public static boolean a() {
        return Build.VERSION.SDK_INT >= 36 && com.qiyukf.unicorn.a_2.f().getApplicationInfo().targetSdkVersion >= 36;
    }

    public static boolean b() {
        return Build.VERSION.SDK_INT >= 33 && com.qiyukf.unicorn.a_2.f().getApplicationInfo().targetSdkVersion >= 33;
    }

    public static boolean c() {
        return Build.VERSION.SDK_INT >= 35 && com.qiyukf.unicorn.a_2.f().getApplicationInfo().targetSdkVersion >= 35;
    }

    public static boolean d() {
        return Build.VERSION.SDK_INT >= 34 && com.qiyukf.unicorn.a_2.f().getApplicationInfo().targetSdkVersion >= 34 && com.qiyukf.unicorn.a_2.k().isConfigMediaVisualUserSelected;
    }
}
