/*
 * Forwards an activity's lifecycle events to a channel, from start to stop, plus activity results
 * and new intents, both of which may carry a null Intent.
 */
package cn.evmevex.eyuancomm.comm.internal.feature

import android.app.Activity
import android.content.Intent

/**
 * 渠道的 Activity 生命周期回调.
 */
interface ILifeCycle {
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

    fun onNewIntent(activity: Activity, intent: Intent?)

    fun onStart(activity: Activity)

    fun onResume(activity: Activity)

    fun onRestart(activity: Activity)

    fun onPause(activity: Activity)

    fun onStop(activity: Activity)
}
