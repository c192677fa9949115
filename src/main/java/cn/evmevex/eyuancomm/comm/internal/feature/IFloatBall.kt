/*
 * Shows or hides a channel's floating ball on an activity, and takes a callback for the ball's
 * logout.
 */
package cn.evmevex.eyuancomm.comm.internal.feature

import android.app.Activity
import cn.evmevex.eyuancomm.comm.internal.ICallback

/**
 * 悬浮球.
 */
interface IFloatBall {
    fun showFloatBall(activity: Activity)

    fun hideFloatBall(activity: Activity)

    fun onFloatBallLogout(callback: ICallback)
}
