/*
 * Returns the device's brand and model straight from android.os.Build.
 */
package Util;

import android.os.Build;

public class DeviceUtil {
    // 手机品牌
    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    // 手机型号
    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
