// Stand-in for the Facebook SDK's LoginManager: logOut, registerCallback and logInWithReadPermissions. A login
// starts the Facebook login screen (here com.facebook.FacebookActivity) for a result with request code 0xface; the
// host activity passes the result to CallbackManager.onActivityResult, which sets the current AccessToken and calls
// the registered FacebookCallback (onSuccess, onCancel or onError).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.FacebookSdkNotInitializedException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LoginManager {

    private static final List<String> PUBLISH_PREFIXES = Arrays.asList("publish", "manage");
    private static final Set<String> OTHER_PUBLISH_PERMISSIONS = new HashSet<>(Arrays.asList("ads_management", "create_event", "rsvp_event"));
    private static volatile LoginManager instance;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookSdkNotInitializedException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public void logOut() {
        // Only the stored token is cleared in this stub, unlike the Facebook SDK, whose logOut
        // also clears the current Profile and authentication token.
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Set<String> requested = new LinkedHashSet<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (isPublishPermission(permission)) {
                    throw new FacebookException("Cannot pass a publish or manage permission (" + permission + ") to a request for read authorization");
                }
                requested.add(permission);
            }
        }
        Intent intent = new Intent(activity, FacebookActivity.class)
                .setAction(FacebookActivity.ACTION_LOGIN)
                .putExtra(FacebookActivity.EXTRA_APP_ID, FacebookSdk.getApplicationId())
                .putExtra(FacebookActivity.EXTRA_PERMISSIONS, requested.toArray(new String[0]));
        // Without a manifest entry for FacebookActivity, this stub fails here with Android's
        // ActivityNotFoundException, unlike the Facebook SDK, which throws FacebookException
        // saying that FacebookActivity could not be started.
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        String error = data == null ? "Unexpected call to LoginManager.onActivityResult" : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
        String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || error != null || token == null) {
            if (callback != null) {
                callback.onError(new FacebookException(error != null ? error : "Unexpected call to LoginManager.onActivityResult"));
            }
            return true;
        }
        String[] granted = data.getStringArrayExtra(FacebookActivity.EXTRA_PERMISSIONS);
        Set<String> grantedSet = new LinkedHashSet<>(granted == null ? java.util.Collections.<String>emptyList() : Arrays.asList(granted));
        AccessToken accessToken = new AccessToken(token, data.getStringExtra(FacebookActivity.EXTRA_APP_ID),
                data.getStringExtra(FacebookActivity.EXTRA_USER_ID), grantedSet,
                new Date(data.getLongExtra(FacebookActivity.EXTRA_EXPIRES, 0)));
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken, grantedSet, new HashSet<String>()));
        }
        return true;
    }

    private static boolean isPublishPermission(String permission) {
        if (permission == null) {
            return false;
        }
        for (String prefix : PUBLISH_PREFIXES) {
            if (permission.startsWith(prefix)) {
                return true;
            }
        }
        return OTHER_PUBLISH_PERMISSIONS.contains(permission);
    }
}
