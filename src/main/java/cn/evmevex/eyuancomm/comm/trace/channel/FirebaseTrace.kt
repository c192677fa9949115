/*
 * Sends the SDK's account, payment and custom events to Firebase Analytics. onInitialize also
 * requests the Analytics app instance id asynchronously and stores it for later use. The
 * initialized flag gates every reporting method, and login, register and charge also need a
 * non-empty user id. Deduplicated events keep their flags in MMKVManager's eventKV under
 * "firebase_" keys, separate from the Facebook channel's keys. These events are the first open,
 * the first purchase and each recharge tier.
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
import cn.evmevex.eyuancomm.comm.impl.CommSdkDrive
import cn.evmevex.eyuancomm.comm.internal.ITrace
import cn.evmevex.eyuancomm.comm.trace.TraceManager
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.MMKVManager

import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class FirebaseTrace : ITrace {

    private var initialized = false
    /**
     * Prefix for the tier flags, so these dedupe separately from the Facebook channel's "fb_"
     * flags.
     */
    private val eventPrefix = "firebase_"

    override fun onInitialize(application: Application) {
        // The listener runs whenever the Task completes, possibly after onInitialize has returned;
        // initialized is set without waiting for it.
        Firebase.analytics.appInstanceId.addOnCompleteListener(::saveFirebaseId)
        if (!MMKVManager.getInstance().eventKV.decodeBool("firebase_activities")) {
            Firebase.analytics.logEvent("app_first_open", null)
            Logger.d("firebase log open app success")
            MMKVManager.getInstance().eventKV.encode("firebase_activities", true)
        }
        initialized = true
    }

    private fun saveFirebaseId(task: Task<String?>) {
        // result is read only on success, because reading the result of a failed Task throws.
        val instanceId = if (task.isSuccessful) task.result else null
        // A failed task or a null result stores nothing. A non-null id goes to both deviceKV and
        // the common params.
        if (instanceId != null) {
            MMKVManager.getInstance().deviceKV.encode("firebase_id", instanceId)
            CommSdkDrive.getInstance().setCommParam("firebase_id", instanceId)
        }
    }

    override fun onLogin(context: Context) {
        if (!initialized) {
            Logger.e("firebase log failed , component initialize failed")
            return
        }
        val userId = SdkLoginInfo.instance.userId
        if (TextUtils.isEmpty(userId)) {
            Logger.e("firebase log failed , user is null")
            return
        }
        Firebase.analytics.logEvent("login_success_account", null)
        Logger.d("firebase log account login success")
    }

    override fun onRegister(context: Context) {
        if (!initialized) {
            Logger.e("firebase log failed , component initialize failed")
            return
        }
        val userId = SdkLoginInfo.instance.userId
        if (TextUtils.isEmpty(userId)) {
            Logger.e("firebase log failed , user is null")
            return
        }
        // Uses the custom name "registration", where the Facebook channel sends its own standard
        // registration name.
        Firebase.analytics.logEvent("registration", null)
        Logger.d("firebase log sign up success")
    }

    /**
     * Activity lifecycle and role creation are not reported to this channel.
     */
    override fun onCreate(activity: Activity) {
    }

    override fun onPause(activity: Activity) {
    }

    override fun onResume(activity: Activity) {
    }

    override fun onRoleCreate(context: Context) {
    }

    override fun onCharge(context: Context, chargeInfo: SdkChargeInfo) {
        if (!initialized) {
            Logger.e("firebase log failed , component initialize failed")
            return
        }
        val userId = SdkLoginInfo.instance.userId
        if (TextUtils.isEmpty(userId)) {
            Logger.e("firebase log failed , user is null")
            return
        }
        //首充去重
        if (!MMKVManager.getInstance().eventKV.decodeBool("firebase_first_purchase")) {
            val firstBundle = Bundle()
            // Price is sent as a string of the divided amount: 499 gives "4.99", and 500 gives
            // "5.0".
            firstBundle.putString("price", (chargeInfo.amount / 100.0).toString())
            firstBundle.putString("order_id", chargeInfo.orderId)
            Firebase.analytics.logEvent("first_purchase", firstBundle)
            Logger.d("firebase log first charge success")
            MMKVManager.getInstance().eventKV.encode("firebase_first_purchase", true)
        }

        // A fresh bundle is built, and purchase is logged on every charge, including the first
        // one.
        val bundle = Bundle()
        bundle.putString("price", (chargeInfo.amount / 100.0).toString())
        bundle.putString("order_id", chargeInfo.orderId)
        Firebase.analytics.logEvent("purchase", bundle)
        Logger.d("firebase log charge success")
    }

    override fun onAccumulatedRecharge(context: Context, rechargeAmount: Int) {
        val traceConfig = TraceManager.getInstance().config
        if (traceConfig == null) {
            Logger.e("firebase log failed , No configuration file")
            return
        }
        if (!initialized) {
            Logger.e("firebase log failed , component initialize failed")
            return
        }
        // Any exception in the loop, such as a key without an integer third part, stops the
        // remaining keys. Tiers already flagged stay flagged.
        try {
            for (key in traceConfig.keys()) {
                //获取充值金额
                val parts = key.split("_")
                val threshold = parts[2].toInt()
                //查询这个档位是否已经打点，没有打点则打点
                val eventKey = eventPrefix + key
                if (rechargeAmount >= threshold) {
                    if (!MMKVManager.getInstance().eventKV.decodeBool(eventKey)) {
                        Firebase.analytics.logEvent(key, null)
                        MMKVManager.getInstance().eventKV.encode(eventKey, true)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e("firebase log failed , No configuration file")
            return
        }
    }

    override fun onSdkEvent(context: Context, sdkEvent: SdkEvent) {
        if (!initialized) {
            Logger.e("firebase log failed , component initialize failed")
            return
        }
        Firebase.analytics.logEvent(sdkEvent.eventName, null)
        Logger.d("firebase log sdk event ${sdkEvent.eventName} success")
    }

    override fun onExtEvent(context: Context, sdkEvent: SdkEvent) {
        if (!initialized) {
            Logger.e("firebase log failed , component initialize failed")
            return
        }
        // Unlike the Facebook channel, no alias mapping is applied; eventName is logged as given.
        Firebase.analytics.logEvent(sdkEvent.eventName, null)
        Logger.d("firebase log ext event ${sdkEvent.eventName} success")
    }

}
