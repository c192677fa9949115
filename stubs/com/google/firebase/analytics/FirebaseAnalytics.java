// Stand-in for Firebase Analytics' FirebaseAnalytics: logEvent and getAppInstanceId. There is no Analytics backend
// here: each valid event is kept in memory (getLoggedEvents) and written to the log; invalid names are dropped with
// an error log, as the real SDK does. The app instance id is generated once per install and kept in
// SharedPreferences; getAppInstanceId answers through a Task that completes asynchronously.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public final class FirebaseAnalytics {

    private static final String TAG = "FA";
    private static final String PREFS = "firebase_analytics_standin";
    private static final Pattern VALID_NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]*$");
    private static final int MAX_NAME_LENGTH = 40;
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};

    /** One logged event; params is a copy of the Bundle given (empty when none). */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return "LoggedEvent{" + name + ", params=" + params + "}";
        }
    }

    private static FirebaseAnalytics instance;
    private static final List<LoggedEvent> LOGGED = new ArrayList<>();

    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (name == null || name.isEmpty() || name.length() > MAX_NAME_LENGTH || !VALID_NAME.matcher(name).matches()) {
            Log.e(TAG, "Invalid event name. Event will not be logged (FE): " + name);
            return;
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                Log.e(TAG, "Name starts with reserved prefix. Event will not be logged (FE): " + name);
                return;
            }
        }
        LoggedEvent event = new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params));
        synchronized (LOGGED) {
            LOGGED.add(event);
        }
        Log.v(TAG, "Logging event (FE): " + event);
    }

    public Task<String> getAppInstanceId() {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String id = prefs.getString("app_instance_id", null);
                if (id == null) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("app_instance_id", id).apply();
                }
                source.setResult(id);
            }
        });
        return source.getTask();
    }

    /** The events logged so far in this process, oldest first. */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (LOGGED) {
            return Collections.unmodifiableList(new ArrayList<>(LOGGED));
        }
    }
}
