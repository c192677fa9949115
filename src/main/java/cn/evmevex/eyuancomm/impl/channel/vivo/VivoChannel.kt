/*
 * Connects the vivo union SDK to this SDK's channel interfaces. Application start initializes the
 * vivo SDK. Login hands vivo's result to onLoginResult. Charge builds a VivoPayInfo from the
 * charge info and hands vivo's pay result to onPayResult. Login and charge share the userId field,
 * so a charge made before any successful login sends whatever userId still holds. Facebook sharing
 * goes to EYuanGameSdk. Some features answer their callback at once, and others have empty bodies.
 */
package cn.evmevex.eyuancomm.impl.channel.vivo

import android.app.Activity
import android.app.Application
import android.content.Context

import cn.evmevex.eyuancomm.comm.entity.MemberEmailInfo
import cn.evmevex.eyuancomm.comm.entity.MemberPhoneInfo
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.ShareContent
import cn.evmevex.eyuancomm.comm.entity.ShareFbInfo
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.internal.feature.IApplication
import cn.evmevex.eyuancomm.comm.internal.feature.IFeature
import cn.evmevex.eyuancomm.core.EYuanGameSdk

import com.vivo.unionpay.sdk.open.VivoPayInfo
import com.vivo.unionpay.sdk.open.VivoRoleInfo
import com.vivo.unionpay.sdk.open.VivoUnionSDK
import org.json.JSONObject

/**
 * Vivo channel for the SDK. The user id kept from the last successful login is sent as the uid on
 * every later charge.
 */
class VivoChannel : IFeature, IApplication {
    private var appId = ""
    /**
     * Starts empty and is set only by onLoginResult when the code is 100. charge reads it as the
     * uid.
     */
    private var userId = ""

    override fun initApplication(application: Application) {
        appId = ""
        VivoUnionSDK.initSdk(application, "")
    }

    /**
     * Reports success with code 0 without calling vivo, because the vivo SDK is already set up in
     * initApplication.
     */
    override fun initialize(activity: Activity, isLandscape: Boolean, callback: ICallback) {
        callback.onResult(0, "")
    }

    override fun login(activity: Activity, callback: ICallback) {
        // The lambda passes vivo's code, result and user id on together with this channel, so
        // onLoginResult decides what the callback receives.
        VivoUnionSDK.login(activity) { code, result, userID ->
            onLoginResult(this, callback, code, result, userID)
        }
    }

    override fun logout(activity: Activity, callback: ICallback) {
        callback.onResult(0, "用户登出成功")
    }

    override fun charge(activity: Activity, chargeInfo: SdkChargeInfo, callback: ICallback) {
        val extInfo = HashMap<Any, Any?>()
        val vivoRoleInfo = VivoRoleInfo()
        // Product and transaction number come from chargeInfo, and the uid is the id kept from the
        // last successful login.
        val vivoPayInfo = VivoPayInfo.Builder()
            .setAppId(appId)
            .setProductId(chargeInfo.productId)
            .setTransNo(chargeInfo.orderId)
            .setExpireTime("")
            .setExtInfo("透传参数")
            .setUid(userId)
            .setNotifyUrl("")
            .setSign("")
            .setSignType("RSA")
            .setVivoRoleInfo(vivoRoleInfo)
            .build()
        // The callback is answered only when vivo calls back with a code, which onPayResult maps.
        VivoUnionSDK.pay(activity, vivoPayInfo) { code -> onPayResult(callback, code) }
    }

    override fun getAreaCodeList(): List<String> = listOf()

    override fun getChannelName(): String = "vivo"

    override fun getChannelVersion(): String = "1.6.3.0"

    override fun openNaverCommunity(activity: Activity, callback: ICallback) {
        callback.onResult(-1, "vivo渠道暂不支持打开Naver社区")
    }

    override fun share2Fb(activity: Activity, shareFbInfo: ShareFbInfo, callback: ICallback) {
        // Delegates to the core SDK singleton instead of to vivo.
        EYuanGameSdk.getInstance().share2Fb(activity, shareFbInfo, callback)
    }

    private fun onLoginResult(
        vivoChannel: VivoChannel,
        callback: ICallback,
        code: Int,
        result: String,
        userId: String
    ) {
        // 100 means the vivo login succeeded; only then is the id stored
        if (code == 100) {
            vivoChannel.userId = userId
            // The success message is a JSON string with userId and token keys. For example, user
            // id u1 and result t1 give {"userId":"u1","token":"t1"}.
            callback.onResult(0, JSONObject().put("userId", userId).put("token", result).toString())
        } else {
            // Unlike pay failures, vivo's own code is passed through unchanged.
            callback.onResult(code, "Vivo用户取消或登录失败")
        }
    }

    private fun onPayResult(callback: ICallback, code: Int) {
        // Only vivo code 0 counts as paid. Any other code becomes -1 with an empty message, so
        // callers cannot tell different failures apart.
        if (code == 0) {
            callback.onResult(0, "")
        } else {
            callback.onResult(-1, "")
        }
    }

    override fun attachBaseContext(application: Application, context: Context) {}

    override fun initFailed(context: Context) {}

    override fun startAntiAddiction(activity: Activity) {}

    override fun onDestroy(activity: Activity) {}

    override fun openMemberCenter(activity: Activity) {}

    override fun shareToSocialApp(
        activity: Activity,
        shareContent: ShareContent,
        callback: ICallback
    ) {
    }

    override fun openExitView(activity: Activity, callback: ICallback) {}

    /**
     * Always false, which matches openExitView having an empty body.
     */
    override fun hasExitView(activity: Activity): Boolean {
        return false
    }

    /**
     * This request and the bind requests below it have empty bodies, so their callbacks are never
     * invoked.
     */
    override fun phoneCaptchaReq(
        context: Context,
        areaCode: String,
        phoneNum: String,
        callback: ICallback
    ) {
    }

    override fun bindPhoneReq(context: Context, info: MemberPhoneInfo, callback: ICallback) {}

    override fun emailCaptchaReq(context: Context, email: String, callback: ICallback) {}

    override fun bindEmailReq(context: Context, info: MemberEmailInfo, callback: ICallback) {}
}
