/*
 * A single instance sends SDK lifecycle and business events on to the tracking channels that are
 * switched on. initialize must run first: it loads total_log.json into config, adds a channel for
 * each ParamsUtils flag that is set, and then calls onInitialize on each channel. Each notify
 * method then passes its arguments to every channel in the list, in order. Channels read config
 * back through getInstance(). A second initialize without clearTraces adds a second set of
 * channels, so each event would reach them twice.
 */
package cn.evmevex.eyuancomm.comm.trace

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils

import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.SdkEvent
import cn.evmevex.eyuancomm.comm.internal.ITrace
import cn.evmevex.eyuancomm.comm.trace.channel.AdjustTrace
import cn.evmevex.eyuancomm.comm.trace.channel.FacebookTrace
import cn.evmevex.eyuancomm.comm.trace.channel.FirebaseTrace
import cn.evmevex.eyuancomm.comm.trace.channel.TikTokTrace
import cn.evmevex.eyuancomm.comm.utils.ParamsUtils

import java.io.BufferedReader
import java.io.InputStreamReader

import org.json.JSONObject

/**
 * 追踪管理器
 */
class TraceManager private constructor() {

    /**
     * Channels are called in the order they were added: Adjust, Firebase, Facebook, TikTok.
     */
    private val traces = mutableListOf<ITrace>();

    /**
     * Set only by initialize. It is null before that, and also when total_log.json is missing,
     * empty or not valid JSON.
     */
    var config: JSONObject? = null
        private set


    companion object {

        /**
         * SYNCHRONIZED means threads racing on the first getInstance call still share one
         * TraceManager.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            createInstance()
        }

        private fun createInstance() = TraceManager()

        fun getInstance(): TraceManager {
            return instanceLazy.value
        }
    }


    /**
     * 清除追踪列表
     */
    fun clearTraces() {
        // Only empties the list. config stays as it is, and no channel is told that it was
        // removed.
        if (traces.isNotEmpty()) {
            traces.clear()
        }
    }

    /**
     * 初始化
     */
    fun initialize(application: Application) {
        // 读取total_log.json文件
        config = readTotalLog(application)
        // 初始化渠道
        if (ParamsUtils.getAdjustTrace(application)) {
            // Each channel is added only when its ParamsUtils flag is true for this application.
            traces.add(AdjustTrace())
        }
        if (ParamsUtils.getFirebaseTrace(application)) {
            traces.add(FirebaseTrace())
        }
        if (ParamsUtils.getFacebookTrace(application)) {
            traces.add(FacebookTrace())
        }
        if (ParamsUtils.getTiktokTrace(application)) {
            traces.add(TikTokTrace())
        }
        // 每个渠道开始初始化
        traces.forEach {
            // Runs after config is loaded, so channels can already read it while they initialize.
            it.onInitialize(application)
        }
    }

    /**
     * 登录成功
     */
    fun notifyLogin(context: Context) {
        // These notify methods have no guard of their own. Before initialize they reach no
        // channel, and each channel checks its own state.
        traces.forEach {
            it.onLogin(context)
        }
    }

    /**
     * 注册成功
     */
    fun notifyRegister(context: Context) {
        traces.forEach {
            it.onRegister(context)
        }
    }

    /**
     * 暂停
     */
    fun notifyPause(activity: Activity) {
        traces.forEach {
            it.onPause(activity)
        }
    }

    /**
     * 恢复
     */
    fun notifyResume(activity: Activity) {
        traces.forEach {
            it.onResume(activity)
        }
    }

    /**
     * 充值
     */
    fun notifyCharge(context: Context, chargeInfo: SdkChargeInfo) {
        traces.forEach {
            it.onCharge(context, chargeInfo)
        }
    }

    /**
     * 创建角色
     */
    fun notifyRoleCreate(activity: Activity) {
        traces.forEach {
            it.onRoleCreate(activity)
        }
    }

    /**
     * 累计充值
     */
    fun notifyAccumulatedRecharge(context: Context, accumulated: Int) {
        traces.forEach {
            it.onAccumulatedRecharge(context, accumulated)
        }
    }

    /**
     * 拓展事件
     */
    fun notifyExtEvent(context: Context, sdkEvent: SdkEvent) {
        traces.forEach {
            it.onExtEvent(context, sdkEvent)
        }
    }

    /**
     * 读取total_log.json文件
     */
    private fun readTotalLog(context: Context): JSONObject? {
        // Joins the asset's lines with no separators. An empty file gives null, and a missing
        // asset or a JSON parse error is printed and also gives null.
        val stringBuilder = StringBuilder()
        try {
            val bufferedReader =
                BufferedReader(InputStreamReader(context.assets.open("yyxx_game/total_log.json")))
            bufferedReader.use { // kotlin use函数用于自动关闭资源
                var content = it.readLine()
                while (content != null) {
                    stringBuilder.append(content)
                    content = it.readLine()
                }
            }

            if (!TextUtils.isEmpty(stringBuilder.toString())) {
                return JSONObject(stringBuilder.toString())
            } else {
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
