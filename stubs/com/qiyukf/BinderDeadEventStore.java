// Stand-in for the Qiyu SDK's store of binder-death events: the push process's events and the UI process's, kept as
// JSON arrays of their times in the SDK's preferences (read back through BinderDeadRecorder).
package com.qiyukf;

import android.content.Context;
import android.content.SharedPreferences;

import com.qiyukf.nimlib.SdkContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;

/**
 * Saves each event's time in a JSON array under a per-kind key, applied asynchronously; loading
 * rebuilds events from BinderDeadRecorder's arrays, reading non-numbers as 0.
 */
public class BinderDeadEventStore {
    public static SharedPreferences preferences() {
        return SdkContext.getContext().getSharedPreferences("qiyu_binder_dead_events", Context.MODE_PRIVATE);
    }

    public static Collection<BinderDeadEvent> pushEvents() {
        return events(BinderDeadRecorder.storedPushEvents(), BinderDeadType.PUSH_BINDER_DEAD);
    }

    public static Collection<BinderDeadEvent> uiEvents() {
        return events(BinderDeadRecorder.storedUiEvents(), BinderDeadType.UI_BINDER_DEAD);
    }

    public static void savePushEvents(ConcurrentLinkedQueue<BinderDeadEvent> events) {
        save("k_push_binder_dead_events", events);
    }

    public static void saveUiEvents(ConcurrentLinkedQueue<BinderDeadEvent> events) {
        save("k_ui_binder_dead_events", events);
    }

    private static List<BinderDeadEvent> events(JSONArray times, BinderDeadType type) {
        List<BinderDeadEvent> events = new ArrayList<>();
        for (int i = 0; i < times.length(); i++) {
            events.add(new BinderDeadEvent(type, times.optLong(i)));
        }
        return events;
    }

    private static void save(String key, Collection<BinderDeadEvent> events) {
        JSONArray times = new JSONArray();
        for (BinderDeadEvent event : events) {
            times.put(event.time);
        }
        preferences().edit().putString(key, times.toString()).apply();
    }
}
