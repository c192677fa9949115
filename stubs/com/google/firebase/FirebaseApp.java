// Stand-in for Firebase's FirebaseApp: the default app, started with the running application (as the real SDK's
// start-up provider does) from the string resources google_app_id, google_api_key, project_id and
// gcm_defaultSenderId. The other Firebase stand-ins take their application context from it.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    private static final String TAG = "FirebaseApp";
    private static final Object LOCK = new Object();
    private static FirebaseApp defaultApp;

    private final Context applicationContext;
    private final String applicationId;
    private final String apiKey;
    private final String projectId;
    private final String gcmSenderId;

    private FirebaseApp(Context applicationContext, String applicationId, String apiKey, String projectId, String gcmSenderId) {
        this.applicationContext = applicationContext;
        this.applicationId = applicationId;
        this.apiKey = apiKey;
        this.projectId = projectId;
        this.gcmSenderId = gcmSenderId;
    }

    /** Starts the default app from the resources; returns null (and logs) when google_app_id is missing. */
    public static FirebaseApp initializeApp(Context context) {
        synchronized (LOCK) {
            if (defaultApp != null) {
                return defaultApp;
            }
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            String appId = resString(app, "google_app_id");
            if (appId == null || appId.isEmpty()) {
                Log.w(TAG, "Default FirebaseApp failed to initialize because no default options were found. "
                        + "This usually means that the resource google_app_id is missing.");
                return null;
            }
            defaultApp = new FirebaseApp(app, appId, resString(app, "google_api_key"), resString(app, "project_id"),
                    resString(app, "gcm_defaultSenderId"));
            Log.i(TAG, "Device unlocked: initializing all Firebase APIs for app [DEFAULT], project " + defaultApp.projectId);
            return defaultApp;
        }
    }

    public static FirebaseApp getInstance() {
        synchronized (LOCK) {
            if (defaultApp == null && initializeApp(android.app.ActivityThread.currentApplication()) == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                        + "Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            return defaultApp;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** The app's Firebase application id (google_app_id). */
    public String getApplicationId() {
        return applicationId;
    }

    /** The sender id (gcm_defaultSenderId), or null when the resource is missing. */
    public String getGcmSenderId() {
        return gcmSenderId;
    }

    private static String resString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
