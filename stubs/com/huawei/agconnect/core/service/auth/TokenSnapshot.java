// Stand-in for AppGallery Connect core: the token a token listener receives ("" after sign-out).
package com.huawei.agconnect.core.service.auth;

public final class TokenSnapshot {
    private final String token;

    public TokenSnapshot(String token) {
        this.token = token == null ? "" : token;
    }

    public String getToken() {
        return token;
    }
}
