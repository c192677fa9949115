// Stand-in for AppGallery Connect Auth: com.huawei.agconnect.auth.AGConnectAuth. Sign-in is a service that
// can't be had here: signIn answers as on a device with one signed-in user, whatever the provider; the user
// id and token are derived from a random id made once per install and kept in the app's preferences. The
// signed-in state lives in memory. Answers and token changes arrive on the main thread.
package com.huawei.agconnect.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AGConnectAuth {
    private static final AGConnectAuth INSTANCE = new AGConnectAuth();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<OnTokenListener> tokenListeners = new CopyOnWriteArrayList<>();
    private volatile AGConnectUser currentUser;

    private AGConnectAuth() {
    }

    public static AGConnectAuth getInstance() {
        return INSTANCE;
    }

    public Task<SignInResult> signIn(Activity activity, final int provider) {
        final String installId = installId(activity);
        final TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        MAIN.post(() -> {
            AGConnectUser user = new AGConnectUser("hw" + installId.replace("-", "").substring(0, 16), provider);
            currentUser = user;
            source.setResult(new SignInResult(user));
            String token = "hwat." + installId;
            MAIN.post(() -> notifyToken(token));
        });
        return source.getTask();
    }

    public void signOut() {
        if (currentUser == null) {
            return;
        }
        currentUser = null;
        MAIN.post(() -> notifyToken(""));
    }

    /** The signed-in user, or null when nobody is signed in. */
    public AGConnectUser getCurrentUser() {
        return currentUser;
    }

    public void addTokenListener(OnTokenListener listener) {
        tokenListeners.add(listener);
    }

    /** A new app process: no token listener, nobody signed in (see AGConnectAuthStandIn). */
    void reset() {
        tokenListeners.clear();
        currentUser = null;
    }

    private void notifyToken(String token) {
        TokenSnapshot snapshot = new TokenSnapshot(token);
        for (OnTokenListener l : tokenListeners) {
            l.onChanged(snapshot);
        }
    }

    private static String installId(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("standin_agconnect_auth", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }
}
