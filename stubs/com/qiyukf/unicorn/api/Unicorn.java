// Stand-in for the Qiyu customer-service SDK: com.qiyukf.unicorn.api.Unicorn. The chat service can't be had
// here: config / initSdk / setUserInfo do the local bookkeeping (the SDK counts as initialised once config
// got an app key and initSdk ran; config hands the context and options to the SDK's core,
// com.qiyukf.unicorn.UnicornCore), and newServiceFragment gives a plain fragment without a chat.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.os.Bundle;

import com.qiyukf.unicorn.UnicornCore;
import com.qiyukf.unicorn.ui.fragment.ServiceMessageFragment;

public final class Unicorn {
    private static final Object LOCK = new Object();
    private static String appKey;
    private static UnicornImageLoader imageLoader;
    private static boolean initialized;
    private static YSFUserInfo userInfo;

    private Unicorn() {
    }

    /** Keeps the settings; false when the context or app key is missing. */
    public static boolean config(Context context, String key, YSFOptions ysfOptions, UnicornImageLoader loader) {
        if (context == null || key == null || key.isEmpty()) {
            return false;
        }
        synchronized (LOCK) {
            UnicornCore.config(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                    ysfOptions != null ? ysfOptions : new YSFOptions());
            appKey = key;
            imageLoader = loader;
            initialized = false;
        }
        return true;
    }

    /** Completes the initialisation started by config; false when config has not succeeded. */
    public static boolean initSdk() {
        synchronized (LOCK) {
            if (appKey == null) {
                return false;
            }
            initialized = true;
            return true;
        }
    }

    public static boolean isInit() {
        synchronized (LOCK) {
            return initialized;
        }
    }

    /** Keeps the visitor's identity for the chat; false before initialisation. */
    public static boolean setUserInfo(YSFUserInfo info) {
        synchronized (LOCK) {
            if (!initialized) {
                return false;
            }
            userInfo = info;
            return true;
        }
    }

    public static ServiceMessageFragment newServiceFragment(String title, ConsultSource source) {
        ServiceMessageFragment fragment = new ServiceMessageFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("source", source);
        fragment.setArguments(args);
        return fragment;
    }
}
