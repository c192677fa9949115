// Stand-in for the Facebook SDK's FacebookActivity, the screen a login or a share dialog opens for a result.
// Facebook login and sharing are not rebuilt here: the device has one Facebook user (an app-scoped id derived from a
// random per-install seed, kept in SharedPreferences). A login grants the requested read permissions at once and
// answers with a new access token for that user; a share shows the link to post and a "Post" button: posting
// publishes the link as that user (kept in memory, ShareDialog.getPublishedPosts) and answers with the post id, the
// back key leaves without posting (a cancelled share). Needs a manifest entry (see the stand-in report).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class FacebookActivity extends Activity {

    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
    public static final String ACTION_SHARE = "com.facebook.standin.SHARE";
    public static final String EXTRA_APP_ID = "com.facebook.standin.app_id";
    public static final String EXTRA_PERMISSIONS = "com.facebook.standin.permissions";
    public static final String EXTRA_TOKEN = "com.facebook.standin.access_token";
    public static final String EXTRA_USER_ID = "com.facebook.standin.user_id";
    public static final String EXTRA_EXPIRES = "com.facebook.standin.expires";
    public static final String EXTRA_ERROR = "com.facebook.standin.error";
    public static final String EXTRA_SHARE_CONTENT = "com.facebook.standin.share_content";
    public static final String EXTRA_POST_ID = "com.facebook.standin.post_id";

    private static final String PREFS = "facebook_user_standin";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String action = request == null ? null : request.getAction();
        Intent data = new Intent();
        if (!FacebookSdk.isInitialized()) {
            data.putExtra(EXTRA_ERROR, "The SDK has not been initialized");
            setResult(RESULT_OK, data);
        } else if (ACTION_LOGIN.equals(action)) {
            login(request, data);
        } else if (ACTION_SHARE.equals(action)) {
            share(request, data);
            return;
        } else {
            data.putExtra(EXTRA_ERROR, "Unknown request " + action);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void login(Intent request, Intent data) {
        String appId = request.getStringExtra(EXTRA_APP_ID);
        if (appId == null || !appId.equals(FacebookSdk.getApplicationId())) {
            data.putExtra(EXTRA_ERROR, "Invalid app ID: " + appId);
            setResult(RESULT_OK, data);
            return;
        }
        String[] permissions = request.getStringArrayExtra(EXTRA_PERMISSIONS);
        String userId = userId(appId);
        byte[] tokenBytes = new byte[96];
        new SecureRandom().nextBytes(tokenBytes);
        String token = "EAA" + Base64.encodeToString(tokenBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)
                .replace("-", "").replace("_", "");
        data.putExtra(EXTRA_APP_ID, appId)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_TOKEN, token)
                .putExtra(EXTRA_PERMISSIONS, permissions == null ? new String[0] : permissions)
                .putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        Log.i("FacebookActivity", "Logged in user " + userId + " for app " + appId);
        setResult(RESULT_OK, data);
    }

    private void share(Intent request, Intent data) {
        Bundle content = request.getBundleExtra(EXTRA_SHARE_CONTENT);
        if (content == null) {
            data.putExtra(EXTRA_ERROR, "Must provide non-null content to share");
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String key : new String[] {"link", "quote", "hashtag"}) {
            TextView text = new TextView(this);
            text.setText(content.getString(key, ""));
            layout.addView(text);
        }
        Button post = new Button(this);
        post.setText("Post");
        post.setOnClickListener(v -> {
            String postId = ShareDialog.publish(userId(FacebookSdk.getApplicationId()), content);
            Log.i("FacebookActivity", "Shared post " + postId);
            data.putExtra(EXTRA_POST_ID, postId);
            setResult(RESULT_OK, data);
            finish();
        });
        layout.addView(post);
        setContentView(layout);
    }

    /** The device user's app-scoped id: a 16-digit number derived from the per-install seed and the app id. */
    private String userId(String appId) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String seed = prefs.getString("seed", null);
        if (seed == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            seed = new BigInteger(1, bytes).toString(16);
            prefs.edit().putString("seed", seed).apply();
        }
        BigInteger n;
        try {
            n = new BigInteger(1, MessageDigest.getInstance("SHA-256").digest((seed + ":" + appId).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String digits = n.mod(BigInteger.TEN.pow(15)).toString();
        StringBuilder sb = new StringBuilder("1");
        for (int i = digits.length(); i < 15; i++) {
            sb.append('0');
        }
        return sb.append(digits).toString();
    }
}
