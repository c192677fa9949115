/*
 * Receives Firebase Cloud Messaging messages and token refreshes and logs what arrives. A message
 * with a data payload is routed by isDataTaskNeeded, while a notification payload is only logged.
 * A refreshed token is stored in the device MMKV store, keyed by the signed-in user's id.
 */
package cn.evmevex.eyuancomm.core

import android.text.TextUtils

import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.MMKVManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
    }

    /**
     * 短时间任务
     */
    private fun logShortTask() {
        Logger.i("Short lived task is done.")
    }

    /**
     * 长时间任务
     */
    private fun handleLongTask() {
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.i("From: " + remoteMessage.from)
        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Logger.i("Message data payload: " + remoteMessage.data)
            // isDataTaskNeeded returns true, so each data message takes the handleLongTask branch.
            if (isDataTaskNeeded()) {
                handleLongTask()
            } else {
                logShortTask()
            }
        }
        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Logger.i("Message Notification Body: ${it.body}")
        }
    }

    // 当设备取得一个新的令牌，会调用这个函数。
    override fun onNewToken(token: String) {
        Logger.i("Refreshed token: $token")
        sendRegistrationToken(token)
    }

    private fun isDataTaskNeeded(): Boolean {
        return true
    }

    private fun sendRegistrationToken(token: String) {
        Logger.i("sendRegistrationTokenToServer($token)")

        // If no user id is set yet, this method returns without storing the token.
        if (TextUtils.isEmpty(SdkLoginInfo.instance.userId)) {
            return
        }
        MMKVManager.getInstance().deviceKV.encode(SdkLoginInfo.instance.userId, token)
    }
}
