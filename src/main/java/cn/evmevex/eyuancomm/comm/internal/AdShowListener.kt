/*
 * Callbacks for a rewarded ad's display, hiding, clicks, display failure and granted reward.
 */
package cn.evmevex.eyuancomm.comm.internal

/**
 * 激励广告展示回调.
 */
interface AdShowListener {
    fun onAdDisplayed()

    fun onAdHidden()

    fun onAdClicked()

    fun onAdDisplayFailed(msg: String)

    fun onUserRewarded()
}
