/*
 * Singleton that starts and binds FloatCenterService and forwards show, hide and release calls to
 * it. init stores the activity, orientation and callback, then starts and binds the service
 * through the application context. Once the connection is made, it passes those stored values to
 * the service. Until then service is null and attach only logs an error. release stops and unbinds
 * the service, then clears every stored reference so that a later init starts fresh.
 */
package cn.evmevex.eyuancomm.impl.channel.huawei.floatview

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils

import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.utils.Logger

import kotlin.LazyThreadSafetyMode

/** 悬浮球服务管理类 */
class FloatCenterServiceManager private constructor() {
    private var service: FloatCenterService? = null
    private var activity: Activity? = null
    private var serviceIntent: Intent? = null
    private var callback: FloatBall.FloatBallCallback? = null
    /**
     * Set when binding is requested, not when the connection is made, so release can unbind a
     * connection that is still pending.
     */
    private var bound: Boolean = false
    private var landscape = false

    fun attach() {
        if (service == null) {
            Logger.e("浮标服务未初始化或发生异常")
            return
        }
        service?.attach()

        // The ball is shown only when the login info has a non-empty user id; otherwise it is
        // hidden.
        if (!TextUtils.isEmpty(SdkLoginInfo.instance.userId)) {
            service?.attach()
        } else {
            detach()
        }
    }

    fun detach() {
        service?.detach()
    }

    fun init(activity: Activity, isLandscape: Boolean, callback: FloatBall.FloatBallCallback) {
        this.activity = activity
        this.landscape = isLandscape
        this.callback = callback
        // A second init while a service is held only replaces the stored activity, orientation and
        // callback; the service keeps the values it received at connection time.
        if (service == null) {
            val serviceIntent = Intent(activity.applicationContext, FloatCenterService::class.java)
            this.serviceIntent = serviceIntent
            activity.applicationContext.startService(serviceIntent)
            activity.applicationContext.bindService(
                serviceIntent,
                serviceConnection,
                Context.BIND_AUTO_CREATE
            )
            bound = true
        }
    }

    fun release() {
        if (service != null) {
            service!!.release()
        }
        // Unbound even if the service never connected; the next init binds again.
        if (bound) {
            activity?.applicationContext?.unbindService(serviceConnection)
            activity?.applicationContext?.stopService(serviceIntent)
            bound = false
        }
        service = null
        serviceIntent = null
        activity = null
        callback = null
    }

    private val serviceConnection = object : ServiceConnection {
        // init stores activity and callback before it binds, so they are non-null here unless
        // release has come first: that unbound connection is not used.
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            if (!bound) return
            service =
                (iBinder as FloatCenterService.FloatCenterServiceBinder).service
            if (service != null) {
                service?.initService(
                    activity!!,
                    landscape,
                    callback!!
                )
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {}
    }

    companion object {
        /**
         * A synchronized lazy creates exactly one instance on first access, even when several
         * threads reach it at once.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { FloatCenterServiceManager() }
    }
}
