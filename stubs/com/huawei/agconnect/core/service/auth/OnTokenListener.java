// Stand-in for AppGallery Connect core: the token-change listener given to AGConnectAuth.addTokenListener.
package com.huawei.agconnect.core.service.auth;

public interface OnTokenListener {
    void onChanged(TokenSnapshot tokenSnapshot);
}
