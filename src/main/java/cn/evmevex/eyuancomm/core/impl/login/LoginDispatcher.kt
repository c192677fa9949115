/*
 * Routes a login request to one of two login screens. A sdkUiCode of "2" goes to
 * MagicLoginActivity; anything else, including a null initBean, goes to DefaultLoginActivity. The
 * activity, fromSwitch flag and callback are passed through unchanged.
 */
package cn.evmevex.eyuancomm.core.impl.login

import android.app.Activity
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.impl.skin.default_.DefaultLoginActivity
import cn.evmevex.eyuancomm.core.impl.skin.magic.MagicLoginActivity

class LoginDispatcher private constructor(){
    fun startLogin(activity: Activity, fromSwitch: Boolean, callback: (Int, String) -> Unit) {
        // The safe call makes a missing initBean compare as not equal, which falls back to the
        // default skin.
        val isMagicSkin = EYuanGameSdk.initBean?.sdkUiCode == "2"
        if (isMagicSkin) {
            MagicLoginActivity.start(activity, fromSwitch, callback)
        } else {
            DefaultLoginActivity.start(activity, fromSwitch, callback)
        }
    }


    companion object {
        /**
         * A synchronized lazy ensures that concurrent first reads share a single dispatcher.
         */
        private val lazyInstance: Lazy<LoginDispatcher> = lazy(
            initializer = ::createInstance,
            mode = LazyThreadSafetyMode.SYNCHRONIZED
        )

        val instance: LoginDispatcher by lazyInstance
        private fun  createInstance(): LoginDispatcher {
            return LoginDispatcher()
        }
    }
}
