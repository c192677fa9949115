/*
 * Gives typed entry points to the reflectively loaded reward-ad proxy. Construction fetches the
 * shared proxy, and initialize, createRewardedAd and showRewardedAd then forward their arguments
 * by method name and exact parameter types.
 */
package cn.evmevex.eyuancomm.core.impl.ads

import android.app.Activity
import android.content.Context
import cn.evmevex.eyuancomm.comm.internal.AdLoadListener
import cn.evmevex.eyuancomm.comm.internal.AdShowListener

class RewardedAdFacade {

    private var proxy: Any? = null

    init {
        if (proxy == null) {
            proxy = ReflectiveAdInvoker.getProxy()
        }
    }

    /**
     * Skipped when no proxy could be created. The other two calls have no such check; they go
     * straight to the invoker, which does nothing if no class was loaded.
     */
    fun initialize(context: Context, sdk_key: String) {
        if (proxy != null) {
            ReflectiveAdInvoker.invokeMethod(
                "initialize",
                arrayOf(Context::class.java, String::class.java),
                arrayOf(context, sdk_key)
            )
        }
    }

    fun createRewardedAd(activity: Activity, info: String, listener: AdLoadListener) {
        // The parameter types must match the proxy's declared signature exactly, because getMethod
        // does no widening or subtype search.
        ReflectiveAdInvoker.invokeMethod(
            "createRewardedAd",
            arrayOf(Activity::class.java, String::class.java, AdLoadListener::class.java),
            arrayOf(activity, info, listener)
        )
    }

    fun showRewardedAd(activity: Activity, listener: AdShowListener) {
        ReflectiveAdInvoker.invokeMethod(
            "showRewardedAd",
            arrayOf(Activity::class.java, AdShowListener::class.java),
            arrayOf(activity, listener)
        )
    }
}
