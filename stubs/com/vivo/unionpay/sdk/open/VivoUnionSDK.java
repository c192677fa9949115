// Stand-in for the vivo union SDK: com.vivo.unionpay.sdk.open.VivoUnionSDK. Sign-in and payment are
// services that can't be had here: login answers code 100 as on a device with one signed-in vivo account
// (open id and token derived from a random id made once per install, kept in the app's preferences); pay
// ends as cancelled (a non-zero code) unless a test has set a purchase through VivoPayStandIn. Callbacks
// arrive on the main thread and never carry a null string.
package com.vivo.unionpay.sdk.open;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class VivoUnionSDK {
    // Codes of this stand-in.
    private static final int LOGIN_SUCCESS = 100;
    private static final int LOGIN_FAILED = -1;
    private static final int PAY_SUCCESS = 0;
    private static final int PAY_CANCEL = -1;
    private static final int PAY_NOT_LOGIN = -2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile Context appContext;
    private static volatile boolean loggedIn;

    private VivoUnionSDK() {
    }

    public static void initSdk(Application application, String appId) {
        appContext = application.getApplicationContext() != null ? application.getApplicationContext() : application;
    }

    public static void login(Activity activity, final VivoAccountCallback callback) {
        MAIN.post(() -> {
            if (appContext == null) {
                callback.onVivoAccountLogin(LOGIN_FAILED, "VivoUnionSDK is not initialized", "");
                return;
            }
            String id = installId();
            loggedIn = true;
            callback.onVivoAccountLogin(LOGIN_SUCCESS, "vivotk." + id, id.replace("-", "").substring(0, 16));
        });
    }

    public static void pay(Activity activity, VivoPayInfo payInfo, final VivoPayCallback callback) {
        MAIN.post(() -> {
            if (!loggedIn) {
                callback.onVivoPayResult(PAY_NOT_LOGIN);
            } else if (VivoPayStandIn.takePendingPurchase()) {
                callback.onVivoPayResult(PAY_SUCCESS);
            } else {
                callback.onVivoPayResult(PAY_CANCEL);
            }
        });
    }

    private static String installId() {
        SharedPreferences prefs = appContext.getSharedPreferences("standin_vivo_union", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }
}
