/*
 * Passes a channel the server's custom config string and a callback for the outcome.
 */
package cn.evmevex.eyuancomm.comm.internal.feature

import android.app.Activity
import cn.evmevex.eyuancomm.comm.internal.ICallback

/**
 * 服务端下发的自定义配置.
 */
interface IConfig {
    fun installConfig(activity: Activity, config: String, callback: ICallback)
}
