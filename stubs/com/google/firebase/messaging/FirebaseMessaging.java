// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: getInstance (of the default FirebaseApp) and getToken.
// There is no FCM backend here: the registration token is generated once per install (instance id + ":APA91b" +
// random part, as FCM tokens look) and kept in SharedPreferences; getToken completes asynchronously on the main
// thread. When a token is first created it is handed to the app's messaging service (onNewToken) through an intent,
// as the real SDK does. A test (or the start command) plays FCM's backend: sendMessage delivers a message to that
// service, refreshToken rotates the token.
package com.google.firebase.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.List;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final String PREFS = "firebase_messaging_standin";
    private static FirebaseMessaging instance;

    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseApp.getInstance());
        }
        return instance;
    }

    public Task<String> getToken() {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context context = app.getApplicationContext();
                String token;
                boolean created = false;
                synchronized (FirebaseMessaging.class) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                    token = prefs.getString("token", null);
                    if (token == null) {
                        token = newToken();
                        prefs.edit().putString("token", token).apply();
                        created = true;
                    }
                }
                source.setResult(token);
                if (created) {
                    Log.i(TAG, "New FCM registration token for sender " + app.getGcmSenderId());
                    deliverNewToken(context, token);
                }
            }
        });
        return source.getTask();
    }

    private static String newToken() {
        SecureRandom random = new SecureRandom();
        byte[] fid = new byte[16];
        random.nextBytes(fid);
        byte[] body = new byte[100];
        random.nextBytes(body);
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString(fid, flags).substring(0, 22) + ":APA91b" + Base64.encodeToString(body, flags);
    }

    /**
     * What FCM's backend does when a message for this install arrives (a test's or the start command's own call):
     * the app's messaging service receives it, its fields as the message intent's extras.
     */
    public static void sendMessage(Context context, Bundle message) {
        deliver(context, new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtras(message));
    }

    /** FCM rotates this install's token (a test's own call): getToken answers the new one, and the app's service is told. */
    public static void refreshToken(Context context) {
        String token = newToken();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token).apply();
        deliverNewToken(context, token);
    }

    private static void deliverNewToken(Context context, String token) {
        deliver(context, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, token));
    }

    private static void deliver(Context context, Intent intent) {
        Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null || services.isEmpty() || services.get(0).serviceInfo == null) {
            Log.w(TAG, "No service with intent filter " + FirebaseMessagingService.ACTION_MESSAGING_EVENT + " declared; " + intent.getAction() + " not delivered");
            return;
        }
        context.startService(intent.setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name)));
    }
}
