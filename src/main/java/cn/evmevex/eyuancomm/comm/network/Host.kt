package cn.evmevex.eyuancomm.comm.network

import android.content.Context
import cn.evmevex.support.PropertiesUtils
import java.net.URL

/**
 * SDK 服务端地址. The address comes from the setting YYXX_SDK_HOST in yyxx_comm.properties.
 */
object Host {
    /**
     * 2: test, anything else: online.
     */
    @JvmField
    var IP_MODEL = 3

    @JvmField
    var HOST = ""

    @JvmStatic
    fun initHostModel(context: Context) {
        HOST = PropertiesUtils.getValue4Properties(context, "yyxx_comm.properties", "yyxx_game", "YYXX_SDK_HOST") ?: ""
    }

    /**
     * Whether the url is on the SDK's own host.
     */
    @JvmStatic
    fun originHost(url: String): Boolean {
        return try {
            URL(url).host == URL(HOST).host
        } catch (e: Exception) {
            false
        }
    }
}
