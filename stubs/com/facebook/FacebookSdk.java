// Stand-in for the Facebook SDK's FacebookSdk: SDK start-up from the manifest meta-data
// (com.facebook.sdk.ApplicationId, com.facebook.sdk.ClientToken), isInitialized and logging behaviours.
// AppEventsLogger.newLogger starts it from the context it is given.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {

    private static final String TAG = "FacebookSdk";
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
    public static final String CLIENT_TOKEN_PROPERTY = "com.facebook.sdk.ClientToken";

    private static final Set<LoggingBehavior> LOGGING_BEHAVIORS = Collections.synchronizedSet(EnumSet.noneOf(LoggingBehavior.class));
    private static volatile Context applicationContext;
    private static volatile String applicationId;
    private static volatile String clientToken;

    private FacebookSdk() {
    }

    /**
     * Reads the app id and client token from the manifest meta-data. Throws FacebookException when the app id or
     * the client token is missing, as the real SDK does; the SDK then stays uninitialized.
     */
    public static synchronized void sdkInitialize(Context context) {
        if (applicationContext != null) {
            return;
        }
        if (context == null) {
            throw new IllegalArgumentException("Argument 'applicationContext' cannot be null");
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String appId = null;
        String token = null;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                Object id = meta.get(APPLICATION_ID_PROPERTY);
                // A number in the app id meta-data is accepted here through String.valueOf, unlike
                // the Facebook SDK, which throws FacebookException for an app id given as a
                // number, since it must carry the fb prefix or come from a string resource.
                appId = id == null ? null : String.valueOf(id);
                if (appId != null && appId.toLowerCase().startsWith("fb")) {
                    appId = appId.substring(2);
                }
                token = meta.getString(CLIENT_TOKEN_PROPERTY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through to the checks below
        }
        if (appId == null || appId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set in the AndroidManifest.xml or set by calling FacebookSdk.setApplicationId before initializing the sdk.");
        }
        if (token == null || token.isEmpty()) {
            throw new FacebookException("A valid Facebook client token must be set in the AndroidManifest.xml or set by calling FacebookSdk.setClientToken before initializing the sdk.");
        }
        applicationId = appId;
        clientToken = token;
        applicationContext = app;
        Log.i(TAG, "Facebook SDK initialized, app id " + appId);
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        Context context = applicationContext;
        if (context == null) {
            throw new FacebookSdkNotInitializedException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return context;
    }

    public static String getApplicationId() {
        getApplicationContext();
        return applicationId;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        if (behavior != null) {
            LOGGING_BEHAVIORS.add(behavior);
        }
    }

    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        // In this stub a behaviour counts as enabled as soon as it is added, unlike the Facebook
        // SDK, which also needs setIsDebugEnabled(true) before any logging behaviour is reported
        // as enabled.
        return LOGGING_BEHAVIORS.contains(behavior);
    }
}
