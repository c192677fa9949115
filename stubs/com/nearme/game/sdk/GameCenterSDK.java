// Stand-in for the OPPO game SDK: com.nearme.game.sdk.GameCenterSDK. Sign-in and payment are services that
// can't be had here: login answers as on a device with one signed-in OPPO account (ssoid and token derived
// from a random id made once per install, kept in the app's preferences); doPay ends as cancelled by the
// user unless a test has set a purchase through OppoPayStandIn; onExit answers as if the player confirmed.
// Every callback arrives on the main thread and never carries a null string.
package com.nearme.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class GameCenterSDK {
    // Result codes of this stand-in's failures.
    private static final int CODE_NOT_INIT = 1001;
    private static final int CODE_NOT_LOGIN = 1002;
    private static final int CODE_PAY_CANCEL = 1004;
    private static final int CODE_BAD_PARAM = 1005;

    private static final GameCenterSDK INSTANCE = new GameCenterSDK();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile Context appContext;
    private volatile boolean loggedIn;

    private GameCenterSDK() {
    }

    /**
     * appSecret is ignored in this stub, while the OPPO SDK uses it, so any string, even an empty
     * one, gets through init here.
     */
    public static void init(String appSecret, Application application) {
        INSTANCE.appContext = application.getApplicationContext() != null
                ? application.getApplicationContext() : application;
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    public void doLogin(Activity activity, final ApiCallback callback) {
        if (appContext == null) {
            MAIN.post(() -> callback.onFailure("GameCenterSDK is not initialized", CODE_NOT_INIT));
            return;
        }
        MAIN.post(() -> {
            loggedIn = true;
            callback.onSuccess("login success");
        });
    }

    public void doGetTokenAndSsoid(final ApiCallback callback) {
        MAIN.post(() -> {
            if (!loggedIn) {
                callback.onFailure("not logged in", CODE_NOT_LOGIN);
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("token", token());
                json.put("ssoid", ssoid());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onSuccess(json.toString());
        });
    }

    public void doGetUserInfo(final ReqUserInfoParam param, final ApiCallback callback) {
        MAIN.post(() -> {
            if (!loggedIn) {
                callback.onFailure("not logged in", CODE_NOT_LOGIN);
                return;
            }
            if (!token().equals(param.token) || !ssoid().equals(param.ssoid)) {
                callback.onFailure("token and ssoid do not match the signed-in account", CODE_BAD_PARAM);
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("ssoid", param.ssoid);
                // The userName in this stub is always "oppo_" plus the first 8 characters of the
                // ssoid, not the name the OPPO account holds, as the SDK would give.
                json.put("userName", "oppo_" + param.ssoid.substring(0, 8));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onSuccess(json.toString());
        });
    }

    public void doPay(Activity activity, final PayInfo payInfo, final ApiCallback callback) {
        MAIN.post(() -> {
            if (!loggedIn) {
                callback.onFailure("not logged in", CODE_NOT_LOGIN);
                return;
            }
            if (OppoPayStandIn.takePendingPurchase()) {
                callback.onSuccess("pay success: " + payInfo.getOrder());
            } else {
                callback.onFailure("pay cancelled by the user", CODE_PAY_CANCEL);
            }
        });
    }

    public void onExit(Activity activity, final GameExitCallback callback) {
        MAIN.post(callback::exitGame);
    }

    private String ssoid() {
        return installId().replace("-", "").substring(0, 16);
    }

    private String token() {
        return "oppotk." + installId();
    }

    private String installId() {
        SharedPreferences prefs = appContext.getSharedPreferences("standin_nearme_game", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }
}
