// Stand-in for Google Sign-In's sign-in screen (SignInHubActivity), started by GoogleSignInClient.getSignInIntent().
// The device has one Google account and Sign-In is not rebuilt here: the screen signs that account in for the
// requested options at once and finishes with RESULT_OK and the account in the result data, which
// GoogleSignIn.getSignedInAccountFromIntent reads. Needs a manifest entry (see the stand-in report).
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStore;

public class SignInHubActivity extends Activity {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_REQUEST_ID = "gms.signin.requestId";
    public static final String EXTRA_REQUEST_EMAIL = "gms.signin.requestEmail";
    public static final String EXTRA_REQUEST_PROFILE = "gms.signin.requestProfile";
    public static final String EXTRA_SERVER_CLIENT_ID = "gms.signin.serverClientId";
    public static final String EXTRA_ACCOUNT_ID = "gms.signin.account.id";
    public static final String EXTRA_ID_TOKEN = "gms.signin.account.idToken";
    public static final String EXTRA_STATUS_CODE = "googleSignInStatus";
    /** CommonStatusCodes.INTERNAL_ERROR */
    public static final int STATUS_INTERNAL_ERROR = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent data = new Intent();
        if (request == null || !ACTION_SIGN_IN.equals(request.getAction())) {
            data.putExtra(EXTRA_STATUS_CODE, STATUS_INTERNAL_ERROR);
            setResult(RESULT_CANCELED, data);
            finish();
            return;
        }
        GoogleSignInAccount account = GoogleSignInStore.signIn(this,
                request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false),
                request.getStringExtra(EXTRA_SERVER_CLIENT_ID));
        Log.i("SignInHubActivity", "Signed in " + account);
        data.putExtra(EXTRA_ACCOUNT_ID, account.getId());
        data.putExtra(EXTRA_ID_TOKEN, account.getIdToken());
        data.putExtra(EXTRA_STATUS_CODE, 0);
        setResult(RESULT_OK, data);
        finish();
    }
}
