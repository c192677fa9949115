/*
 * Reports SDK events to Adjust. onInitialize loads sdk_log.json and ext_log.json, which map event
 * keys to Adjust event names, and starts the Adjust SDK with the app token. It reports first open
 * once and sets the initialized flag. Every other callback needs initialized, and most also need a
 * logged-in user id; they then look up a key in those maps and call trackEvent. One-off events use
 * persisted eventKV flags named with the "adjust_" prefix, so they are sent at most once. These
 * one-off events are first open, first purchase and each accumulated-recharge threshold in
 * TraceManager's config.
 */
package cn.evmevex.eyuancomm.comm.trace.channel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils

import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.SdkEvent
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.impl.CommSdkDrive
import cn.evmevex.eyuancomm.comm.internal.ITrace
import cn.evmevex.eyuancomm.comm.trace.TraceManager
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import cn.evmevex.eyuancomm.comm.utils.ParamsUtils
import cn.evmevex.support.JsonUtils
import cn.evmevex.support.hawkeye.LogUtils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel

import java.io.BufferedReader
import java.io.InputStreamReader

import org.json.JSONObject

/**
 * adjust事件追踪
 */
class AdjustTrace : ITrace {

    /**
     * Becomes true only after Adjust has been started and first open is settled, either because it
     * was already recorded or because first_open or app_first_open exists in sdk_log.json. While
     * it is false, every callback except onInitialize logs an error and returns.
     */
    private var initialized = false

    // sdk_log.json结果
    private var sdkLog: JSONObject? = null

    // ext_log.json结果
    private var extLog: JSONObject? = null

    // 事件key前缀
    private val eventPrefix = "adjust_"

    companion object {

        /**
         * Passed to Adjust.getAdid as the callback. A non-empty adid is stored as the common param
         * "aid" and in deviceKV. A null or empty adid is ignored, so any value already stored
         * stays.
         */
        private fun saveAid(aid: String?) {
            if (!TextUtils.isEmpty(aid)) {
                CommSdkDrive.getInstance().setCommParam("aid", aid!!)
                MMKVManager.getInstance().deviceKV.encode("aid", aid)
            }
        }
    }

    /**
     * 读取sdk_log.json文件
     */
    private fun readSdkLog(context: Context): JSONObject? {
        // Reads the asset the same way as TraceManager's total_log reader. Empty, missing or
        // invalid JSON gives null, and null makes onInitialize stop before Adjust is started.
        val stringBuilder = StringBuilder()
        try {
            val bufferedReader =
                BufferedReader(InputStreamReader(context.assets.open("yyxx_game/sdk_log.json")))
            bufferedReader.use {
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

    /**
     * 读取ext_log.json文件
     */
    private fun readExtLog(context: Context): JSONObject? {
        // A null result here leaves onExtEvent with nothing to report, but it does not block
        // initialization.
        val stringBuilder = StringBuilder()
        try {
            val bufferedReader =
                BufferedReader(InputStreamReader(context.assets.open("yyxx_game/ext_log.json")))
            bufferedReader.use {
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

    /**
     * 累计充值
     */
    override fun onAccumulatedRecharge(context: Context, accumulated: Int) {
        // Thresholds come from TraceManager's config, so without total_log.json nothing can be
        // reported.
        if (TraceManager.getInstance().config == null) {
            Logger.e("adjust log failed , No configuration file")
            return
        }
        if (!initialized) {
            Logger.e("adjust log failed , component initialize failed")
            return
        }
        // 循环遍历key
        val config = TraceManager.getInstance().config!!
        val keys = config.keys()
        // Each config key is treated as a threshold whose third "_"-separated part must be an
        // integer, or split/toInt throws. For example, key "a_b_100" gives num 100 and flag
        // "adjust_a_b_100". With accumulated 150 and the flag unset, the event named by that key's
        // value is sent and the flag is stored. A later call with 200 skips it.
        while (keys.hasNext()) {
            // 获取key
            val key = keys.next()
            // 获取累计充值金额参数
            val num = key.split("_")[2].toInt()
            // 设置事件反馈key
            val eventKey = eventPrefix + key
            // 待上报事件
            var event: AdjustEvent
            // 每次发送执行,每一个累计充值数额只能发送一次
            if (accumulated >= num) {
                // 判断是否发送过当前事件，没有发送过才执行发送
                if (!MMKVManager.getInstance().eventKV.decodeBool(eventKey)) {
                    // 从配置文件中获取事件名
                    val eventName = TraceManager.getInstance().config!!.optString(key)
                    // The config value for the key is the Adjust event name, and optString gives
                    // an empty name if the value is missing.
                    event = AdjustEvent(eventName)
                    // 发送事件
                    Adjust.trackEvent(event)
                    // 记录当前事件为已发送
                    MMKVManager.getInstance().eventKV.encode(eventKey, true)
                }
            }
        }
    }

    /**
     * 充值成功
     */
    override fun onCharge(context: Context, chargeInfo: SdkChargeInfo) {
        // Checks initialization first, then the logged-in user id, before any event is built.
        if (!initialized) {
            Logger.e("adjust log failed , component initialize failed")
            return
        }
        if (TextUtils.isEmpty(SdkLoginInfo.instance.userId)) {
            Logger.e("adjust log failed , user is null")
            return
        }
        // 待上报事件
        var event: AdjustEvent
        // Nothing is sent while sdkLog is null. Once initialized is true, sdkLog has been loaded.
        sdkLog?.let {
            // 判断是否是首次充值
            if (!MMKVManager.getInstance().eventKV.decodeBool(eventPrefix + "first_purchase")) {
                // The "adjust_first_purchase" flag is written once the first charge's events are
                // sent, whichever of first_purchase and app_first_purchase the config defines.
                if (JsonUtils.hasJsonKey(it, "first_purchase")) {
                    event = AdjustEvent(it.getString("first_purchase"))
                    // Revenue is the amount divided by 100, in USD. For example, 499 becomes 4.99.
                    // The order id is attached to every purchase event.
                    event.setRevenue(chargeInfo.amount.toDouble() / 100, "USD")
                    event.setOrderId(chargeInfo.orderId)
                    Adjust.trackEvent(event)
                    // 此时表示首充信息已发送过
                    Logger.d("adjust log first charge success")
                }
                if (JsonUtils.hasJsonKey(it, "app_first_purchase")) {
                    event = AdjustEvent(it.getString("app_first_purchase"))
                    event.setRevenue(chargeInfo.amount.toDouble() / 100, "USD")
                    event.setOrderId(chargeInfo.orderId)
                    Adjust.trackEvent(event)
                    Logger.d("adjust log charge success")
                }
                // Stored even when neither first-purchase key is configured, so the first-purchase
                // check is never repeated for this install.
                MMKVManager.getInstance().eventKV.encode(eventPrefix + "first_purchase", true)
            }
            // ecommerce_purchase and purchase are sent on every charge, the first one included. So
            // a first charge can produce up to four Adjust events.
            if (JsonUtils.hasJsonKey(it, "ecommerce_purchase")) {
                event = AdjustEvent(it.getString("ecommerce_purchase"))
                event.setRevenue(chargeInfo.amount.toDouble() / 100, "USD")
                event.setOrderId(chargeInfo.orderId)
                Adjust.trackEvent(event)
                Logger.d("adjust log charge success")
            }
            if (JsonUtils.hasJsonKey(it, "purchase")) {
                event = AdjustEvent(it.getString("purchase"))
                event.setRevenue(chargeInfo.amount.toDouble() / 100, "USD")
                event.setOrderId(chargeInfo.orderId)
                Adjust.trackEvent(event)
                Logger.d("adjust log charge success")
            }
        }
    }

    /**
     * 拓展事件通知
     */
    override fun onExtEvent(context: Context, sdkEvent: SdkEvent) {
        if (!initialized) {
            Logger.e("adjust log failed , component initialize failed")
            return
        }
        // Event names come from ext_log.json. A missing map or an unknown name is skipped without
        // logging.
        extLog?.let {
            if (JsonUtils.hasJsonKey(it, sdkEvent.eventName)) {
                val event = AdjustEvent(it.getString(sdkEvent.eventName))
                Adjust.trackEvent(event)
                Logger.d("adjust log ext event ${sdkEvent.eventName} success")
            }
        }
    }

    /**
     * 初始化事件通知
     */
    override fun onInitialize(application: Application) {
        // 读取sdk_log.json
        sdkLog = readSdkLog(application)
        // 读取ext_log.json
        extLog = readExtLog(application)
        // Returns before Adjust is started, leaving initialized false, so every later callback is
        // turned away.
        if (sdkLog == null) {
            Logger.e("adjust log 初始化失败，读取sdk_log.json异常")
            return
        }

        val appToken = ParamsUtils.getAdjustAppId(application)
        val environment: String
        // An empty app token also stops here, before Adjust is started.
        if (TextUtils.isEmpty(appToken)) {
            Logger.e("adjust log 初始化失败，app id为空")
            initialized = false
            return
        } else {
            // The sandbox environment is used when LogUtils.DEBUG is set, and production
            // otherwise.
            environment = if (LogUtils.DEBUG) {
                AdjustConfig.ENVIRONMENT_SANDBOX
            } else {
                AdjustConfig.ENVIRONMENT_PRODUCTION
            }
            val config = AdjustConfig(application, appToken, environment, true)
            config.setLogLevel(LogLevel.VERBOSE)
            // 配置了渠道token时设置默认tracker
            val defaultToken = ParamsUtils.getAdjustChannelToken(application)
            if (!TextUtils.isEmpty(defaultToken)) {
                // The default tracker is set only when a channel token is configured.
                config.setDefaultTracker(defaultToken)
            }
            // 初始化adjust
            Adjust.initSdk(config)
            // 设置全局参数
            Adjust.addGlobalCallbackParameter("game_code", ParamsUtils.getGameCode(application))
            // game_code and gcp_code are added as global callback parameters, so they go with
            // every later Adjust event.
            Adjust.addGlobalCallbackParameter("gcp_code", ParamsUtils.getGcpCode(application))
            // 监听adid返回
            Adjust.getAdid(::saveAid)
        }

        // 判断是否已上报过首次打开
        if (MMKVManager.getInstance().eventKV.decodeBool(eventPrefix + "activities")) {
            // First open was already reported in an earlier run, so the channel is enabled without
            // sending anything.
            initialized = true
        } else {
            // 待上报事件
            var event: AdjustEvent
            // 未上报过首次打开
            sdkLog?.let {
                // first_open and app_first_open can both fire in the same run. Either one stores
                // the flag and enables the channel. If neither key exists, initialized stays false
                // and the flag stays unset.
                if (JsonUtils.hasJsonKey(it, "first_open")) {
                    event = AdjustEvent(it.getString("first_open"))
                    Adjust.trackEvent(event)
                    Logger.d("adjust log open app success")
                    MMKVManager.getInstance().eventKV.encode(eventPrefix + "activities", true)
                    initialized = true
                }
                if (JsonUtils.hasJsonKey(it, "app_first_open")) {
                    event = AdjustEvent(it.getString("app_first_open"))
                    Adjust.trackEvent(event)
                    Logger.d("adjust log account open app success")
                    MMKVManager.getInstance().eventKV.encode(eventPrefix + "activities", true)
                    initialized = true
                }
            }
        }

    }

    /**
     * 登陆成功事件通知
     */
    override fun onLogin(context: Context) {
        if (!initialized) {
            Logger.e("adjust log failed , component initialize failed")
            return
        }
        if (TextUtils.isEmpty(SdkLoginInfo.instance.userId)) {
            Logger.e("adjust log failed , user is null")
            return
        }
        // Sends login_success_account only when sdk_log.json defines it.
        sdkLog?.let {
            if (JsonUtils.hasJsonKey(it, "login_success_account")) {
                val event = AdjustEvent(it.getString("login_success_account"))
                Adjust.trackEvent(event)
                Logger.d("adjust log account login success")
            }
        }
    }

    /**
     * Activity onPause事件通知
     */
    override fun onPause(activity: Activity) {
        if (!initialized) {
            Logger.e("adjust log failed , component initialize failed")
            return
        }
        // Adjust's pause and resume are passed on only once the channel is initialized.
        Adjust.onPause()
    }

    /**
     * 注册成功事件通知
     */
    override fun onRegister(context: Context) {
        if (!initialized) {
            Logger.e("adjust log failed , component initialize failed")
            return
        }
        if (TextUtils.isEmpty(SdkLoginInfo.instance.userId)) {
            Logger.e("adjust log failed , user is null")
            return
        }
        // 待上报事件
        var event: AdjustEvent
        sdkLog?.let {
            // sign_up and registration are independent, so a registration sends each one that is
            // configured.
            if (JsonUtils.hasJsonKey(it, "sign_up")) {
                event = AdjustEvent(it.getString("sign_up"))
                Adjust.trackEvent(event)
                Logger.d("adjust log register success")
            }
            if (JsonUtils.hasJsonKey(it, "registration")) {
                event = AdjustEvent(it.getString("registration"))
                Adjust.trackEvent(event)
                Logger.d("adjust log account register success")
            }
        }
    }

    /**
     * Activity onCreate事件通知
     */
    override fun onCreate(activity: Activity) {

    }

    /**
     * Activity onResume事件通知
     */
    override fun onResume(activity: Activity) {
        if (!initialized) {
            Logger.e("adjust log failed , component initialize failed")
            return
        }
        Adjust.onResume()
    }

    /**
     * sdk事件统一通知
     */
    override fun onSdkEvent(context: Context, sdkEvent: SdkEvent) {
        if (!initialized) {
            Logger.e("adjust log failed , component initialize failed")
            return
        }
        // Looks the name up in sdk_log.json, not ext_log.json, so these names share keys with the
        // built-in events.
        sdkLog?.let {
            if (JsonUtils.hasJsonKey(it, sdkEvent.eventName)) {
                val event = AdjustEvent(it.getString(sdkEvent.eventName))
                Adjust.trackEvent(event)
                Logger.d("adjust log sdk event ${sdkEvent.eventName} success")
            }
        }
    }

    /**
     * 角色创建事件
     */
    override fun onRoleCreate(context: Context) {

    }
}
