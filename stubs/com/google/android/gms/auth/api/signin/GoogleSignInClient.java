// Stand-in for Google Sign-In's GoogleSignInClient: getSignInIntent (opens the sign-in screen, here
// internal.SignInHubActivity) and signOut (forgets the last signed-in account; completes asynchronously).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Has only getSignInIntent and signOut, without the real client's silentSignIn or revokeAccess;
 * signOut clears the stored account before it returns and gives back a task that has already
 * completed.
 */
public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(context, SignInHubActivity.class);
        intent.setAction(SignInHubActivity.ACTION_SIGN_IN);
        intent.putExtra(SignInHubActivity.EXTRA_REQUEST_ID, options.requestId);
        intent.putExtra(SignInHubActivity.EXTRA_REQUEST_EMAIL, options.requestEmail);
        intent.putExtra(SignInHubActivity.EXTRA_REQUEST_PROFILE, options.requestProfile);
        intent.putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        return intent;
    }

    public Task<Void> signOut() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        GoogleSignInStore.clearLastSignedIn(context);
        source.setResult(null);
        return source.getTask();
    }
}
