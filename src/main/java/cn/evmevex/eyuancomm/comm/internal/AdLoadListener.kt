/*
 * Callbacks for loading a rewarded ad: success, or failure with a message.
 */
package cn.evmevex.eyuancomm.comm.internal

/**
 * 激励广告加载回调.
 */
interface AdLoadListener {
    fun onAdLoadingSuccess()

    fun onAdLoadingFail(msg: String)
}
