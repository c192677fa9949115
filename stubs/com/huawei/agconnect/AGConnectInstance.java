// Stand-in for AppGallery Connect core: com.huawei.agconnect.AGConnectInstance.initialize. It keeps the
// context, reads and closes the options stream, and does nothing else.
package com.huawei.agconnect;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class AGConnectInstance {
    private static volatile Context appContext;

    private AGConnectInstance() {
    }

    public static void initialize(Context context, AGConnectOptionsBuilder builder) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        InputStream in = builder.inputStream;
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
