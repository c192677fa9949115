// Stand-in for HMS Core base: com.huawei.hms.utils.ResourceLoaderUtil (only the context hand-over).
package com.huawei.hms.utils;

import android.content.Context;

public final class ResourceLoaderUtil {
    private static volatile Context context;

    private ResourceLoaderUtil() {
    }

    public static void setmContext(Context ctx) {
        context = ctx;
    }
}
