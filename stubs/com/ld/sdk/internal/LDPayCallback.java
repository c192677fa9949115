// Stand-in for the LDPlayer (Leidian) SDK: com.ld.sdk.internal.LDPayCallback.
package com.ld.sdk.internal;

public interface LDPayCallback {
    void onError(LDException e);

    void onSuccess(String paySuccessTip, String payContent);

    void onCancel();
}
