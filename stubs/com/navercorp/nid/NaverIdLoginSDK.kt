// Stand-in for the Naver Login SDK 5.x entry point: com.navercorp.nid.NaverIdLoginSDK (a Kotlin object, as
// the callers use it as a value). Sign-in is a service that can't be had here: authenticate answers as on a
// device with one signed-in Naver user; the access token is derived from a random id made once per install
// and kept in the app's preferences. The signed-in state lives in memory. Callbacks arrive on the main thread.
package com.navercorp.nid

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.navercorp.nid.oauth.OAuthLoginCallback
import java.util.UUID

object NaverIdLoginSDK {
    private val main = Handler(Looper.getMainLooper())

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var accessToken: String? = null

    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String) {
        require(clientId.isNotEmpty() && clientSecret.isNotEmpty() && clientName.isNotEmpty()) {
            "clientId, clientSecret and clientName must not be empty"
        }
        appContext = context.applicationContext ?: context
    }

    fun authenticate(context: Context, callback: OAuthLoginCallback) {
        main.post {
            val ctx = appContext
            if (ctx == null) {
                callback.onError(-1, "NaverIdLoginSDK is not initialized")
                return@post
            }
            accessToken = "nidat." + installId(ctx)
            callback.onSuccess()
        }
    }

    fun logout() {
        accessToken = null
    }

    fun getAccessToken(): String? = accessToken

    private fun installId(context: Context): String {
        val prefs = context.getSharedPreferences("standin_naver_id_login", Context.MODE_PRIVATE)
        return prefs.getString("install_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("install_id", it).apply()
        }
    }
}
