package com.qiyukf;

import com.qiyukf.nimlib.SdkContext;
import com.qiyukf.nimlib.sdk.util.NIMUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;

public class a4 {

    private final wt a;
    private final ConcurrentLinkedQueue<vt> b_3;

    /**
     * Ordinal 1 seeds the queue from kf.c() and ordinal 2 from kf.a(); a null or other type starts
     * empty.
     */
    private a4(wt type) {
        this.a = type;
        if (type == null) {
            this.b_3 = new ConcurrentLinkedQueue();
            return;
        }
        int ordinal = type.ordinal();
        if (ordinal == 1) {
            this.b_3 = new ConcurrentLinkedQueue(kf.c());
        } else if (ordinal != 2) {
            this.b_3 = new ConcurrentLinkedQueue();
        } else {
            this.b_3 = new ConcurrentLinkedQueue(kf.a());
        }
    }

    /**
     * A null or unparsable stored string yields an empty array instead of an exception.
     */
    public static JSONArray a() {
        String string = kf.b().getString("k_push_binder_dead_events", null);
        try {
            return new JSONArray(string);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static JSONArray b() {
        String string = kf.b().getString("k_ui_binder_dead_events", null);
        try {
            return new JSONArray(string);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** Records a new event, keeps only the latest 10 and persists them for known types. */
    public void c() {
        vt event = new vt(this.a);
        this.b_3.offer(event);
        // Drops the oldest entries until at most 10 remain.
        while (this.b_3.size() > 10) {
            this.b_3.poll();
        }
        // Only ordinals 1 and 2 hand the queue to kf; other types stop here.
        wt type = this.a;
        if (type == null) {
            return;
        }
        int ordinal = type.ordinal();
        if (ordinal == 1) {
            kf.b(this.b_3);
        } else if (ordinal == 2) {
            kf.a(this.b_3);
        }
    }

    /**
     * Other types pick by process: the UI instance when isMainProcessPure returns 0, else the push
     * one.
     */
    public static a4 a(wt type) {
        if (type == wt.UI_BINDER_DEAD) {
            return c.a;
        }
        if (type == wt.PUSH_BINDER_DEAD) {
            return b.a;
        }
        return NIMUtil.isMainProcessPure(SdkContext.getContext()) == 0 ? c.a : b.a;
    }

    /**
     * Holder classes build each instance on first use, made thread-safe by class initialization.
     */
    private static class c {
        private static final a4 a = new a4(wt.UI_BINDER_DEAD);
    }

    private static class b {
        private static final a4 a = new a4(wt.PUSH_BINDER_DEAD);
    }
}
