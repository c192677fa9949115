// Stand-in for the Qiyu SDK's store of binder-death events (obfuscated name kf): the push process's events (a) and the
// UI process's (b, c), kept as JSON arrays of their times in the SDK's preferences (read back through BinderDeadRecorder).
package com.qiyukf;

import android.content.Context;
import android.content.SharedPreferences;

import com.qiyukf.nimlib.SdkContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;

public class kf {
    public static SharedPreferences b() {
        return SdkContext.getContext().getSharedPreferences("qiyu_binder_dead_events", Context.MODE_PRIVATE);
    }

    public static Collection<vt> a() {
        return events(BinderDeadRecorder.storedPushEvents(), wt.PUSH_BINDER_DEAD);
    }

    public static Collection<vt> c() {
        return events(BinderDeadRecorder.storedUiEvents(), wt.UI_BINDER_DEAD);
    }

    public static void a(ConcurrentLinkedQueue<vt> events) {
        save("k_push_binder_dead_events", events);
    }

    public static void b(ConcurrentLinkedQueue<vt> events) {
        save("k_ui_binder_dead_events", events);
    }

    private static List<vt> events(JSONArray times, wt type) {
        List<vt> events = new ArrayList<>();
        for (int i = 0; i < times.length(); i++) {
            events.add(new vt(type, times.optLong(i)));
        }
        return events;
    }

    private static void save(String key, Collection<vt> events) {
        JSONArray times = new JSONArray();
        for (vt event : events) {
            times.put(event.time);
        }
        b().edit().putString(key, times.toString()).apply();
    }
}
