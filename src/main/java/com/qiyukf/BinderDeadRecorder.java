/*
 * Keeps a bounded history of binder-death events, with one recorder per kind held in lazily built
 * holders. Each recorder seeds its queue from BinderDeadEventStore when created and writes the
 * queue back on every record() call. getInstance maps the type to its holder, or for other types
 * picks one by process check. The two static readers parse the persisted JSON straight from the
 * preferences.
 */
package com.qiyukf;

import com.qiyukf.nimlib.SdkContext;
import com.qiyukf.nimlib.sdk.util.NIMUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;

public class BinderDeadRecorder {

    private final BinderDeadType type;
    private final ConcurrentLinkedQueue<BinderDeadEvent> events;

    /**
     * Ordinal 1 seeds the queue from BinderDeadEventStore.uiEvents() and ordinal 2 from
     * BinderDeadEventStore.pushEvents(); a null or other type starts empty.
     */
    private BinderDeadRecorder(BinderDeadType type) {
        this.type = type;
        if (type == null) {
            this.events = new ConcurrentLinkedQueue();
            return;
        }
        int ordinal = type.ordinal();
        if (ordinal == 1) {
            this.events = new ConcurrentLinkedQueue(BinderDeadEventStore.uiEvents());
        } else if (ordinal != 2) {
            this.events = new ConcurrentLinkedQueue();
        } else {
            this.events = new ConcurrentLinkedQueue(BinderDeadEventStore.pushEvents());
        }
    }

    public static JSONArray storedPushEvents() {
        // A missing key yields null; any parse exception returns an empty array instead of
        // propagating.
        String string = BinderDeadEventStore.preferences().getString("k_push_binder_dead_events", null);
        try {
            return new JSONArray(string);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static JSONArray storedUiEvents() {
        String string = BinderDeadEventStore.preferences().getString("k_ui_binder_dead_events", null);
        try {
            return new JSONArray(string);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** Records a new event, keeps only the latest 10 and persists them for known types. */
    public void record() {
        BinderDeadEvent event = new BinderDeadEvent(this.type);
        this.events.offer(event);
        // offer adds at the tail and poll drops from the head, so the oldest go first: with 10
        // held, an eleventh causes one poll.
        while (this.events.size() > 10) {
            this.events.poll();
        }
        // Only ordinals 1 and 2 hand the queue to BinderDeadEventStore; other types stop here.
        BinderDeadType type = this.type;
        if (type == null) {
            return;
        }
        int ordinal = type.ordinal();
        if (ordinal == 1) {
            BinderDeadEventStore.saveUiEvents(this.events);
        } else if (ordinal == 2) {
            BinderDeadEventStore.savePushEvents(this.events);
        }
    }

    public static BinderDeadRecorder getInstance(BinderDeadType type) {
        if (type == BinderDeadType.UI_BINDER_DEAD) {
            return UiHolder.INSTANCE;
        }
        if (type == BinderDeadType.PUSH_BINDER_DEAD) {
            return PushHolder.INSTANCE;
        }
        // For a type matching neither constant, a return of 0 selects the UI instance and anything
        // else the push instance.
        return NIMUtil.isMainProcessPure(SdkContext.getContext()) == 0 ? UiHolder.INSTANCE : PushHolder.INSTANCE;
    }

    /**
     * The holder class initializes on first access, so the JVM builds INSTANCE once, only when
     * getInstance first needs it.
     */
    private static class UiHolder {
        private static final BinderDeadRecorder INSTANCE = new BinderDeadRecorder(BinderDeadType.UI_BINDER_DEAD);
    }

    private static class PushHolder {
        private static final BinderDeadRecorder INSTANCE = new BinderDeadRecorder(BinderDeadType.PUSH_BINDER_DEAD);
    }
}
