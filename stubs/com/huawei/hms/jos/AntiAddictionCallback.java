// Stand-in for HUAWEI Game Service (JOS): com.huawei.hms.jos.AntiAddictionCallback (the game must exit).
// The stand-in never calls it.
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    void onExit();
}
