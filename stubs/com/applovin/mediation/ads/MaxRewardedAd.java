// Stand-in for AppLovin MAX's MaxRewardedAd: one rewarded ad unit (getInstance per ad unit id), loadAd, isReady,
// showAd. Ads are not rebuilt here: there is no ad network, so a load of a non-empty ad unit id succeeds and a show
// plays no creative; the listener is called asynchronously on the main thread in the order MAX uses:
// load -> onAdLoaded (or onAdLoadFailed); show -> onAdDisplayed, onUserRewarded, onAdHidden (or onAdDisplayFailed
// when no ad is ready). A shown ad is used up: isReady is false until the next load.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {

    private static final String TAG = "MaxRewardedAd";
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    /** MAX error codes used here. */
    private static final int ERROR_INVALID_AD_UNIT = -5603;
    private static final int ERROR_FULLSCREEN_AD_NOT_READY = -24;
    private static final int ERROR_FULLSCREEN_AD_ALREADY_SHOWING = -23;

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private boolean loading;
    private boolean showing;
    private LoadedAd loadedAd;
    private int loadCount;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        if (adUnitId == null) {
            throw new IllegalArgumentException("No ad unit ID specified");
        }
        synchronized (INSTANCES) {
            MaxRewardedAd ad = INSTANCES.get(adUnitId);
            if (ad == null) {
                ad = new MaxRewardedAd(adUnitId);
                INSTANCES.put(adUnitId, ad);
            }
            return ad;
        }
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return loadedAd != null && !showing;
    }

    public void loadAd() {
        if (loading) {
            Log.w(TAG, "Attempting to load ad for '" + adUnitId + "' while another load is in progress");
            return;
        }
        if (loadedAd != null) {
            Log.i(TAG, "An ad is already loaded for '" + adUnitId + "'");
            return;
        }
        loading = true;
        Log.i(TAG, "Loading rewarded ad for '" + adUnitId + "'");
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (adUnitId.isEmpty()) {
                    Error error = new Error(ERROR_INVALID_AD_UNIT, "Invalid ad unit ID");
                    Log.e(TAG, "Ad failed to load for '" + adUnitId + "': " + error.getMessage());
                    if (listener != null) {
                        listener.onAdLoadFailed(adUnitId, error);
                    }
                    return;
                }
                loadCount++;
                loadedAd = new LoadedAd(adUnitId, loadCount);
                Log.i(TAG, "Rewarded ad loaded for '" + adUnitId + "'");
                if (listener != null) {
                    listener.onAdLoaded(loadedAd);
                }
            }
        });
    }

    public void showAd(Activity activity) {
        if (showing) {
            final MaxAd current = loadedAd;
            final Error error = new Error(ERROR_FULLSCREEN_AD_ALREADY_SHOWING, "Attempting to show ad when another fullscreen ad is already showing");
            Log.e(TAG, error.getMessage());
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && current != null) {
                        listener.onAdDisplayFailed(current, error);
                    }
                }
            });
            return;
        }
        if (loadedAd == null) {
            // MAX reports a show without a ready ad as a display failure of an empty ad of this unit.
            final MaxAd none = new LoadedAd(adUnitId, 0);
            final Error error = new Error(ERROR_FULLSCREEN_AD_NOT_READY, "Attempting to show ad before it is ready");
            Log.e(TAG, error.getMessage());
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdDisplayFailed(none, error);
                    }
                }
            });
            return;
        }
        final LoadedAd ad = loadedAd;
        showing = true;
        Log.i(TAG, "Showing rewarded ad for '" + adUnitId + "'");
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDisplayed(ad);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "User rewarded for '" + adUnitId + "'");
                        if (listener != null) {
                            listener.onUserRewarded(ad, new Reward());
                        }
                        post(new Runnable() {
                            @Override
                            public void run() {
                                showing = false;
                                loadedAd = null;
                                Log.i(TAG, "Rewarded ad hidden for '" + adUnitId + "'");
                                if (listener != null) {
                                    listener.onAdHidden(ad);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class LoadedAd implements MaxAd {
        private final String adUnitId;
        private final int serial;

        LoadedAd(String adUnitId, int serial) {
            this.adUnitId = adUnitId;
            this.serial = serial;
        }

        @Override
        public String toString() {
            return "MaxAd{adUnitId=" + adUnitId + ", load=" + serial + "}";
        }
    }

    private static final class Error implements MaxError {
        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "MaxError{code=" + code + ", message=" + message + "}";
        }
    }

    private static final class Reward implements MaxReward {
        @Override
        public String toString() {
            return "MaxReward{label=, amount=0}";
        }
    }
}
