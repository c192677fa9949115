// Stand-in for AppLovin MAX's MaxRewardedAd: one rewarded ad unit (getInstance per ad unit id), loadAd, isReady,
// showAd. There is no ad network: a load succeeds once the SDK was initialised with a key (AppLovinSdk) and the ad unit
// id has MAX's form (16 hex digits; any other id is unknown: onAdLoadFailed). showAd opens the full-screen ad
// (com.applovin.adview.AppLovinFullscreenActivity); the listener is called on the main thread in the order MAX uses:
// onAdDisplayed when the screen shows, onUserRewarded once the ad has played, onAdClicked on a tap of the ad, onAdHidden
// when the user closes it (onAdDisplayFailed when no ad is ready). A shown ad is used up: isReady is false until the
// next load.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {

    private static final String TAG = "MaxRewardedAd";
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    /** MAX error codes used here. */
    private static final int ERROR_UNSPECIFIED = -1;
    private static final int ERROR_INVALID_AD_UNIT = -5603;
    private static final int ERROR_FULLSCREEN_AD_NOT_READY = -24;
    private static final int ERROR_FULLSCREEN_AD_ALREADY_SHOWING = -23;

    private final String adUnitId;
    private final Context context;
    private MaxRewardedAdListener listener;
    private boolean loading;
    private boolean showing;
    private LoadedAd loadedAd;
    private int loadCount;

    private MaxRewardedAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context.getApplicationContext();
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        if (adUnitId == null) {
            throw new IllegalArgumentException("No ad unit ID specified");
        }
        synchronized (INSTANCES) {
            MaxRewardedAd ad = INSTANCES.get(adUnitId);
            if (ad == null) {
                ad = new MaxRewardedAd(adUnitId, activity);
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
                Error error = !AppLovinSdk.getInstance(context).isInitialized() ? new Error(ERROR_UNSPECIFIED, "The AppLovin SDK is not initialized")
                        : !adUnitId.matches("[0-9a-f]{16}") ? new Error(ERROR_INVALID_AD_UNIT, "Invalid ad unit ID") : null;
                if (error != null) {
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
        AppLovinFullscreenActivity.show(activity, adUnitId, new AppLovinFullscreenActivity.Presenter() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onAdDisplayed(ad);
                }
                // The reward is posted straight after onAdDisplayed, so a user who closes the ad
                // at once is still rewarded; MAX rewards only once the ad has played.
                post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "User rewarded for '" + adUnitId + "'");
                        if (listener != null) {
                            listener.onUserRewarded(ad, new Reward());
                        }
                    }
                });
            }

            @Override
            public void onClicked() {
                Log.i(TAG, "Rewarded ad clicked for '" + adUnitId + "'");
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }

            @Override
            public void onClosed() {
                showing = false;
                loadedAd = null;
                Log.i(TAG, "Rewarded ad hidden for '" + adUnitId + "'");
                if (listener != null) {
                    listener.onAdHidden(ad);
                }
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

    /**
     * Has no getCode, which MAX's MaxError offers; the code shows only in toString.
     */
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

    /**
     * No label or amount here, unlike MAX's reward with getLabel and getAmount.
     */
    private static final class Reward implements MaxReward {
        @Override
        public String toString() {
            return "MaxReward{label=, amount=0}";
        }
    }
}
