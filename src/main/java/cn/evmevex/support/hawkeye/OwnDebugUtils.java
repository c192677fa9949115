package cn.evmevex.support.hawkeye;

import android.app.Application;

import cn.evmevex.support.PropertiesUtils;

public class OwnDebugUtils {
    /**
     * Whether the properties file turns the SDK's own debug mode on ("true").
     */
    public static boolean isOwnDebug(Application application, String fileName, String dir, String key) {
        return Boolean.parseBoolean(PropertiesUtils.getValue4Properties(application, fileName, dir, key));
    }
}
