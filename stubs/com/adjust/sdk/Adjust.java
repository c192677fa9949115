// Stand-in for the Adjust SDK's Adjust entry point: initSdk, trackEvent, global callback parameters, session
// pause/resume and getAdid. There is no Adjust backend here: tracked events are kept in memory (getTrackedEvents)
// and logged; the adid, which the backend assigns after the first session, is generated once per install when the
// SDK starts and kept in SharedPreferences. getAdid answers on the main thread once the adid is known.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Adjust {

    private static final String TAG = "Adjust";
    private static final String PREFS = "adjust_standin";

    /** One event as it was tracked: the event's fields plus the global callback parameters at that moment. */
    public static final class TrackedEvent {
        public final String eventToken;
        public final Double revenue;
        public final String currency;
        public final String orderId;
        public final Map<String, String> callbackParameters;
        public final String environment;

        TrackedEvent(AdjustEvent event, Map<String, String> callbackParameters, String environment) {
            this.eventToken = event.eventToken;
            this.revenue = event.revenue;
            this.currency = event.currency;
            this.orderId = event.orderId;
            this.callbackParameters = Collections.unmodifiableMap(new LinkedHashMap<>(callbackParameters));
            this.environment = environment;
        }

        @Override
        public String toString() {
            return "TrackedEvent{token=" + eventToken + ", revenue=" + revenue + " " + currency
                    + ", orderId=" + orderId + ", callbackParameters=" + callbackParameters + "}";
        }
    }

    private static final Object LOCK = new Object();
    private static AdjustConfig config;
    private static String adid;
    private static boolean resumed;
    private static final Map<String, String> GLOBAL_CALLBACK_PARAMETERS = new LinkedHashMap<>();
    private static final List<TrackedEvent> TRACKED = new ArrayList<>();
    private static final List<OnAdidReadListener> PENDING_ADID_LISTENERS = new ArrayList<>();

    private Adjust() {
    }

    public static void initSdk(AdjustConfig adjustConfig) {
        if (adjustConfig == null) {
            Log.e(TAG, "AdjustConfig missing");
            return;
        }
        String problem = adjustConfig.problem();
        if (problem != null) {
            Log.e(TAG, problem + ", Adjust not initialized");
            return;
        }
        synchronized (LOCK) {
            if (config != null) {
                Log.e(TAG, "Adjust already initialized");
                return;
            }
            config = adjustConfig;
        }
        verbose("Adjust initialized: appToken=" + adjustConfig.appToken + ", environment=" + adjustConfig.environment
                + (adjustConfig.defaultTracker != null ? ", defaultTracker=" + adjustConfig.defaultTracker : ""));
        // The first session's answer carries the adid; it arrives asynchronously.
        final Context context = adjustConfig.context;
        main().post(new Runnable() {
            @Override
            public void run() {
                String id = loadOrCreateAdid(context);
                List<OnAdidReadListener> waiting;
                synchronized (LOCK) {
                    adid = id;
                    waiting = new ArrayList<>(PENDING_ADID_LISTENERS);
                    PENDING_ADID_LISTENERS.clear();
                }
                verbose("Adid received: " + id);
                for (OnAdidReadListener listener : waiting) {
                    listener.onAdidRead(id);
                }
            }
        });
    }

    public static void trackEvent(AdjustEvent event) {
        if (event == null || event.eventToken == null || event.eventToken.isEmpty()) {
            Log.e(TAG, "Event missing or without event token, not tracked");
            return;
        }
        TrackedEvent tracked;
        synchronized (LOCK) {
            if (config == null) {
                Log.e(TAG, "Adjust not initialized, event " + event.eventToken + " not tracked");
                return;
            }
            tracked = new TrackedEvent(event, GLOBAL_CALLBACK_PARAMETERS, config.environment);
            TRACKED.add(tracked);
        }
        Log.i(TAG, "Event tracked: " + tracked);
    }

    public static void addGlobalCallbackParameter(String key, String value) {
        if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
            Log.e(TAG, "Global callback parameter key or value missing, not added");
            return;
        }
        synchronized (LOCK) {
            GLOBAL_CALLBACK_PARAMETERS.put(key, value);
        }
        verbose("Global callback parameter added: " + key + "=" + value);
    }

    public static void getAdid(final OnAdidReadListener listener) {
        if (listener == null) {
            return;
        }
        final String known;
        synchronized (LOCK) {
            known = adid;
            if (known == null) {
                PENDING_ADID_LISTENERS.add(listener);
                return;
            }
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                listener.onAdidRead(known);
            }
        });
    }

    /**
     * This only sets the resumed flag, and onPause only clears it. The real Adjust SDK resumes or
     * pauses its session tracking in these calls.
     */
    public static void onResume() {
        synchronized (LOCK) {
            if (config == null) {
                Log.e(TAG, "Adjust not initialized, onResume ignored");
                return;
            }
            resumed = true;
        }
        verbose("Activity resumed, session tracking active");
    }

    public static void onPause() {
        synchronized (LOCK) {
            if (config == null) {
                Log.e(TAG, "Adjust not initialized, onPause ignored");
                return;
            }
            resumed = false;
        }
        verbose("Activity paused, session tracking paused");
    }

    /** The events tracked so far in this process, oldest first. */
    public static List<TrackedEvent> getTrackedEvents() {
        synchronized (LOCK) {
            return Collections.unmodifiableList(new ArrayList<>(TRACKED));
        }
    }

    private static String loadOrCreateAdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", id).apply();
        }
        return id;
    }

    private static void verbose(String message) {
        AdjustConfig current;
        synchronized (LOCK) {
            current = config;
        }
        if (current != null && current.logLevel == LogLevel.VERBOSE) {
            Log.v(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }
}
