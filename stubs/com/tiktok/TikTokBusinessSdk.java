// Stand-in for the TikTok Business SDK's TikTokBusinessSdk: TTConfig, initializeSdk, startTrack and trackTTEvent.
// There is no TikTok backend here: events tracked after initializeSdk are kept in memory; they stay queued until
// startTrack and are then flushed (written to the log and listed by getTrackedEvents), as the real SDK delays
// sending until tracking starts.
package com.tiktok;

import android.content.Context;
import android.util.Log;

import com.tiktok.appevents.base.EventName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TikTokBusinessSdk {

    private static final String TAG = "TikTokBusinessSdk";

    public enum LogLevel {
        INFO
    }

    public static class TTConfig {
        final Context context;
        String appId;
        String ttAppId;
        boolean autoIapTrack;
        boolean debugMode;
        LogLevel logLevel;

        public TTConfig(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        /**
         * Here the flag is only logged at initialisation, while the real SDK then tracks in-app
         * purchases by itself.
         */
        public TTConfig enableAutoIapTrack() {
            this.autoIapTrack = true;
            return this;
        }

        public TTConfig openDebugMode() {
            this.debugMode = true;
            return this;
        }

        /**
         * The level is stored but never read, so unlike the real SDK it does not filter this
         * stub's log output.
         */
        public TTConfig setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    /** One tracked standard event, with the app ids of the config it was tracked under. */
    public static final class TrackedEvent {
        public final String eventName;
        public final String appId;
        public final String ttAppId;
        public final long timestamp;

        TrackedEvent(String eventName, String appId, String ttAppId, long timestamp) {
            this.eventName = eventName;
            this.appId = appId;
            this.ttAppId = ttAppId;
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return "TrackedEvent{" + eventName + ", appId=" + appId + ", ttAppId=" + ttAppId + "}";
        }
    }

    private static final Object LOCK = new Object();
    private static TTConfig config;
    private static boolean tracking;
    private static final List<TrackedEvent> QUEUED = new ArrayList<>();
    private static final List<TrackedEvent> FLUSHED = new ArrayList<>();

    private TikTokBusinessSdk() {
    }

    public static void initializeSdk(TTConfig ttConfig) {
        if (ttConfig == null) {
            Log.e(TAG, "TTConfig must not be null");
            return;
        }
        if (ttConfig.appId == null || ttConfig.appId.isEmpty()) {
            Log.e(TAG, "App id must not be empty, SDK not initialized");
            return;
        }
        if (ttConfig.ttAppId == null || ttConfig.ttAppId.isEmpty()) {
            Log.e(TAG, "TikTok App id must not be empty, SDK not initialized");
            return;
        }
        synchronized (LOCK) {
            if (config != null) {
                Log.w(TAG, "TikTok SDK has been initialized already");
                return;
            }
            config = ttConfig;
        }
        Log.i(TAG, "TikTok SDK initialized: appId=" + ttConfig.appId + ", ttAppId=" + ttConfig.ttAppId
                + ", autoIapTrack=" + ttConfig.autoIapTrack + ", debug=" + ttConfig.debugMode);
    }

    public static void startTrack() {
        List<TrackedEvent> flushed;
        synchronized (LOCK) {
            if (config == null) {
                Log.e(TAG, "TikTok SDK not initialized, startTrack ignored");
                return;
            }
            if (tracking) {
                return;
            }
            tracking = true;
            flushed = new ArrayList<>(QUEUED);
            FLUSHED.addAll(QUEUED);
            QUEUED.clear();
        }
        Log.i(TAG, "Tracking started");
        for (TrackedEvent event : flushed) {
            Log.i(TAG, "Event sent: " + event);
        }
    }

    public static void trackTTEvent(EventName event) {
        if (event == null) {
            Log.e(TAG, "Event name must not be null");
            return;
        }
        TrackedEvent tracked;
        boolean sent;
        synchronized (LOCK) {
            if (config == null) {
                Log.e(TAG, "TikTok SDK not initialized, event " + event + " dropped");
                return;
            }
            tracked = new TrackedEvent(event.toString(), config.appId, config.ttAppId, System.currentTimeMillis());
            sent = tracking;
            if (sent) {
                FLUSHED.add(tracked);
            } else {
                QUEUED.add(tracked);
            }
        }
        Log.i(TAG, (sent ? "Event sent: " : "Event queued until startTrack: ") + tracked);
    }

    /** The events sent so far in this process (after startTrack), oldest first. */
    public static List<TrackedEvent> getTrackedEvents() {
        // The real SDK has no such method; here a copy is returned, so events tracked later do not
        // appear in a list already handed out.
        synchronized (LOCK) {
            return Collections.unmodifiableList(new ArrayList<>(FLUSHED));
        }
    }
}
