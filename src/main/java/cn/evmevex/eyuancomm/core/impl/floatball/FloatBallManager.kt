/*
 * Keeps one process-wide handle on a FloatCenterService that it starts and binds through the
 * activity's application context, and turns login and config state into attach or detach calls on
 * it. startFloatBall must come first: it stores the activity and starts and binds the service, and
 * the connection callback later fetches the instance from the LocalBinder and calls initService
 * with that activity. updateVisibility needs the connected instance and otherwise only logs.
 * destroy releases, unbinds and stops the service, then clears the activity, intent and service
 * fields that these calls share.
 */
package cn.evmevex.eyuancomm.core.impl.floatball

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.core.EYuanGameSdk

class FloatBallManager private constructor() {
    private inner class ServiceConnectionImpl : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast expects the binder to be FloatCenterService.LocalBinder; any other binder,
            // or a null one, makes it throw here.
            this@FloatBallManager.service  = (service as FloatCenterService.LocalBinder).getService()
            // A sdkUiCode of "2" passes the "_magic" suffix to initService; any other value, or a
            // missing initBean, passes an empty string.
            if ("2" == EYuanGameSdk.initBean?.sdkUiCode) {
                // Relies on startFloatBall having stored the activity before the bind, and the !!
                // throws if it is null when the connection arrives.
                this@FloatBallManager.service?.initService(this@FloatBallManager.activity!!,
                    "_magic")
            } else {
                this@FloatBallManager.service?.initService(this@FloatBallManager.activity!!, "")
            }
        }

        /**
         * The stored service is not cleared on an unexpected disconnect; only destroy resets it to
         * null.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }
    fun detachService() {
        service?.detach()
    }

    fun destroy() {
        // Runs when a connected instance exists or a start was issued, so a destroy before the
        // connection arrives still unbinds and stops.
        if (null != service || serviceStarted) {
            service?.release()
            // Unbinds and stops only when this manager did the start and bind, also while the
            // connection is still to come (an unbound connection is not delivered).
            if (serviceStarted) {
                activity?.applicationContext?.unbindService(connection)
                activity?.applicationContext?.stopService(serviceIntent)
            }
        }
        service = null
        serviceIntent = null
        activity = null
    }

    fun updateVisibility() {
        // Hit when the connection has not been delivered yet or destroy already ran.
        if (null == service) {
            Logger.e("浮标服务未初始化或发生异常")
            return
        }

        // The float ball is only shown for a logged-in user when the float config enables it
        if (TextUtils.isEmpty(SdkLoginInfo.instance.userId) ||
            EYuanGameSdk.initBean?.floatCfg?.cfgS != 1 ){
            detachService()
            return
        }

        service?.attach()
    }

    fun startFloatBall(activity: Activity) {
        this.activity = activity
        // The service field is set only in onServiceConnected, so a second call before that
        // callback starts and binds again. Once the service is held, a call only replaces the
        // stored activity.
        if (null == service) {
            serviceIntent = Intent(activity.applicationContext, FloatCenterService::class.java)
            // Starting before binding keeps the service alive after unbinding, until the
            // stopService in destroy.
            activity.applicationContext.startService(serviceIntent)
            activity.applicationContext.bindService(
                serviceIntent!!,
                connection,
                Context.BIND_AUTO_CREATE
            )
            serviceStarted = true
        }
    }

    private var service: FloatCenterService? = null
    private var activity: Activity? = null
    private var serviceIntent: Intent? = null
    private var serviceStarted = false
    private val connection: ServiceConnection = ServiceConnectionImpl()

    companion object {

        // SYNCHRONIZED means concurrent first reads of instance still create exactly one manager.
        private val lazyInstance: Lazy<FloatBallManager> = lazy(
            LazyThreadSafetyMode.SYNCHRONIZED,
            initializer = ::createInstance
        )
        private fun createInstance() : FloatBallManager{
            return FloatBallManager()
        }

        val instance: FloatBallManager by lazyInstance
    }
}
