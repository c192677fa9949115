// Stand-in for the vivo union SDK: the payment callback of VivoUnionSDK.pay (code 0 = paid).
package com.vivo.unionpay.sdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int code);
}
