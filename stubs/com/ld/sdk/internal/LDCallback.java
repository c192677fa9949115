// Stand-in for the LDPlayer (Leidian) SDK: com.ld.sdk.internal.LDCallback, a non-generic result callback
// (result is a Boolean for init, logout and enterGame).
package com.ld.sdk.internal;

public interface LDCallback {
    void done(Object result, LDException e);
}
