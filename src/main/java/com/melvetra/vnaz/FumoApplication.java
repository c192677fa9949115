package com.melvetra.vnaz;

import android.app.Application;
import android.content.Context;

import cn.evmevex.eyuancomm.comm.EYuanCommSdk;

/**
 * Boots the SDK: it must be attached before anything uses its storage or logging.
 */
public class FumoApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        EYuanCommSdk.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EYuanCommSdk.getInstance().initApplication(this);
    }
}
