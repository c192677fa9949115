// Stand-in for the Facebook SDK's AccessToken: the current user's access token (getCurrentAccessToken) with its
// token string and app-scoped user id. The current token is kept in SharedPreferences, as the real SDK caches it,
// set by a successful login and cleared by LoginManager.logOut.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {

    private static final String PREFS = "facebook_access_token_standin";

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String applicationId, String userId, Set<String> permissions, Date expires) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
        this.expires = new Date(expires.getTime());
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        if (!FacebookSdk.isInitialized()) {
            return null;
        }
        SharedPreferences prefs = prefs();
        String token = prefs.getString("token", null);
        if (token == null) {
            return null;
        }
        AccessToken current = new AccessToken(token, prefs.getString("app_id", null), prefs.getString("user_id", null),
                prefs.getStringSet("permissions", Collections.<String>emptySet()), new Date(prefs.getLong("expires", 0)));
        // An expired token gives null in this stub, unlike the Facebook SDK, whose
        // getCurrentAccessToken still returns an expired cached token; there,
        // isCurrentAccessTokenActive is the check that also tests expiry.
        if (!FacebookSdk.getApplicationId().equals(current.applicationId) || current.expires.before(new Date())) {
            return null;
        }
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences.Editor editor = prefs().edit();
        if (accessToken == null) {
            editor.clear();
        } else {
            editor.putString("token", accessToken.token)
                    .putString("app_id", accessToken.applicationId)
                    .putString("user_id", accessToken.userId)
                    .putStringSet("permissions", new LinkedHashSet<>(accessToken.permissions))
                    .putLong("expires", accessToken.expires.getTime());
        }
        editor.apply();
    }

    private static SharedPreferences prefs() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED permissions:" + permissions + "}";
    }
}
