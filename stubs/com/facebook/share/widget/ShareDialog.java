// Stand-in for the Facebook SDK's ShareDialog: registerCallback and show(content). show checks the content and opens
// the share screen (here com.facebook.FacebookActivity) for a result with the registered request code (0xface + 1
// when none was given); the host activity passes the result to CallbackManager.onActivityResult, which calls the
// FacebookCallback: onSuccess(Sharer.Result) with the post id, onCancel when the screen was closed, onError
// otherwise. Posts made through the share screen are kept in memory (getPublishedPosts).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class ShareDialog {

    /** One post published through the share screen. */
    public static final class PublishedPost {
        public final String postId;
        public final String userId;
        public final Bundle content;

        PublishedPost(String postId, String userId, Bundle content) {
            this.postId = postId;
            this.userId = userId;
            this.content = content;
        }

        @Override
        public String toString() {
            return "PublishedPost{" + postId + ", content=" + content + "}";
        }
    }

    private static final List<PublishedPost> POSTS = new ArrayList<>();
    private static final AtomicLong POST_SERIAL = new AtomicLong(System.currentTimeMillis());

    private final Activity activity;
    private int requestCode = CallbackManagerImpl.SHARE_REQUEST_CODE;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.requestCode = requestCode;
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return handleResult(resultCode, data, callback);
            }
        });
    }

    public void show(ShareContent content) {
        String problem = validate(content);
        if (problem != null) {
            Log.e("ShareDialog", problem);
            if (callback != null) {
                callback.onError(new FacebookException(problem));
            }
            return;
        }
        Intent intent = new Intent(activity, FacebookActivity.class)
                .setAction(FacebookActivity.ACTION_SHARE)
                .putExtra(FacebookActivity.EXTRA_APP_ID, FacebookSdk.getApplicationId())
                .putExtra(FacebookActivity.EXTRA_SHARE_CONTENT, content.toBundle());
        activity.startActivityForResult(intent, requestCode);
    }

    /** The posts published so far in this process, oldest first. */
    public static List<PublishedPost> getPublishedPosts() {
        synchronized (POSTS) {
            return Collections.unmodifiableList(new ArrayList<>(POSTS));
        }
    }

    /** Called by the share screen: publishes the content as the given user and returns the new post id. */
    public static String publish(String userId, Bundle content) {
        String postId = userId + "_" + POST_SERIAL.incrementAndGet();
        synchronized (POSTS) {
            POSTS.add(new PublishedPost(postId, userId, new Bundle(content)));
        }
        return postId;
    }

    private static String validate(ShareContent content) {
        if (content == null) {
            return "Must provide non-null content to share";
        }
        if (!FacebookSdk.isInitialized()) {
            return "The SDK has not been initialized";
        }
        Uri url = content.getContentUrl();
        if (url != null) {
            String scheme = url.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return "Content Url must be an http:// or https:// url";
            }
        }
        return null;
    }

    private static boolean handleResult(int resultCode, Intent data, FacebookCallback<Sharer.Result> callback) {
        if (callback == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String error = data == null ? "Null data intent" : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
        if (resultCode != Activity.RESULT_OK || error != null) {
            callback.onError(new FacebookException(error != null ? error : "Unexpected result code " + resultCode));
            return true;
        }
        callback.onSuccess(new Sharer.Result(data.getStringExtra(FacebookActivity.EXTRA_POST_ID)));
        return true;
    }
}
