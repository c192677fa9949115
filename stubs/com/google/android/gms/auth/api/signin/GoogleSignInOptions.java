// Stand-in for Google Sign-In's GoogleSignInOptions: what a sign-in asks for (id, email, profile, an ID token for a
// server client id).
package com.google.android.gms.auth.api.signin;

import android.text.TextUtils;

/**
 * Holds only four options; the real builder's scopes, server auth code, account name and hosted
 * domain have no counterpart here, and the Builder has no no-argument constructor, so it must
 * start from DEFAULT_SIGN_IN or other options.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(true, false, true, null);

    final boolean requestId;
    final boolean requestEmail;
    final boolean requestProfile;
    final String serverClientId;

    private GoogleSignInOptions(boolean requestId, boolean requestEmail, boolean requestProfile, String serverClientId) {
        this.requestId = requestId;
        this.requestEmail = requestEmail;
        this.requestProfile = requestProfile;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean requestId;
        private boolean requestEmail;
        private boolean requestProfile;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            this.requestId = options.requestId;
            this.requestEmail = options.requestEmail;
            this.requestProfile = options.requestProfile;
            this.serverClientId = options.serverClientId;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestProfile() {
            requestProfile = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            if (TextUtils.isEmpty(serverClientId)) {
                throw new IllegalArgumentException("Given String is empty or null");
            }
            if (this.serverClientId != null && !this.serverClientId.equals(serverClientId)) {
                throw new IllegalArgumentException("two different server client ids provided");
            }
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, requestEmail, requestProfile, serverClientId);
        }
    }
}
