// Stand-in for the Facebook SDK's LoginResult: what a successful login hands to FacebookCallback.onSuccess.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Unlike the SDK class, this one has no getters, so the access token and permission sets can be
 * read only through toString.
 */
public final class LoginResult {

    private final AccessToken accessToken;
    private final Set<String> recentlyGrantedPermissions;
    private final Set<String> recentlyDeniedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions) {
        this.accessToken = accessToken;
        this.recentlyGrantedPermissions = Collections.unmodifiableSet(new LinkedHashSet<>(recentlyGrantedPermissions));
        this.recentlyDeniedPermissions = Collections.unmodifiableSet(new LinkedHashSet<>(recentlyDeniedPermissions));
    }

    @Override
    public String toString() {
        return "LoginResult(accessToken=" + accessToken + ", recentlyGrantedPermissions=" + recentlyGrantedPermissions
                + ", recentlyDeniedPermissions=" + recentlyDeniedPermissions + ")";
    }
}
