// Stand-in for the vivo union SDK: the login callback of VivoUnionSDK.login (code 100 = signed in).
package com.vivo.unionpay.sdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(int code, String result, String userId);
}
