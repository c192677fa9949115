// Stand-in for the LDPlayer (Leidian) SDK: com.ld.sdk.internal.LDLoginCallback.
package com.ld.sdk.internal;

public interface LDLoginCallback {
    void onSuccess(String userId, String token);

    void onLogout();

    void onError(String msg);
}
