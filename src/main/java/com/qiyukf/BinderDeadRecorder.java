package com.qiyukf;

import com.qiyukf.nimlib.SdkContext;
import com.qiyukf.nimlib.sdk.util.NIMUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;

public class BinderDeadRecorder {

    private final wt type;
    private final ConcurrentLinkedQueue<vt> events;

    /**
     * Ordinal 1 seeds the queue from kf.c() and ordinal 2 from kf.a(); a null or other type starts
     * empty.
     */
    private BinderDeadRecorder(wt type) {
        this.type = type;
        if (type == null) {
            this.events = new ConcurrentLinkedQueue();
            return;
        }
        int ordinal = type.ordinal();
        if (ordinal == 1) {
            this.events = new ConcurrentLinkedQueue(kf.c());
        } else if (ordinal != 2) {
            this.events = new ConcurrentLinkedQueue();
        } else {
            this.events = new ConcurrentLinkedQueue(kf.a());
        }
    }

    /**
     * A null or unparsable stored string yields an empty array instead of an exception.
     */
    public static JSONArray storedPushEvents() {
        String string = kf.b().getString("k_push_binder_dead_events", null);
        try {
            return new JSONArray(string);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static JSONArray storedUiEvents() {
        String string = kf.b().getString("k_ui_binder_dead_events", null);
        try {
            return new JSONArray(string);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** Records a new event, keeps only the latest 10 and persists them for known types. */
    public void record() {
        vt event = new vt(this.type);
        this.events.offer(event);
        // Drops the oldest entries until at most 10 remain.
        while (this.events.size() > 10) {
            this.events.poll();
        }
        // Only ordinals 1 and 2 hand the queue to kf; other types stop here.
        wt type = this.type;
        if (type == null) {
            return;
        }
        int ordinal = type.ordinal();
        if (ordinal == 1) {
            kf.b(this.events);
        } else if (ordinal == 2) {
            kf.a(this.events);
        }
    }

    /**
     * Other types pick by process: the UI instance when isMainProcessPure returns 0, else the push
     * one.
     */
    public static BinderDeadRecorder getInstance(wt type) {
        if (type == wt.UI_BINDER_DEAD) {
            return UiHolder.INSTANCE;
        }
        if (type == wt.PUSH_BINDER_DEAD) {
            return PushHolder.INSTANCE;
        }
        return NIMUtil.isMainProcessPure(SdkContext.getContext()) == 0 ? UiHolder.INSTANCE : PushHolder.INSTANCE;
    }

    /**
     * Holder classes build each instance on first use, made thread-safe by class initialization.
     */
    private static class UiHolder {
        private static final BinderDeadRecorder INSTANCE = new BinderDeadRecorder(wt.UI_BINDER_DEAD);
    }

    private static class PushHolder {
        private static final BinderDeadRecorder INSTANCE = new BinderDeadRecorder(wt.PUSH_BINDER_DEAD);
    }
}
