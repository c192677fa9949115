// Stand-in for the Qiyu SDK's kinds of binder-death events (obfuscated name wt).
package com.qiyukf;

public enum wt {
    UNKNOWN, UI_BINDER_DEAD, PUSH_BINDER_DEAD
}
