/*
 * Passes initialization, rewarded-ad creation and showing unchanged to the shared AdManager
 * instance, so every proxy object drives the same ad state.
 */
package cn.evmevex.eyuancomm.ads

import android.app.Activity
import android.content.Context
import cn.evmevex.eyuancomm.comm.internal.AdLoadListener
import cn.evmevex.eyuancomm.comm.internal.AdShowListener
import org.json.JSONException

class RewardAdProxy {
    fun initialize(context: Context, sdk_key: String) {
        AdManager.getInstance().initialize(context, sdk_key)
    }
    /**
     * Rethrows JSONException from AdManager when info is not valid JSON.
     */
    @Throws(JSONException::class)
    fun createRewardedAd(activity: Activity, info: String, listener: AdLoadListener) {
        AdManager.getInstance().createRewardedAd(activity, info, listener)
    }
    fun showRewardedAd(activity: Activity, listener: AdShowListener) {
        AdManager.getInstance().showRewardAd(activity, listener)
    }
}
