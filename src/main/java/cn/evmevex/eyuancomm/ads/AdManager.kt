/*
 * Wraps the AppLovin MAX rewarded-ad flow behind one process-wide instance. initialize configures
 * the SDK with the "max" mediation provider. createRewardedAd reads an ad unit id from JSON,
 * builds a rewarded ad, wires its callbacks and starts loading. showRewardAd stores the show
 * listener and displays the ad if it is ready. Load results go to the listener passed at creation,
 * while display, click, reward and hide events go to the listener from the latest showRewardAd
 * call.
 */
package cn.evmevex.eyuancomm.ads

import android.app.Activity
import android.content.Context
import cn.evmevex.eyuancomm.comm.internal.AdLoadListener
import cn.evmevex.eyuancomm.comm.internal.AdShowListener
import cn.evmevex.eyuancomm.comm.utils.Logger
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import org.json.JSONException
import org.json.JSONObject

class AdManager private constructor(){
    /**
     * Replaced on every createRewardedAd call.
     */
    private lateinit var rewardedAd: MaxRewardedAd
    /**
     * Set only by showRewardAd; the display, click, reward and hide callbacks read it, so it holds
     * the most recently passed listener.
     */
    private lateinit var adShowListener: AdShowListener

    companion object {
        /**
         * SYNCHRONIZED lazy creates exactly one AdManager even if several threads call getInstance
         * at once.
         */
        private val instanceLazy: AdManager by lazy (LazyThreadSafetyMode.SYNCHRONIZED) { AdManager() }
        fun getInstance(): AdManager {
            return instanceLazy
        }
    }

    fun initialize(context: Context, sdk_key: String) {
        val initConfig = AppLovinSdkInitializationConfiguration.builder(
            sdk_key,
            context
        )
            .setMediationProvider("max")
            .build()

        // The completion callback is empty, so nothing here reports when SDK initialization
        // finishes.
        AppLovinSdk.getInstance(context).initialize(initConfig) {
        }
    }

    @Throws(JSONException::class)
    fun createRewardedAd(activity: Activity, info: String, listener: AdLoadListener) {
        val jsonObject = JSONObject(info)
        // optString returns an empty string when "adUnitId" is absent instead of throwing; only
        // malformed JSON in info throws JSONException.
        val adUnitId = jsonObject.optString("adUnitId")
        rewardedAd = MaxRewardedAd.getInstance(adUnitId ,activity)
        rewardedAd.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd){
                listener.onAdLoadingSuccess()
                Logger.i("AppLovinRewardAd : onAdLoaded")
            }
            override fun onAdDisplayed(ad: MaxAd) {
                Logger.i("AppLovinRewardAd : onAdDisplayed")
                adShowListener.onAdDisplayed()
            }
            override fun onAdHidden(ad: MaxAd) {
                Logger.i("AppLovinRewardAd : onAdHidden")
                adShowListener.onAdHidden()
                // Loading again after the ad is hidden keeps a fresh ad ready for the next
                // showRewardAd call.
                rewardedAd.loadAd()
            }
            override fun onAdClicked(ad: MaxAd) {
                Logger.i("AppLovinRewardAd : onAdClicked")
                adShowListener.onAdClicked()
            }
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                Logger.i("AppLovinRewardAd : onAdLoadFailed:${error.message}")
                listener.onAdLoadingFail(error.message)
            }
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                Logger.i("AppLovinRewardAd : onAdDisplayFailed:${error.message}")
                adShowListener.onAdDisplayFailed(error.message)
            }
            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                Logger.i("AppLovinRewardAd : onUserRewarded")
                adShowListener.onUserRewarded()
            }
        })
        rewardedAd.loadAd()
    }

    fun showRewardAd(activity: Activity, showListener: AdShowListener) {
        adShowListener = showListener
        // When no ad was loaded or none is ready, the show fails.
        if (::rewardedAd.isInitialized && rewardedAd.isReady) {
            rewardedAd.showAd(activity)
        } else {
            showListener.onAdDisplayFailed("no rewarded ad is ready")
        }
    }
}
