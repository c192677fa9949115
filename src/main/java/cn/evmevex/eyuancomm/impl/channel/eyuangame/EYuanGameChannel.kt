/*
 * Adapts the channel feature interfaces to EYuanGameSdk, with nearly every override passing its
 * arguments unchanged to the SDK singleton. Lifecycle, login, role, sharing and account-binding
 * behaviour therefore live in the SDK. Charging is the one method with its own logic: it reads the
 * SDK's purchase result, pulls out a purchase token, asks the server through SdkRequest to deliver
 * the order, and only then requests consumption. Each -1 result that charge reports is preceded by
 * disconnectPlayService. The channel name and the exit-view answer are fixed constants.
 */
package cn.evmevex.eyuancomm.impl.channel.eyuangame

import android.app.Activity
import android.content.Context
import android.content.Intent

import cn.evmevex.eyuancomm.comm.entity.MemberEmailInfo
import cn.evmevex.eyuancomm.comm.entity.MemberPhoneInfo
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.SdkRoleInfo
import cn.evmevex.eyuancomm.comm.entity.ShareContent
import cn.evmevex.eyuancomm.comm.entity.ShareFbInfo
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.internal.feature.IConfig
import cn.evmevex.eyuancomm.comm.internal.feature.IFeature
import cn.evmevex.eyuancomm.comm.internal.feature.IFloatBall
import cn.evmevex.eyuancomm.comm.internal.feature.ILifeCycle
import cn.evmevex.eyuancomm.comm.internal.feature.IRoleData
import cn.evmevex.eyuancomm.comm.network.SdkRequest
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.support.hawkeye.LogUtils

import org.json.JSONObject

/**
 * Holds no state of its own; every call goes through EYuanGameSdk.getInstance(), so the SDK
 * singleton owns all session data.
 */
class EYuanGameChannel : IFeature, ILifeCycle, IConfig, IRoleData, IFloatBall {
    override fun initialize(activity: Activity, isLandscape: Boolean, callback: ICallback) {
        EYuanGameSdk.getInstance().initialize(activity, isLandscape, callback)
    }

    override fun login(activity: Activity, callback: ICallback) {
        EYuanGameSdk.getInstance().login(activity, true, callback)
    }

    override fun logout(activity: Activity, callback: ICallback) {
        EYuanGameSdk.getInstance().logout(activity, callback)
    }

    /**
     * The caller's callback receives only the outcomes mapped below, never the raw SDK result code
     * or payload.
     */
    override fun charge(activity: Activity, chargeInfo: SdkChargeInfo, callback: ICallback) {
        EYuanGameSdk.getInstance().charge(activity, chargeInfo, object : ICallback {
            override fun onResult(resultCode: Int, result: String) {
                LogUtils.e("charge result code$resultCode msg$result")
                // Result code 0 is reported as success straight away, without server notification
                // or consumption.
                when (resultCode) {
                    0 -> {
                        EYuanGameSdk.getInstance().disconnectPlayService()
                        callback.onResult(0, "支付流程完成")
                    }
                    // Codes 1 and 2 carry a purchase that still needs server delivery. Code 2 also
                    // sets the last argument of consumeOrder, since resultCode == 2 is forwarded
                    // there.
                    1, 2 -> {
                        // The JSONObject constructor and getString throw JSONException on
                        // malformed text or a missing order_notify_data key, and that exception
                        // leaves onResult without any callback.
                        val json = JSONObject(result)
                        val orderNotifyData = json.getString("order_notify_data")
                        // order_notify_data is itself a JSON string, so it is parsed a second time
                        // to reach the token fields.
                        val jsonObject = JSONObject(orderNotifyData)
                        val purchaseToken = getPurchaseToken(jsonObject)
                        // Without a token the order cannot be consumed, so the flow stops before
                        // contacting the server.
                        if (purchaseToken.isEmpty()) {
                            EYuanGameSdk.getInstance().disconnectPlayService()
                            callback.onResult(-1, "消耗订单异常")
                            // Returns from onResult only, so notifyOrder is never called on this
                            // path.
                            return
                        }
                        // Sends the full outer result object, not just the nested notify data, to
                        // the server.
                        SdkRequest.getInstance().notifyOrder(activity, json) {
                            LogUtils.e("通知服务端发货结果 code${it.code} msg${it.msg} data${it.data}")
                            when (it.code) {
                                // Server codes 1 and 2 both count as delivered. For example, SDK
                                // code 2 with a notify string of {"purchaseId":"abc"} and server
                                // code 1 leads to consumeOrder(activity, chargeInfo, "abc", true).
                                1, 2 -> {
                                    EYuanGameSdk.getInstance().consumeOrder(activity, chargeInfo, purchaseToken, resultCode == 2)
                                }
                                else -> {
                                    EYuanGameSdk.getInstance().disconnectPlayService()
                                    callback.onResult(-1, "消耗订单异常")
                                }
                            }
                        }
                    }
                    else -> {
                        EYuanGameSdk.getInstance().disconnectPlayService()
                        callback.onResult(-1, "支付失败")
                    }
                }
            }
        })
    }

    /**
     * Prefers purchaseToken and falls back to purchaseId. optString yields an empty string for a
     * missing key, so the result is empty only when neither field has a value.
     */
    private fun getPurchaseToken(jsonObject: JSONObject): String {
        var purchaseToken = jsonObject.optString("purchaseToken")
        if (purchaseToken.isEmpty()) {
            purchaseToken = jsonObject.optString("purchaseId")
        }
        return purchaseToken
    }

    override fun share2Fb(activity: Activity, shareFbInfo: ShareFbInfo, callback: ICallback) {
        EYuanGameSdk.getInstance().share2Fb(activity, shareFbInfo, callback)
    }

    override fun shareToSocialApp(
        activity: Activity,
        shareContent: ShareContent,
        callback: ICallback,
    ) {
        EYuanGameSdk.getInstance().shareToSocialApp(activity, shareContent, callback)
    }

    override fun openQuestionnaire(context: Context, url: String, callback: ICallback) {
        EYuanGameSdk.getInstance().openQuestionnaire(context, url, callback)
    }

    override fun openMemberCenter(activity: Activity) {
        EYuanGameSdk.getInstance().openMemberCenter(activity)
    }

    override fun onStart(activity: Activity) {
        EYuanGameSdk.getInstance().onStart(activity)
    }

    override fun onRestart(activity: Activity) {
        EYuanGameSdk.getInstance().onRestart(activity)
    }

    override fun onResume(activity: Activity) {
        EYuanGameSdk.getInstance().onResume(activity)
    }

    override fun onPause(activity: Activity) {
        EYuanGameSdk.getInstance().onPause(activity)
    }

    override fun onStop(activity: Activity) {
        EYuanGameSdk.getInstance().onStop(activity)
    }

    override fun onDestroy(activity: Activity) {
        EYuanGameSdk.getInstance().onDestroy(activity)
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        EYuanGameSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        EYuanGameSdk.getInstance().onNewIntent(activity, intent)
    }

    override fun installConfig(activity: Activity, config: String, callback: ICallback) {
        EYuanGameSdk.getInstance().installConfig(activity, config, callback)
    }

    /**
     * Always true, so the exit view provided through openExitView is available whatever the
     * activity.
     */
    override fun hasExitView(activity: Activity): Boolean {
        return true
    }

    override fun openExitView(activity: Activity, callback: ICallback) {
        EYuanGameSdk.getInstance().openExitView(activity, callback)
    }

    override fun openNaverCommunity(activity: Activity, callback: ICallback) {
        EYuanGameSdk.getInstance().openNaverCommunity(activity, callback)
    }

    override fun getChannelName(): String {
        return "eyuangame"
    }

    override fun getChannelVersion(): String {
        return "1.5.3"
    }

    override fun roleLauncher(activity: Activity, roleInfo: SdkRoleInfo) {
        EYuanGameSdk.getInstance().roleLauncher(activity, roleInfo)
    }

    override fun roleCreate(activity: Activity, roleInfo: SdkRoleInfo) {
        EYuanGameSdk.getInstance().roleCreate(activity, roleInfo)
    }

    /**
     * The SDK names this step roleLevelUp; only the method name differs, and the arguments pass
     * through unchanged.
     */
    override fun roleUpgrade(activity: Activity, roleInfo: SdkRoleInfo) {
        EYuanGameSdk.getInstance().roleLevelUp(activity, roleInfo)
    }

    /**
     * The context argument is not forwarded; the SDK call takes no parameters.
     */
    override fun initFailed(context: Context) {
        EYuanGameSdk.getInstance().initFailed()
    }

    override fun startAntiAddiction(activity: Activity) {
        EYuanGameSdk.getInstance().startAntiAddiction(activity)
    }

    override fun bindPhoneReq(context: Context, info: MemberPhoneInfo, callback: ICallback) {
        EYuanGameSdk.getInstance().bindPhoneReq(context, info, callback)
    }

    override fun bindEmailReq(context: Context, info: MemberEmailInfo, callback: ICallback) {
        EYuanGameSdk.getInstance().bindEmailReq(context, info, callback)
    }

    override fun phoneCaptchaReq(
        context: Context,
        areaCode: String,
        phoneNum: String,
        callback: ICallback,
    ) {
        EYuanGameSdk.getInstance().phoneCaptchaReq(context, areaCode, phoneNum, callback)
    }

    override fun emailCaptchaReq(context: Context, email: String, callback: ICallback) {
        EYuanGameSdk.getInstance().emailCaptchaReq(context, email, callback)
    }

    override fun getAreaCodeList(): List<*> {
        return EYuanGameSdk.getInstance().getAreaCodeList()
    }

    /**
     * Does nothing for this channel, and neither does hideFloatBall.
     */
    override fun showFloatBall(activity: Activity) {
    }

    override fun hideFloatBall(activity: Activity) {
    }

    /**
     * Only registers the callback with the SDK, to be invoked later by the SDK rather than during
     * this call.
     */
    override fun onFloatBallLogout(callback: ICallback) {
        EYuanGameSdk.getInstance().setOnFloatBallLogoutCallback(callback)
    }

    override fun openCustomerService(activity: Activity, callback: ICallback) {
        // The fixed argument "login" is passed as given, and the SDK returns whether the customer
        // service screen started.
        val startCustomerService =
            EYuanGameSdk.getInstance().openCustomerService(activity, "login")
        // The boolean result is turned into the shared callback convention: 0 when it started, -1
        // when it did not.
        if (startCustomerService) {
            callback.onResult(0, "打开客服成功")
        } else {
            callback.onResult(-1, "打开客服失败")
        }
    }
}
