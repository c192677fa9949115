/*
 * Forwards the SDK's lifecycle, account, payment and custom-event callbacks to Facebook's App
 * Events logger. onInitialize must run first, because it creates the logger and sets the flag that
 * the reporting methods check before they log anything. Login, register and charge also require a
 * non-empty user id from SdkLoginInfo. One-time events are deduplicated through boolean flags in
 * MMKVManager's eventKV, so they stay deduplicated across restarts: first open, first purchase and
 * each accumulated-recharge tier.
 */
package cn.evmevex.eyuancomm.comm.trace.channel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.SdkEvent
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.internal.ITrace
import cn.evmevex.eyuancomm.comm.trace.TraceManager
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.MMKVManager

import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger

import java.math.BigDecimal
import java.util.Currency

class FacebookTrace : ITrace {

    /**
     * Set only at the end of onInitialize, after fbLogger is assigned, so a true value means the
     * lateinit logger can be read.
     */
    private var initialized = false
    /**
     * Reading this before onInitialize throws UninitializedPropertyAccessException, which is why
     * every logging path checks initialized first.
     */
    private lateinit var fbLogger: AppEventsLogger
    /**
     * Prefix for the tier flags in eventKV, so Facebook's tier flags stay apart from Firebase's
     * "firebase_" ones.
     */
    private val eventPrefix = "fb_"

    override fun onInitialize(application: Application) {
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        fbLogger = AppEventsLogger.newLogger(application)
        // An absent key reads as false, so first_open is logged only until the flag below has been
        // written.
        if (!MMKVManager.getInstance().eventKV.decodeBool("facebook_activities")) {
            Logger.d("facebook log open app success")
            fbLogger.logEvent("first_open")
            MMKVManager.getInstance().eventKV.encode("facebook_activities", true)
        }
        initialized = true
    }

    override fun onCreate(activity: Activity) {
        if (!initialized) {
            Logger.e("facebook log failed , component initialize failed")
            return
        }
        // Runs on every onCreate call, using the activity's Application instead of the activity
        // itself.
        AppEventsLogger.activateApp(activity.application)
    }

    override fun onLogin(context: Context) {
        if (!initialized) {
            Logger.e("facebook log failed , component initialize failed")
            return
        }
        val userId = SdkLoginInfo.instance.userId
        // isEmpty is true for both null and "", so neither value lets the login event through.
        if (TextUtils.isEmpty(userId)) {
            Logger.e("facebook log failed , user is null")
            return
        }
        fbLogger.logEvent("login_success_account")
        Logger.d("facebook log account login success")
    }

    override fun onRegister(context: Context) {
        if (!initialized) {
            Logger.e("facebook log failed , component initialize failed")
            return
        }
        val userId = SdkLoginInfo.instance.userId
        if (TextUtils.isEmpty(userId)) {
            Logger.e("facebook log failed , user is null")
            return
        }
        fbLogger.logEvent("fb_mobile_complete_registration")
        Logger.d("facebook log sign up success")
    }

    override fun onRoleCreate(context: Context) {
    }

    override fun onPause(activity: Activity) {
    }

    override fun onResume(activity: Activity) {
    }

    override fun onCharge(context: Context, chargeInfo: SdkChargeInfo) {
        if (!initialized) {
            Logger.e("facebook log failed , component initialize failed")
            return
        }
        val userId = SdkLoginInfo.instance.userId
        if (TextUtils.isEmpty(userId)) {
            Logger.e("facebook log failed , user is null")
            return
        }
        val bundle = Bundle()
        // The amount is divided by 100.0 before reporting, so an amount of 499 is sent as the
        // double 4.99.
        bundle.putDouble("price", chargeInfo.amount / 100.0)
        bundle.putString("order", chargeInfo.orderId)

        //首充去重
        val firstCharge = MMKVManager.getInstance().eventKV.decodeBool("facebook_first_purchase")
        // The flag is written only after first_purchase is logged; later charges skip this block
        // but still reach logPurchase.
        if (!firstCharge) {
            fbLogger.logEvent("first_purchase", bundle)
            Logger.d("facebook log first charge success")
            MMKVManager.getInstance().eventKV.encode("facebook_first_purchase", true)
        }
        // The currency is fixed to USD whatever the charge was, and the value is the same
        // division: 499 becomes 4.99.
        fbLogger.logPurchase(BigDecimal.valueOf(chargeInfo.amount / 100.0), Currency.getInstance("USD"), bundle)
        Logger.d("facebook log charge success")
    }

    override fun onAccumulatedRecharge(context: Context, rechargeAmount: Int) {
        // Unlike the other methods, the config is checked before the initialized flag.
        val traceConfig = TraceManager.getInstance().config
        if (traceConfig == null) {
            Logger.e("facebook log failed , No configuration file")
            return
        }
        if (!initialized) {
            Logger.e("facebook log failed , component initialize failed")
            return
        }
        // Each key must have an integer as its third underscore-separated part; for a key like
        // a_b_50 the threshold is 50.
        for (key in traceConfig.keys()) {
            //获取充值金额
            val parts = key.split("_")
            val threshold = parts[2].toInt()
            //查询这个档位是否已经打点，没有打点则打点
            val eventKey = eventPrefix + key
            // With tiers 50 and 100 and rechargeAmount 120, both tiers are logged once; a later
            // call with 150 logs neither again.
            if (rechargeAmount >= threshold) {
                if (!MMKVManager.getInstance().eventKV.decodeBool(eventKey)) {
                    // The config key itself is sent as the event name, with no parameters.
                    fbLogger.logEvent(key)
                    MMKVManager.getInstance().eventKV.encode(eventKey, true)
                }
            }
        }
    }

    override fun onSdkEvent(context: Context, sdkEvent: SdkEvent) {
        if (!initialized) {
            Logger.e("facebook log failed , component initialize failed")
            return
        }
        fbLogger.logEvent(sdkEvent.eventName)
        Logger.d("facebook log sdk event ${sdkEvent.eventName} success")
    }

    override fun onExtEvent(context: Context, sdkEvent: SdkEvent) {
        if (!initialized) {
            Logger.e("facebook log failed , component initialize failed")
            return
        }
        var eventName = sdkEvent.eventName
        if (sdkEvent.standard) {
            // For standard events, the name comes from fbAliasName, and each of the ten listed
            // aliases maps to itself; non-standard events keep eventName.
            eventName = when (sdkEvent.fbAliasName) {
                "fb_mobile_level_achieved" -> "fb_mobile_level_achieved"
                "fb_mobile_achievement_unlocked" -> "fb_mobile_achievement_unlocked"
                "fb_mobile_rate" -> "fb_mobile_rate"
                "fb_mobile_add_payment_info" -> "fb_mobile_add_payment_info"
                "fb_mobile_search" -> "fb_mobile_search"
                "fb_mobile_add_to_cart" -> "fb_mobile_add_to_cart"
                "fb_mobile_initiated_checkout" -> "fb_mobile_initiated_checkout"
                "fb_mobile_add_to_wishlist" -> "fb_mobile_add_to_wishlist"
                "fb_mobile_tutorial_completion" -> "fb_mobile_tutorial_completion"
                "fb_mobile_spent_credits" -> "fb_mobile_spent_credits"
                else -> ""
            }
        }
        fbLogger.logEvent(eventName)
        // The log line prints the original eventName, not the mapped name.
        Logger.d("facebook log ext event ${sdkEvent.eventName} success")
    }
}
