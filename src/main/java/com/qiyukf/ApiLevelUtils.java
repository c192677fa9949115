/*
 * Version gates that read the app's target SDK through the context held by UnicornCore, so that
 * context must be set before any check runs.
 */
package com.qiyukf;

import android.os.Build;

import com.qiyukf.unicorn.UnicornCore;

public class ApiLevelUtils {

    /**
     * Each check needs both device SDK and app targetSdkVersion at its level (36, 33, 35, 34);
     * atLeast34WithVisualUserSelected() also needs isConfigMediaVisualUserSelected.
     */
    public static boolean atLeast36() {
        // Example: a device on 36 with an app targeting 35 returns false.
        return Build.VERSION.SDK_INT >= 36 && UnicornCore.getContext().getApplicationInfo().targetSdkVersion >= 36;
    }

    public static boolean atLeast33() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && UnicornCore.getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean atLeast35() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && UnicornCore.getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }

    public static boolean atLeast34WithVisualUserSelected() {
        // The option flag is read last, so it matters only on a device and target that both
        // qualify.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && UnicornCore.getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && UnicornCore.getOptions().isConfigMediaVisualUserSelected;
    }
}
