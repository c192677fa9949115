// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the app's service (declared with the intent
// filter com.google.firebase.MESSAGING_EVENT) receives new registration tokens (onNewToken) and messages
// (onMessageReceived). As in the real SDK, each intent is handled on a background thread, then the service stops
// itself once no intents are pending.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_TOKEN = "token";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Object lock = new Object();
    private int pending;
    private int lastStartId;

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        synchronized (lock) {
            lastStartId = startId;
            pending++;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handle(intent);
                } finally {
                    finished();
                }
            }
        });
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    private void handle(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_NEW_TOKEN.equals(action)) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            if (token != null) {
                onNewToken(token);
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            // Every RECEIVE intent reaches onMessageReceived in this stub, whatever its
            // message_type or notification payload; the real service routes deleted-messages and
            // upstream send events to other callbacks and may display notification messages itself
            // while the app is in the background.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        } else {
            Log.d("FirebaseMessaging", "Unknown intent action: " + action);
        }
    }

    private void finished() {
        int stopId;
        synchronized (lock) {
            pending--;
            if (pending > 0) {
                return;
            }
            stopId = lastStartId;
        }
        stopSelfResult(stopId);
    }
}
