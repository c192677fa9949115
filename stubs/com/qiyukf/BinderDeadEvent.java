// Stand-in for the Qiyu SDK's binder-death event: its kind and when it happened.
package com.qiyukf;

public class BinderDeadEvent {
    final BinderDeadType type;
    final long time;

    public BinderDeadEvent(BinderDeadType type) {
        this(type, System.currentTimeMillis());
    }

    BinderDeadEvent(BinderDeadType type, long time) {
        this.type = type;
        this.time = time;
    }
}
