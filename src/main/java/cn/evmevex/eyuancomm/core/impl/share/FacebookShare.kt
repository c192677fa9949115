/*
 * Shares a link to Facebook through the SDK's ShareDialog and reports the outcome to an ICallback.
 * share builds a ShareLinkContent from ShareFbInfo, registers a FacebookShareCallback on the
 * shared CallbackManager under request code 1001, and shows the dialog. onActivityResult hands the
 * returned result to that same CallbackManager, which invokes the callback's onSuccess, onCancel
 * or onError; each is turned into a code and message for the ICallback.
 */
package cn.evmevex.eyuancomm.core.impl.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import cn.evmevex.eyuancomm.comm.entity.ShareFbInfo
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.utils.Logger
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

/**
 * Singleton, so one CallbackManager outlives each ShareDialog and onActivityResult can route
 * results to whichever dialog registered last.
 */
class FacebookShare private constructor() {
    companion object {
        /**
         * SYNCHRONIZED lazy, so concurrent first calls to getInstance all receive the same
         * instance.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FacebookShare() }
        fun getInstance(): FacebookShare {
            return instanceLazy.value
        }
    }
    /**
     * Created on first use, by either share or onActivityResult.
     */
    private val callbackManagerLazy = lazy(::createCallbackManager)
    private fun getCallbackManager() = callbackManagerLazy.value
    private var shareDialog: ShareDialog?=null

    /**
     * Each call replaces the previous ShareDialog; results reach the callback only if the host
     * activity forwards its onActivityResult to this singleton.
     */
    fun share(activity: Activity,shareFbInfo:ShareFbInfo,iCallback: ICallback){
        shareDialog= ShareDialog(activity)
        //注册回调
        shareDialog?.registerCallback(getCallbackManager(),FacebookShareCallback(iCallback),1001)
        //构建模型
        val shareHashtag= ShareHashtag.Builder().setHashtag(shareFbInfo.tag).build()
        // The link comes from shareFbInfo.line parsed as a Uri; the hashtag built above, quote,
        // ref, people ids and place id are passed through unchanged.
        val shareLinkContent= ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(shareFbInfo.line))
            .setShareHashtag(shareHashtag)
            .setQuote(shareFbInfo.quote)
            .setRef(shareFbInfo.ref)
            .setPeopleIds(shareFbInfo?.peopleIds)
            .setPlaceId(shareFbInfo.placeId)
            .build()
        shareDialog?.show(shareLinkContent)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        // Creates the CallbackManager if share has not run yet; a result only reaches a
        // FacebookShareCallback registered through share.
        getCallbackManager().onActivityResult(requestCode,resultCode,data)
    }

    private fun createCallbackManager(): CallbackManager {
        return CallbackManager.Factory.create()
    }

    /**
     * Maps the three SDK outcomes to ICallback codes: 0 for success and -1 for both cancel and
     * error, so callers can tell those two apart only by the message string.
     */
    class FacebookShareCallback(private val callback: ICallback) : FacebookCallback<Sharer.Result>{
        override fun onSuccess(result: Sharer.Result) {
            Logger.d("facebook share onSuccess")
            callback.onResult(0, "facebook share onSuccess")
        }

        override fun onCancel() {
            Logger.d("facebook share onCancel")
            callback.onResult(-1, "facebook share onCancel")
        }

        /**
         * The FacebookException is neither logged nor passed on; only the fixed message reaches
         * the callback.
         */
        override fun onError(error: FacebookException) {
            Logger.d("facebook share onError")
            callback.onResult(-1, "facebook share onError")
        }

    }
}
