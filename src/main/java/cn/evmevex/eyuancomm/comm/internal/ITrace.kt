/*
 * Contract for a third-party tracking channel. It covers app initialization, activity create,
 * pause and resume, login, registration, role creation, charges, a cumulative recharge amount as
 * an Int, and standard or extra events carried as SdkEvent.
 */
package cn.evmevex.eyuancomm.comm.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.SdkEvent

/**
 * 三方事件追踪渠道.
 */
interface ITrace {
    fun onInitialize(application: Application)

    fun onCreate(activity: Activity)

    fun onLogin(context: Context)

    fun onRegister(context: Context)

    fun onRoleCreate(context: Context)

    fun onPause(activity: Activity)

    fun onResume(activity: Activity)

    fun onCharge(context: Context, chargeInfo: SdkChargeInfo)

    fun onAccumulatedRecharge(context: Context, accumulated: Int)

    fun onSdkEvent(context: Context, sdkEvent: SdkEvent)

    fun onExtEvent(context: Context, sdkEvent: SdkEvent)
}
