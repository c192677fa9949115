// Stand-in for AppLovin's AppLovinSdk: the per-process SDK instance, initialize(config, listener) and isInitialized
// (true once started with a key). Ads are not rebuilt here: initialization completes (asynchronously, on the main
// thread) without a network.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AppLovinSdk {

    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdkConfiguration configuration;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("No context specified");
        }
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public synchronized boolean isInitialized() {
        return configuration != null && configuration.sdkKey != null && !configuration.sdkKey.isEmpty();
    }

    public void initialize(final AppLovinSdkInitializationConfiguration initConfig, final SdkInitializationListener listener) {
        final AppLovinSdkConfiguration done;
        synchronized (this) {
            if (configuration == null) {
                String key = initConfig == null ? null : initConfig.getSdkKey();
                if (key == null || key.isEmpty()) {
                    Log.e(TAG, "Unable to find AppLovin SDK key");
                }
                // A missing key is only logged here: the configuration is still made and passed to
                // the listener, but isInitialized stays false, and later calls keep this first
                // configuration, so it stays false for the process.
                configuration = new AppLovinSdkConfiguration(key, initConfig == null ? null : initConfig.getMediationProvider());
                Log.i(TAG, "Initializing AppLovin SDK: " + configuration);
            }
            done = configuration;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSdkInitialized(done);
                }
            }
        });
    }
}
