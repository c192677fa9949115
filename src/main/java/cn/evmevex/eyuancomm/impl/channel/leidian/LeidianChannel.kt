/*
 * Connects the shared channel feature interfaces to the Leidian SDK, reaching it through the
 * LDSdkManager singleton for init, login, logout, payment, role reporting and pause, resume and
 * destroy events. Each SDK result comes back through a small nested callback class that turns it
 * into ICallback.onResult(code, message), where 0 means success and -1 means failure. The only
 * shared state is logoutCallback: onFloatBallLogout stores it, and LoginCallback reads it when the
 * SDK reports a logout. Many interface methods have empty bodies and do nothing for this channel.
 */
package cn.evmevex.eyuancomm.impl.channel.leidian

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import cn.evmevex.eyuancomm.comm.entity.MemberEmailInfo
import cn.evmevex.eyuancomm.comm.entity.MemberPhoneInfo
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.SdkRoleInfo
import cn.evmevex.eyuancomm.comm.entity.ShareContent
import cn.evmevex.eyuancomm.comm.entity.ShareFbInfo
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.internal.feature.IApplication
import cn.evmevex.eyuancomm.comm.internal.feature.IFeature
import cn.evmevex.eyuancomm.comm.internal.feature.IFloatBall
import cn.evmevex.eyuancomm.comm.internal.feature.ILifeCycle
import cn.evmevex.eyuancomm.comm.internal.feature.IRoleData
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.ParamsUtils
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import com.ld.sdk.LDSdkManager
import com.ld.sdk.core.bean.GameRoleInfo
import com.ld.sdk.core.bean.LdGamePayInfo
import com.ld.sdk.internal.LDCallback
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDLoginCallback
import com.ld.sdk.internal.LDNotLoginException
import com.ld.sdk.internal.LDPayCallback
import org.json.JSONObject

class LeidianChannel : IFeature, ILifeCycle, IApplication, IRoleData, IFloatBall {

    /**
     * Null until onFloatBallLogout runs; while it is null, a logout reported by the SDK is dropped
     * by the safe call in LoginCallback.onLogout.
     */
    private var logoutCallback: ICallback? = null

    override fun initApplication(application: Application) {

    }

    override fun attachBaseContext(application: Application, context: Context) {

    }

    override fun initialize(activity: Activity, isLandscape: Boolean, callback: ICallback) {
        // The caller's callback gets the Leidian SDK init outcome once it is done.
        LDSdkManager.getInstance().init(activity, InitCallback(callback))
    }
    override fun getChannelName() = "leidian"

    override fun getChannelVersion() = "1.0.0"

    override fun getAreaCodeList() = emptyList<Nothing>()

    /**
     * Passing this lets LoginCallback read logoutCallback when a logout happens, so a callback
     * registered after login still receives it.
     */
    override fun login(activity: Activity, callback: ICallback) {
        LDSdkManager.getInstance().showLoginView(
            activity,
            LoginCallback(
                callback,
                this
            )
        )
    }

    override fun logout(activity: Activity, callback: ICallback) {
        LDSdkManager.getInstance().logout(activity, LogoutCallback(callback))
    }

    override fun bindPhoneReq(context: Context, info: MemberPhoneInfo, callback: ICallback) {

    }

    override fun phoneCaptchaReq(
        context: Context,
        areaCode: String,
        phoneNum: String,
        callback: ICallback
    ) {

    }

    override fun bindEmailReq(context: Context, info: MemberEmailInfo, callback: ICallback) {

    }

    override fun emailCaptchaReq(context: Context, email: String, callback: ICallback) {

    }

    override fun openNaverCommunity(activity: Activity, callback: ICallback) {
        // Always reports failure code -1 without calling the SDK.
        callback.onResult(-1,"雷电渠道暂不支持打开Naver社区")
    }

    override fun openMemberCenter(activity: Activity) {

    }

    override fun openExitView(activity: Activity, callback: ICallback) {

    }

    override fun hasExitView(activity: Activity) = false

    override fun startAntiAddiction(activity: Activity) {

    }

    override fun shareToSocialApp(activity: Activity, shareContent: ShareContent, callback: ICallback) {
        TODO("Not yet implemented")
    }

    override fun onResume(activity: Activity) {
        LDSdkManager.getInstance().onResume(activity)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {

    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {

    }

    override fun onDestroy(activity: Activity) {
        // Releases the SDK when the activity is destroyed, so initialize must run again before
        // further SDK calls.
        LDSdkManager.getInstance().unInit(activity)
    }

    override fun onStop(activity: Activity) {

    }

    override fun onPause(activity: Activity) {
        LDSdkManager.getInstance().onPause(activity)
    }

    override fun onStart(activity: Activity) {

    }

    override fun onRestart(activity: Activity) {

    }
    /**
     * Converts the three payment outcomes to codes: only onSuccess reports 0, while error and
     * cancel both report -1.
     */
    private class ChargeCallback(private val callback: ICallback) : LDPayCallback {
        override fun onError(e: LDException?) {
            // True only for LDNotLoginException; when e is null, the flag is false and the message
            // part reads "null".
            val isLoginOrTimeOut: Boolean = e is LDNotLoginException
            callback.onResult(-1, "雷电支付失败，isLoginOrTimeOut: $isLoginOrTimeOut, msg: ${e?.message}")
        }

        override fun onSuccess(paySuccessTip: String?, payContent: String?) {
            // Only payContent is forwarded, with null becoming an empty string; paySuccessTip is
            // ignored.
            callback.onResult(0, payContent ?: "")
        }

        override fun onCancel() {
            callback.onResult(-1, "雷电支付取消")
        }
    }

    override fun showFloatBall(activity: Activity) {

    }

    override fun hideFloatBall(activity: Activity) {

    }

    override fun charge(
        activity: Activity,
        chargeInfo: SdkChargeInfo,
        callback: ICallback
    ) {
        // Uses the currency from ParamsUtils, and "USD" when that is null or empty.
        var currency = ParamsUtils.getLDPayEncy(activity)
        if(currency.isNullOrEmpty()){
            currency = "USD"
        }
        val gamePayInfo = LdGamePayInfo()
        // The role id, not an account id, is sent as the CP user id.
        gamePayInfo.cpUserId = chargeInfo.roleId
        gamePayInfo.cpOrderId = chargeInfo.orderId
        gamePayInfo.tradeName = chargeInfo.productName
        gamePayInfo.productId = chargeInfo.productId
        gamePayInfo.currencyType = currency
        gamePayInfo.commodityPrice = chargeInfo.amount
        // The result arrives later through ChargeCallback, not from this call.
        LDSdkManager.getInstance().showChargeView(activity, gamePayInfo, ChargeCallback(callback))
    }

    /**
     * Role creation and role launch both send the same enterGame report.
     */
    override fun roleCreate(activity: Activity, roleInfo: SdkRoleInfo) {
        enterGameWithRole(activity, roleInfo)
    }

    override fun roleLauncher(activity: Activity, roleInfo: SdkRoleInfo) {
        enterGameWithRole(activity, roleInfo)
    }

    override fun roleUpgrade(activity: Activity, roleInfo: SdkRoleInfo) {

    }

    /**
     * Copies the role into a GameRoleInfo and reports it to the SDK; roleType is filled from
     * roleChange.
     */
    fun enterGameWithRole(activity: Activity, roleInfo: SdkRoleInfo) {
        val gameRoleInfo = GameRoleInfo()
        gameRoleInfo.serverId = roleInfo.serverId
        gameRoleInfo.serverName = roleInfo.serverName
        gameRoleInfo.roleId = roleInfo.roleId
        gameRoleInfo.roleName = roleInfo.roleName
        gameRoleInfo.roleType = roleInfo.roleChange
        gameRoleInfo.level = roleInfo.roleLevel
        gameRoleInfo.money = roleInfo.roleGold
        gameRoleInfo.partyName = roleInfo.partyName
        // A VIP level of "3" becomes 3, while "" or "v3" becomes 0.
        gameRoleInfo.vipLevel = roleInfo.vipLevel.toIntOrNull() ?: 0
        // Power values too long for an Int are capped
        if(roleInfo.rolePower.length > 9) {
            gameRoleInfo.powerNum = 999999999
        } else {
            // Nine or fewer characters are parsed as is; a non-numeric or empty power string
            // counts as 0.
            gameRoleInfo.powerNum = roleInfo.rolePower.toIntOrNull() ?: 0
        }
        // The enter-game result is discarded by EnterGameCallback.
        LDSdkManager.getInstance().enterGame(activity, gameRoleInfo, EnterGameCallback())
    }

    private class LogoutCallback(private val callback: ICallback) : LDCallback {
        fun onLogoutResult(result: Boolean?, e: LDException?) {
            // Reports 0 only when result is exactly true, so false and null both give -1; the
            // message is the exception message, or empty.
            callback.onResult(if (result == true) 0 else -1, e?.message ?: "")
        }

        override fun done(result: Any?, e: LDException?) {
            // A non-null result that is not a Boolean would throw ClassCastException here.
            onLogoutResult(result as Boolean?, e)
        }
    }

    class InitCallback(private val callback: ICallback) : LDCallback {
        fun logInitResult(initResult: Boolean?, e: LDException?) {
            // Logs the result joined onto the tag, for example "initLeidianSDKtrue".
            Logger.e("initLeidianSDK$initResult")
            callback.onResult(if (initResult == true) 0 else -1, e?.message ?: "")
        }

        override fun done(result: Any?, e: LDException?) {
            // Same cast rule as the other callbacks.
            logInitResult(result as Boolean?, e)
        }
    }

    /**
     * Satisfies the LDCallback contract for enterGame but takes no action on the outcome.
     */
    private class EnterGameCallback : LDCallback {
        fun onEnterGameResult(enterGameSuccess: Boolean?, e: LDException?) {

        }

        override fun done(result: Any?, e: LDException?) {
            onEnterGameResult(result as Boolean?, e)
        }
    }

    /**
     * Routes login success and errors to the login caller, but routes SDK-initiated logouts to the
     * channel's stored logout callback.
     */
    class LoginCallback(
        private val callback: ICallback,
        private val channel: LeidianChannel
    ) : LDLoginCallback {
        override fun onSuccess(userId: String?, token: String?) {
            val jsonObject = JSONObject()
            // With org.json, putting a null value leaves the key out, so a null userId or token is
            // absent from the JSON; "42" and "abc" give {"userId":"42","token":"abc"}.
            jsonObject.put("userId", userId)
            jsonObject.put("token", token)
            callback.onResult(0, jsonObject.toString())
        }

        override fun onLogout() {
            // Reports 0 to the registered logout callback, not to the login callback.
            channel.logoutCallback?.onResult(0,"渠道登出")

        }

        override fun onError(msg: String?) {
            // Logs the raw message, then reports -1 with null turned into an empty string.
            Logger.i(msg)
            callback.onResult(-1, msg ?: "")
        }
    }

    override fun onFloatBallLogout(callback: ICallback) {
        // Each call replaces any earlier registration, so only the latest callback hears logouts.
        logoutCallback = callback
    }

    override fun share2Fb(activity: Activity, shareFbInfo: ShareFbInfo, callback: ICallback) {
        // Hands sharing to EYuanGameSdk's own share2Fb instead of the Leidian SDK.
        EYuanGameSdk.getInstance().share2Fb(activity,shareFbInfo,callback)
    }
}
