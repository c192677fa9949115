// Stand-in for the Naver Login SDK: com.navercorp.nid.oauth.NidOAuthLogin (only the profile API). The
// profile of the token's user is answered on the main thread; its id is derived from the access token, so
// it is the same for every sign-in on this install. Without a token the API answers 401.
package com.navercorp.nid.oauth;

import android.os.Handler;
import android.os.Looper;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.profile.NidProfileCallback;
import com.navercorp.nid.profile.data.NidProfile;
import com.navercorp.nid.profile.data.NidProfileResponse;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class NidOAuthLogin {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void callProfileApi(final NidProfileCallback<NidProfileResponse> callback) {
        MAIN.post(() -> {
            String token = NaverIdLoginSDK.INSTANCE.getAccessToken();
            if (token == null || token.isEmpty()) {
                callback.onFailure(401, "Authentication failed (no access token)");
                return;
            }
            String id = UUID.nameUUIDFromBytes(("naver-profile:" + token).getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "");
            callback.onSuccess(new NidProfileResponse(new NidProfile(id)));
        });
    }
}
