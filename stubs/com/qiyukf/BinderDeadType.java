// Stand-in for the Qiyu SDK's kinds of binder-death events.
package com.qiyukf;

public enum BinderDeadType {
    UNKNOWN, UI_BINDER_DEAD, PUSH_BINDER_DEAD
}
