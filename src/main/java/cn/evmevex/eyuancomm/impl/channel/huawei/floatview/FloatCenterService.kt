/*
 * Keeps the floating ball for one activity inside a bound service. A local binder hands clients
 * this service instance directly. initService must store the activity, orientation and callback
 * before attach can do anything. attach builds the ball once and reuses it for later attach,
 * detach and release calls.
 */
package cn.evmevex.eyuancomm.impl.channel.huawei.floatview

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/** 悬浮球中心服务 */
class FloatCenterService : Service() {
    inner class FloatCenterServiceBinder : Binder() {
        val service: FloatCenterService = this@FloatCenterService
    }

    private var activity: Activity? = null
    private var landscape = false
    private lateinit var callback: FloatBall.FloatBallCallback
    private var floatBall: FloatBall? = null

    fun attach() {
        // initService sets activity and callback together, so a non-null activity also means the
        // lateinit callback has been initialized.
        if (activity != null) {
            if (floatBall == null) {
                floatBall = FloatBall(this.activity!!, this.landscape, this.callback)
            }
            floatBall?.attach()
        }
    }

    fun detach() {
        floatBall?.detach()
    }

    fun initService(activity: Activity, isLandscape: Boolean, callback: FloatBall.FloatBallCallback) {
        this.activity = activity
        this.landscape = isLandscape
        this.callback = callback
    }

    override fun onBind(intent: Intent): IBinder {
        return FloatCenterServiceBinder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    fun release() {
        floatBall?.release()
    }
}
