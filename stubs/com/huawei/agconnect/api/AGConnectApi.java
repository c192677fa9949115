// Stand-in for AppGallery Connect: com.huawei.agconnect.api.AGConnectApi and the activity-lifecycle hooks the
// app forwards to it. The stand-in sign-in has no pages of its own, so the hooks have nothing to do.
package com.huawei.agconnect.api;

import android.app.Activity;
import android.content.Intent;

public final class AGConnectApi {
    private static final AGConnectApi INSTANCE = new AGConnectApi();
    private final ActivityLifecycle lifecycle = new ActivityLifecycle();

    private AGConnectApi() {
    }

    public static AGConnectApi getInstance() {
        return INSTANCE;
    }

    public ActivityLifecycle activityLifecycle() {
        return lifecycle;
    }

    public static final class ActivityLifecycle {
        private ActivityLifecycle() {
        }

        public void onCreate(Activity activity) {
        }

        public void onStart() {
        }

        public void onRestart() {
        }

        public void onResume() {
        }

        public void onPause() {
        }

        public void onStop() {
        }

        public void onDestroy() {
        }

        public void onNewIntent(Intent intent) {
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }
}
