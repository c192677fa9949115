/*
 * Contract a channel implements for its account and payment features: initialization, login,
 * logout, charging, sharing, member center, exit view, anti-addiction, and binding a phone or
 * email through captchas. Asynchronous outcomes come back through ICallback. Channel name,
 * version, exit-view availability and area codes are returned directly.
 */
package cn.evmevex.eyuancomm.comm.internal.feature

import android.app.Activity
import android.content.Context
import cn.evmevex.eyuancomm.comm.entity.MemberEmailInfo
import cn.evmevex.eyuancomm.comm.entity.MemberPhoneInfo
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.ShareContent
import cn.evmevex.eyuancomm.comm.entity.ShareFbInfo
import cn.evmevex.eyuancomm.comm.internal.ICallback

/**
 * 渠道功能: what every channel implements.
 */
interface IFeature {
    fun initialize(activity: Activity, isLandscape: Boolean, callback: ICallback)

    fun login(activity: Activity, callback: ICallback)

    fun logout(activity: Activity, callback: ICallback)

    fun charge(activity: Activity, chargeInfo: SdkChargeInfo, callback: ICallback)

    fun share2Fb(activity: Activity, shareFbInfo: ShareFbInfo, callback: ICallback)

    fun shareToSocialApp(activity: Activity, shareContent: ShareContent, callback: ICallback)

    fun openMemberCenter(activity: Activity)

    fun onDestroy(activity: Activity)

    fun hasExitView(activity: Activity): Boolean

    fun openExitView(activity: Activity, callback: ICallback)

    fun getChannelName(): String

    fun getChannelVersion(): String

    fun startAntiAddiction(activity: Activity)

    fun bindPhoneReq(context: Context, info: MemberPhoneInfo, callback: ICallback)

    fun bindEmailReq(context: Context, info: MemberEmailInfo, callback: ICallback)

    fun phoneCaptchaReq(context: Context, areaCode: String, phoneNum: String, callback: ICallback)

    fun emailCaptchaReq(context: Context, email: String, callback: ICallback)

    /**
     * List<*> fixes no element type, so callers must check each element's type.
     */
    fun getAreaCodeList(): List<*>

    /**
     * This method and the three below it have empty defaults, so a channel without the feature can
     * skip them. Calling one then does nothing and never invokes the callback.
     */
    fun openQuestionnaire(context: Context, url: String, callback: ICallback) {
    }

    fun openCustomerService(activity: Activity, callback: ICallback) {
    }

    fun openNaverCommunity(activity: Activity, callback: ICallback) {
    }

    fun initFailed(context: Context) {
    }
}
