/*
 * Forwards each game-side SDK call to one channel implementation, which is chosen by channel id.
 * SdkGenerator builds that implementation lazily on first use, and the proxy keeps it for its
 * whole lifetime. When the id is unknown the implementation is null, and every method then does
 * nothing or returns a default. Calls that belong to optional capabilities first check whether the
 * implementation also implements that interface, and are silently dropped otherwise.
 */
package cn.evmevex.eyuancomm.impl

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
import cn.evmevex.eyuancomm.comm.internal.feature.IConfig
import cn.evmevex.eyuancomm.comm.internal.feature.IFeature
import cn.evmevex.eyuancomm.comm.internal.feature.IFloatBall
import cn.evmevex.eyuancomm.comm.internal.feature.ILifeCycle
import cn.evmevex.eyuancomm.comm.internal.feature.IRoleData
import java.io.UnsupportedEncodingException

/**
 * 简述： 渠道代理类
 */
class ImplSdkProxy(channelId: String) {

    /**
     * Kotlin's default lazy is synchronized, so the factory runs only once even if several threads
     * make the first call. A null result is cached too, so an unknown id is not looked up again.
     * Because this is a delegated property, the compiler cannot smart-cast it after an is check,
     * which is why the methods below repeat each check with an explicit as cast.
     */
    private val mImpl: IFeature? by lazy {
        SdkGenerator.getSdkInstance(channelId)
    }

    /**
     * Only implementations that also implement IApplication receive this call. If this is the
     * first access to mImpl, the channel object is created here.
     */
    fun attachBaseContext(application: Application, context: Context) {
        if (mImpl is IApplication) {
            (mImpl as IApplication).attachBaseContext(application, context)
        }
    }

    fun initApplication(application: Application) {
        if (mImpl is IApplication) {
            (mImpl as IApplication).initApplication(application)
        }
    }

    /**
     * Lifecycle callbacks are forwarded only when the implementation is an ILifeCycle. For any
     * other implementation they are no-ops.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (mImpl is ILifeCycle) {
            (mImpl as ILifeCycle).onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        if (mImpl is ILifeCycle) {
            (mImpl as ILifeCycle).onNewIntent(activity, intent)
        }
    }

    fun onStart(activity: Activity) {
        if (mImpl is ILifeCycle) {
            (mImpl as ILifeCycle).onStart(activity)
        }
    }

    fun onResume(activity: Activity) {
        if (mImpl is ILifeCycle) {
            (mImpl as ILifeCycle).onResume(activity)
        }
    }

    fun onRestart(activity: Activity) {
        if (mImpl is ILifeCycle) {
            (mImpl as ILifeCycle).onRestart(activity)
        }
    }

    fun onPause(activity: Activity) {
        if (mImpl is ILifeCycle) {
            (mImpl as ILifeCycle).onPause(activity)
        }
    }

    fun onDestroy(activity: Activity) {
        // Unlike the other lifecycle callbacks, onDestroy belongs to IFeature itself, so it
        // reaches every non-null implementation without an ILifeCycle check.
        mImpl?.onDestroy(activity)

    }

    fun onStop(activity: Activity) {
        if (mImpl is ILifeCycle) {
            (mImpl as ILifeCycle).onStop(activity)
        }
    }

    fun getChannelName(): String {
        // Returns an empty string when no channel matched the id. getChannelVersion below follows
        // the same rule.
        return mImpl?.getChannelName() ?: ""
    }

    fun getChannelVersion(): String {
        return mImpl?.getChannelVersion() ?: ""
    }

    /**
     * Only IConfig implementations receive the config. For any other channel, or for no channel,
     * the callback is never called.
     */
    fun installConfig(activity: Activity, config: String, callback: ICallback) {
        if (mImpl is IConfig) {
            (mImpl as IConfig).installConfig(activity, config, callback)
        }
    }

    fun emailCaptchaReq(context: Context, email: String, callback: ICallback) {
        mImpl?.emailCaptchaReq(context, email, callback)
    }

    /**
     * The return type is List<*>, so the empty String list fallback fits whatever element type the
     * channel returns.
     */
    fun getAreaCodeList(): List<*> = mImpl?.getAreaCodeList() ?: emptyList<String>()

    fun bindPhoneReq(context: Context, info: MemberPhoneInfo, callback: ICallback) {
        mImpl?.bindPhoneReq(context, info, callback)
    }

    fun bindEmailReq(context: Context, info: MemberEmailInfo, callback: ICallback) {
        mImpl?.bindEmailReq(context, info, callback)
    }

    fun phoneCaptchaReq(context: Context, areaCode: String, phoneNum: String, callback: ICallback) {
        mImpl?.phoneCaptchaReq(context, areaCode, phoneNum, callback)
    }

    fun initFailed(context: Context) {
        mImpl?.initFailed(context)
    }

    fun initialize(activity: Activity, isLandscape: Boolean, callback: ICallback) {
        // With no channel, initialize does nothing and the callback is never called. The same
        // holds for login, logout, charge and the other callback-taking calls forwarded with ?.
        mImpl?.initialize(activity, isLandscape, callback)
    }

    /**
     * The callback is handed to IFloatBall.onFloatBallLogout. Channels without float-ball support
     * never receive it.
     */
    fun setOnFloatBallLogout(callback: ICallback) {
        if (mImpl is IFloatBall) {
            (mImpl as IFloatBall).onFloatBallLogout(callback)
        }
    }

    fun charge(activity: Activity, chargeInfo: SdkChargeInfo, callback: ICallback) {
        mImpl?.charge(activity, chargeInfo, callback)
    }



    /**
     * 打开防沉迷
     */
    fun startAntiAddiction(activity: Activity){
        mImpl?.startAntiAddiction(activity)
    }

    fun login(activity: Activity, callback: ICallback) {
        mImpl?.login(activity, callback)
    }

    fun logout(activity: Activity, callback: ICallback) {
        mImpl?.logout(activity, callback)
    }

    fun showFloatBall(activity: Activity) {
        if (mImpl is IFloatBall) {
            (mImpl as IFloatBall).showFloatBall(activity)
        }
    }

    fun hideFloatBall(activity: Activity) {
        if (mImpl is IFloatBall) {
            (mImpl as IFloatBall).hideFloatBall(activity)
        }
    }

    fun openCustomerService(activity: Activity, callback: ICallback){
        mImpl?.openCustomerService(activity,callback)
    }

    fun openNaverCommunity(activity: Activity, callback: ICallback){
        mImpl?.openNaverCommunity(activity,callback)
    }


    fun openExitView(activity: Activity, callback: ICallback){
        mImpl?.openExitView(activity,callback)
    }

    fun hasExitView(activity: Activity): Boolean {
        // Returns false when no channel matched the id.
        return mImpl?.hasExitView(activity) ?: false
    }

    fun roleCreate(activity: Activity,roleInfo: SdkRoleInfo){
        if (mImpl is IRoleData) {
            (mImpl as IRoleData).roleCreate(activity,roleInfo)
        }
    }

    fun roleLauncher(activity: Activity,roleInfo: SdkRoleInfo){
        if (mImpl is IRoleData) {
            (mImpl as IRoleData).roleLauncher(activity,roleInfo)
        }
    }

    fun roleLevelUp(activity: Activity,roleInfo: SdkRoleInfo){
        // Forwarded to IRoleData.roleUpgrade, so the name here differs from the name on the
        // interface.
        if (mImpl is IRoleData) {
            (mImpl as IRoleData).roleUpgrade(activity,roleInfo)
        }
    }

    fun openMemberCenter(activity: Activity){
        mImpl?.openMemberCenter(activity)
    }

    fun openQuestionnaire(context: Context, url: String, callback: ICallback){
        mImpl?.openQuestionnaire(context,url,callback)
    }

    fun share2Fb(activity: Activity,shareFbInfo: ShareFbInfo,callback: ICallback){
        mImpl?.share2Fb(activity,shareFbInfo,callback)
    }

    /**
     * The annotation makes the exception a checked exception for Java callers. This method only
     * passes on whatever the channel's shareToSocialApp throws, and with no channel it does
     * nothing.
     */
    @Throws(UnsupportedEncodingException::class)
    fun shareToSocialApp(activity: Activity, shareContent: ShareContent,callback: ICallback){
        mImpl?.shareToSocialApp(activity, shareContent,callback)
    }

}
