// Stand-in for AppGallery Connect Auth: com.huawei.agconnect.auth.SignInResult (the outcome of a sign-in or link).
package com.huawei.agconnect.auth;

public final class SignInResult {
    private final AGConnectUser user;

    SignInResult(AGConnectUser user) {
        this.user = user;
    }
}
