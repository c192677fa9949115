// Stand-in for Google Sign-In's GoogleSignIn entry point: getClient, getLastSignedInAccount and
// getSignedInAccountFromIntent (reads the answer of the sign-in screen, internal.SignInHubActivity).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Unlike Google Sign-In, an account built from the screen's result carries only the id and ID
 * token, so no email or profile reaches the caller even when they were requested.
 */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        if (context == null) {
            throw new NullPointerException("null reference");
        }
        if (options == null) {
            throw new NullPointerException("null reference");
        }
        return new GoogleSignInClient(context.getApplicationContext() != null ? context.getApplicationContext() : context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInStore.lastSignedIn(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        if (data == null) {
            source.setException(new ApiException(new Status(SignInHubActivity.STATUS_INTERNAL_ERROR)));
            return source.getTask();
        }
        String id = data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_ID);
        if (id == null) {
            int code = data.getIntExtra(SignInHubActivity.EXTRA_STATUS_CODE, SignInHubActivity.STATUS_INTERNAL_ERROR);
            source.setException(new ApiException(new Status(code)));
            return source.getTask();
        }
        source.setResult(new GoogleSignInAccount(id, data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN)));
        return source.getTask();
    }
}
