// Stand-in for the Qiyu SDK's binder-death event (obfuscated name vt): its kind and when it happened.
package com.qiyukf;

public class vt {
    final wt type;
    final long time;

    public vt(wt type) {
        this(type, System.currentTimeMillis());
    }

    vt(wt type, long time) {
        this.type = type;
        this.time = time;
    }
}
