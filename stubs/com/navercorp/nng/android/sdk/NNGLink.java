// Stand-in for the Naver Game SDK (game lounge): com.navercorp.nng.android.sdk.NNGLink. The lounge is a
// service that can't be had here: initModule keeps the ids, and startHome / startFeed only write to the log
// (they throw IllegalStateException before initModule, so the callers' failure paths stay reachable).
package com.navercorp.nng.android.sdk;

import android.app.Activity;
import android.util.Log;

public final class NNGLink {
    private static volatile String loungeId;

    private NNGLink() {
    }

    public static void initModule(Activity activity, String loungeId, String clientId, String clientSecret) {
        if (loungeId == null || loungeId.isEmpty() || clientId == null || clientId.isEmpty()
                || clientSecret == null || clientSecret.isEmpty()) {
            throw new IllegalArgumentException("loungeId, clientId and clientSecret must not be empty");
        }
        NNGLink.loungeId = loungeId;
    }

    public static void startHome(Activity activity) {
        Log.i("NNGLink", "startHome lounge=" + requireLounge());
    }

    public static void startFeed(Activity activity, int feedId, boolean isTempFeedId) {
        Log.i("NNGLink", "startFeed lounge=" + requireLounge() + " feed=" + feedId);
    }

    private static String requireLounge() {
        String id = loungeId;
        if (id == null) {
            throw new IllegalStateException("NNGLink.initModule has not been called");
        }
        return id;
    }
}
