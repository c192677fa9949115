package cn.evmevex.support;

import android.content.Context;

/**
 * Resources looked up by name in the app's package.
 */
public class ResUtils {
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getResString(Context context, String name) {
        return context.getString(getResId(context, name, "string"));
    }
}
