// Stand-in for the LDPlayer (Leidian) game SDK: com.ld.sdk.LDSdkManager. Sign-in and payment are services
// that can't be had here: the login view answers as on a device with one signed-in Leidian account (user id
// and token derived from a random id made once per install, kept in the app's preferences); the charge view
// ends as cancelled unless a test has set a purchase through LeidianPayStandIn. init, logout and enterGame
// answer done(Boolean.TRUE, null). While signed in, the SDK's float view shows over the game (hidden while the
// game is paused): the role that entered the game and "LD log out", which signs out and tells the login
// callback's onLogout. Callbacks arrive on the main thread and never carry a null string.
package com.ld.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.sdk.core.bean.GameRoleInfo;
import com.ld.sdk.core.bean.LdGamePayInfo;
import com.ld.sdk.internal.LDCallback;
import com.ld.sdk.internal.LDLoginCallback;
import com.ld.sdk.internal.LDNotLoginException;
import com.ld.sdk.internal.LDPayCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class LDSdkManager {
    private static final LDSdkManager INSTANCE = new LDSdkManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile boolean initialized;
    private volatile boolean loggedIn;
    private LDLoginCallback loginCallback;
    private View floatView;
    private TextView roleView;

    private LDSdkManager() {
    }

    public static LDSdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, final LDCallback callback) {
        initialized = true;
        MAIN.post(() -> callback.done(Boolean.TRUE, null));
    }

    public void unInit(Activity activity) {
        initialized = false;
        loggedIn = false;
        removeFloatView();
    }

    public void showLoginView(final Activity activity, final LDLoginCallback callback) {
        MAIN.post(() -> {
            if (!initialized) {
                callback.onError("LDSdk is not initialized");
                return;
            }
            String id = installId(activity);
            loggedIn = true;
            loginCallback = callback;
            showFloatView(activity);
            callback.onSuccess("ld" + id.replace("-", "").substring(0, 16), "ldtk." + id);
        });
    }

    public void logout(Activity activity, final LDCallback callback) {
        loggedIn = false;
        removeFloatView();
        MAIN.post(() -> callback.done(Boolean.TRUE, null));
    }

    public void showChargeView(Activity activity, final LdGamePayInfo payInfo, final LDPayCallback callback) {
        MAIN.post(() -> {
            if (!initialized || !loggedIn) {
                callback.onError(new LDNotLoginException("not logged in"));
                return;
            }
            if (LeidianPayStandIn.takePendingPurchase()) {
                JSONObject content = new JSONObject();
                try {
                    content.put("cpOrderId", payInfo.getCpOrderId());
                    content.put("productId", payInfo.getProductId());
                    content.put("commodityPrice", payInfo.getCommodityPrice());
                    content.put("currencyType", payInfo.getCurrencyType());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onSuccess("pay success", content.toString());
            } else {
                callback.onCancel();
            }
        });
    }

    public void enterGame(Activity activity, GameRoleInfo roleInfo, final LDCallback callback) {
        MAIN.post(() -> {
            if (!initialized || !loggedIn) {
                callback.done(Boolean.FALSE, new LDNotLoginException("not logged in"));
                return;
            }
            if (roleView != null) roleView.setText(roleInfo.getRoleName() + " (" + roleInfo.getServerName() + ")");
            callback.done(Boolean.TRUE, null);
        });
    }

    public void onResume(Activity activity) {
        if (floatView != null) floatView.setVisibility(View.VISIBLE);
    }

    public void onPause(Activity activity) {
        if (floatView != null) floatView.setVisibility(View.GONE);
    }

    private void showFloatView(Activity activity) {
        removeFloatView();
        LinearLayout view = new LinearLayout(activity);
        roleView = new TextView(activity);
        view.addView(roleView);
        TextView logout = new TextView(activity);
        logout.setText("LD log out");
        logout.setOnClickListener(v -> {
            loggedIn = false;
            removeFloatView();
            loginCallback.onLogout();
        });
        view.addView(logout);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        activity.getWindowManager().addView(view, params);
        floatView = view;
    }

    private void removeFloatView() {
        if (floatView == null) return;
        floatView.getContext().getSystemService(WindowManager.class).removeView(floatView);
        floatView = null;
        roleView = null;
    }

    private static String installId(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("standin_ld_sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }
}
