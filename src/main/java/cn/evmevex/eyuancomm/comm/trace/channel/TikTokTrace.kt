/*
 * Maps the SDK's callbacks onto TikTok Business SDK standard events. Unlike the other channels, no
 * initialized flag, user-id check or MMKV deduplication is used, so each call to a reporting
 * method tracks its event again. onInitialize configures and starts the SDK with automatic in-app
 * purchase tracking on, and onCharge, onAccumulatedRecharge and onSdkEvent report nothing.
 */
package cn.evmevex.eyuancomm.comm.trace.channel

import android.app.Activity
import android.app.Application
import android.content.Context

import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.SdkEvent
import cn.evmevex.eyuancomm.comm.internal.ITrace
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.ParamsUtils
import cn.evmevex.support.AppUtils
import cn.evmevex.support.hawkeye.LogUtils

import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.EventName

class TikTokTrace : ITrace {
    override fun onInitialize(application: Application) {
        val ttAppId = ParamsUtils.getTiktokAppId(application)
        // The app id passed here is the package name, and the TikTok app id comes from
        // ParamsUtils.
        val ttConfig = TikTokBusinessSdk.TTConfig(application).setAppId(AppUtils.getPackageName(application))
            .setTTAppId(ttAppId).enableAutoIapTrack()
        // Debug mode and INFO-level SDK logging are switched on only when LogUtils.DEBUG is true.
        if (LogUtils.DEBUG) {
            ttConfig.openDebugMode().setLogLevel(TikTokBusinessSdk.LogLevel.INFO)
        }
        // The config must be initialized before startTrack begins tracking.
        TikTokBusinessSdk.initializeSdk(ttConfig)
        TikTokBusinessSdk.startTrack()
    }

    override fun onExtEvent(context: Context, sdkEvent: SdkEvent) {
        // Only these six names produce a TikTok event; any other name tracks nothing, but the log
        // line below still reports success.
        when (sdkEvent.eventName) {
            "roleLevel10" -> TikTokBusinessSdk.trackTTEvent(EventName.ACHIEVE_LEVEL)
            "tutorialComplete" -> TikTokBusinessSdk.trackTTEvent(EventName.COMPLETE_TUTORIAL)
            "getMarried" -> TikTokBusinessSdk.trackTTEvent(EventName.UNLOCK_ACHIEVEMENT)
            "joinTheAlliance" -> TikTokBusinessSdk.trackTTEvent(EventName.JOIN_GROUP)
            "createGroup" -> TikTokBusinessSdk.trackTTEvent(EventName.CREATE_GROUP)
            "spendCredits" -> TikTokBusinessSdk.trackTTEvent(EventName.SPEND_CREDITS)

        }
        Logger.d("tiktok log ext event ${sdkEvent.eventName} success")
    }

    override fun onAccumulatedRecharge(context: Context, rechargeAmount: Int) {
    }

    override fun onCharge(context: Context, chargeInfo: SdkChargeInfo) {
    }

    override fun onRoleCreate(context: Context) {
        TikTokBusinessSdk.trackTTEvent(EventName.CREATE_ROLE)
    }

    override fun onSdkEvent(context: Context, sdkEvent: SdkEvent) {

    }

    override fun onLogin(context: Context) {
        TikTokBusinessSdk.trackTTEvent(EventName.LOGIN)
    }

    override fun onRegister(context: Context) {
        TikTokBusinessSdk.trackTTEvent(EventName.REGISTRATION)
    }

    override fun onPause(activity: Activity) {
    }

    override fun onResume(activity: Activity) {
    }

    override fun onCreate(activity: Activity) {
        // LAUNCH_APP is tracked on every onCreate call, not once per install.
        TikTokBusinessSdk.trackTTEvent(EventName.LAUNCH_APP)
    }
}
