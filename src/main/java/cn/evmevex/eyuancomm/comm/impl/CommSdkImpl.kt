/*
 * Connects a game to a proxy object created for the app's channel id. Most calls forward a method
 * name, parameter types and arguments through ProxyInvoker. Many public calls first pass through
 * rejectIfNoProxy, and the account, role and payment calls also pass through rejectIfNotInit,
 * which depends on the server init result stored in initSuccess. The class also holds shared
 * state: a device id taken from storage, the ad id, the Android id or a simulated id; an Adjust
 * aid; and login and role data in SdkLoginInfo. The expected order is initApplication and
 * attachBaseContext at app start, then initialize, then login, and after that role and charge
 * calls.
 */
package cn.evmevex.eyuancomm.comm.impl

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.evmevex.eyuancomm.comm.data.EventData
import cn.evmevex.eyuancomm.comm.data.EventReporter
import cn.evmevex.eyuancomm.comm.entity.MemberEmailInfo
import cn.evmevex.eyuancomm.comm.entity.MemberPhoneInfo
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.SdkEvent
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.entity.SdkRoleInfo
import cn.evmevex.eyuancomm.comm.entity.ShareContent
import cn.evmevex.eyuancomm.comm.entity.ShareFbInfo
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.network.Host
import cn.evmevex.eyuancomm.comm.network.SdkRequest
import cn.evmevex.eyuancomm.comm.trace.TraceManager
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import cn.evmevex.eyuancomm.comm.utils.ParamsUtils
import cn.evmevex.eyuancomm.comm.widget.ScaleLoadingDialog
import cn.evmevex.support.BeanUtils
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.JsonUtils
import cn.evmevex.support.device.DeviceInfoUtils
import cn.evmevex.support.gaid.GAIDUtils
import com.adjust.sdk.Adjust
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import org.json.JSONArray
import org.json.JSONObject

/**
 * Built with a Context. The constructor reads the channel id and creates the proxy at once. If
 * ProxyInvoker.createProxy gives null, rejectIfNoProxy blocks the guarded calls, and both
 * attachBaseContext and initApplication try creation again.
 */
class CommSdkImpl constructor(context: Context) {

    /**
     * Holds the result of ProxyInvoker.createProxy for channelId. This class only tests it for
     * null, in rejectIfNoProxy and before re-creation; the calls themselves go through
     * ProxyInvoker, not through this reference.
     */
    private var proxy: Any? = null
    /**
     * Must be set before initProxy, because createProxy receives it. startInitCommSdk also uses it
     * to decide whether the success result is sent from there.
     */
    private var channelId: String = ""
    /**
     * Set to true once initialize passes its checks, and cleared when the server init response
     * arrives in startInitCommSdk. It is only exposed through isInitializing.
     */
    private var initializing = false
    /**
     * Set from the server init response: true only when code is 1 and data is not empty.
     * rejectIfNotInit checks this flag, and initialize uses it to refuse a repeat call.
     */
    private var initSuccess = false

    // 展示 loading 动画窗口
    private var loadingDialog: ScaleLoadingDialog? = null

    // 展示 支付等待窗口
    private var waitingDialog: ScaleLoadingDialog? = null

    // 标记 ids 是否读取成功
    private val idsReady = AtomicBoolean(false)

    // 标记 aid 是否读取成功
    private val aidReady = AtomicBoolean(false)

    // 是否横屏
    companion object {
        // Shared by all instances. initialize writes it before any check, so it holds the
        // orientation of the last initialize call, even one that was rejected.
        private var landscape = false

        fun isLandscape() = landscape
    }

    // 重试次数
    private val retryCount = AtomicInteger(0)

    // 设备 id
    private var deviceId = ""

    // id 类型
    private var idType = -1

    /**
     * channelId has to be assigned before initProxy, because the proxy is created from it; the
     * property initializers above run before this block.
     */
    init {
        this.channelId = ParamsUtils.getChannelId(context)
        initProxy()
    }

    // 登录成功后显示悬浮球
    private fun showFloatBall(activity: Activity) {
        // Returns silently, with no callback, when there is no proxy or init has not succeeded.
        // login calls it after a successful server verification.
        if (rejectIfNoProxy("showFloatBall") || rejectIfNotInit("showFloatBall")) return
        ProxyInvoker.invoke("showFloatBall", arrayOf(Activity::class.java), arrayOf(activity))
    }

    // 打开客服
    fun openCustomerService(activity: Activity, callback: ICallback) {
        // The proxy check runs first. With no proxy the callback gets the proxy failure message,
        // never the not-initialized one. Either rejection sends code -1.
        if (rejectIfNoProxy("openCustomerService", callback) || rejectIfNotInit("openCustomerService", callback)) return
        ProxyInvoker.invoke(
            "openCustomerService",
            arrayOf(Activity::class.java, ICallback::class.java),
            arrayOf(activity, callback)
        )
    }

    // 获取 Sdk 初始化状态
    fun isInitSuccess(): Boolean {
        return initSuccess
    }

    fun isInitializing(): Boolean {
        return initializing
    }

    fun openMemberCenter(activity: Activity) {
        // Has no proxy or init check, unlike most account calls; the call is forwarded as it is.
        ProxyInvoker.invoke("openMemberCenter", arrayOf(Activity::class.java), arrayOf(activity))
    }

    // 启动防沉迷
    fun startAntiAddiction(activity: Activity) {
        // Called by login when sdk_phone_rn is 0. It also has no proxy or init check.
        ProxyInvoker.invoke("startAntiAddiction", arrayOf(Activity::class.java), arrayOf(activity))
    }

    // 读取缓存的设备id，没有缓存时尝试谷歌广告id
    private fun restoreDeviceId(application: Application) {
        // The cache is used only when both id_type and device_id exist. With either key missing,
        // idType stays -1 and the lookup below runs.
        if (MMKVManager.getInstance().deviceKV.containsKey("id_type") && MMKVManager.getInstance().deviceKV.containsKey(
                "device_id"
            )
        ) {
            idType =
                MMKVManager.getInstance().deviceKV.decodeInt("id_type", -1)
            deviceId =
                MMKVManager.getInstance().deviceKV.decodeString("device_id", "")!!
        }
        // 先尝试本地缓存
        if (idType >= 0 && !TextUtils.isEmpty(deviceId)) {
            Logger.i("使用缓存的设备id，id_type: $idType, device_id: $deviceId")
            CommSdkDrive.getInstance().setCommParam("device_id", deviceId)
            CommSdkDrive.getInstance().setCommParam("id_type", idType.toString())
            EventReporter.getInstance().reportDeviceId(deviceId, idType)
            idsReady.compareAndSet(false, true)
            // The ad id lookup below finishes through a callback. Until that callback runs,
            // idsReady stays false, and initialize waits for it.
            return
        }
        // 本地获取不到，再尝试谷歌框架
        GAIDUtils.initGoogleAdId(application) { code, msg ->
            if (code == 0 && !TextUtils.isEmpty(GAIDUtils.getGoogleAdid()) && GAIDUtils.getGoogleAdid() != "00000000-0000-0000-0000-000000000000") {
                // Reached when the lookup returns code 0 with an ad id that passes the checks
                // above. That id becomes the device id with type 0. It is reported and stored so
                // the next restore takes the cached path, and then idsReady is set.
                Logger.i("谷歌框架可以访问，请求gaid")
                CommSdkDrive.getInstance()
                    .setCommParam("device_id", GAIDUtils.getGoogleAdid())
                CommSdkDrive.getInstance().setCommParam("id_type", "0")
                EventReporter.getInstance()
                    .reportDeviceId(GAIDUtils.getGoogleAdid(), 0)
                MMKVManager.getInstance().deviceKV.encode(
                    "device_id",
                    GAIDUtils.getGoogleAdid()
                )
                MMKVManager.getInstance().deviceKV.encode(
                    "id_type",
                    0
                )
                idsReady.compareAndSet(false, true)
            } else if (code == 0) {
                // Code 0 with an empty or rejected ad id falls back to generateDeviceId. Any other
                // code does the same in the branch below.
                Logger.i("谷歌框架可以访问，gaid被限制跟踪，即将使用device_id替代")
                generateDeviceId(application)
            } else {
                Logger.e("谷歌框架不可访问，即将使用device_id替代")
                generateDeviceId(application)
            }
        }
    }

    // 无法读取广告id，生成 device_id
    private fun generateDeviceId(application: Application) {
        // Uses the Android id with type 1 when it passes the check below. Otherwise it uses a
        // simulated id from ParamsUtils with type 4. In both cases the id is set as a common
        // param, reported and stored, and idsReady is set at the end. So once the lookup callback
        // runs, every path in restoreDeviceId leaves idsReady true.
        val androidDeviceId = DeviceInfoUtils.getAndroidDeviceId(application)
        Logger.d("获取gaid失败,使用android id替代 $androidDeviceId")
        if (!TextUtils.isEmpty(androidDeviceId) && androidDeviceId != "0000000000000000") {
            CommSdkDrive.getInstance().setCommParam("device_id", androidDeviceId)
            CommSdkDrive.getInstance().setCommParam(
                "id_type", "1"
            )
            EventReporter.getInstance()
                .reportDeviceId(androidDeviceId, 1)
            MMKVManager.getInstance()
                .deviceKV.encode("device_id", androidDeviceId)
            MMKVManager.getInstance().deviceKV.encode(
                "id_type",
                1
            )
        } else {
            // Reached when the Android id is empty or fails the check above. The id_type stored
            // here is 4.
            val simulatedDeviceId = ParamsUtils.simulateDeviceId()
            CommSdkDrive.getInstance().setCommParam("device_id", simulatedDeviceId)
            CommSdkDrive.getInstance().setCommParam(
                "id_type", "4"
            )
            EventReporter.getInstance()
                .reportDeviceId(simulatedDeviceId, 4)
            MMKVManager.getInstance().deviceKV.encode("device_id", simulatedDeviceId)
            MMKVManager.getInstance().deviceKV.encode(
                "id_type",
                4
            )
        }
        // compareAndSet leaves the flag as it is if it is already true, for example when the
        // fallback in initialize set it first.
        idsReady.compareAndSet(false, true)
    }

    /**
     * 请求 sdk 服务端初始化
     */
    private fun startInitCommSdk(activity: Activity, callback: ICallback) {
        // 请求 sdk 初始化接口
        SdkRequest.getInstance().initSdk(activity, "") { resultInfo ->
            dismissLoadingDialog()
            // Empty data counts as failure whatever the code is. The loading dialog is already
            // gone, initializing is cleared, the caller gets -1, and only then is the proxy's
            // initFailed invoked.
            if (TextUtils.isEmpty(resultInfo.data)) {
                initializing = false
                callback.onResult(-1, "Sdk初始化失败")
                // 初始化失败回调
                ProxyInvoker.invoke(
                    "initFailed",
                    arrayOf(Context::class.java),
                    arrayOf(activity)
                )
            } else {
                // When data is present, success depends only on code == 1. The data is parsed for
                // both outcomes, so data that is not a JSON object makes JSONObject throw here,
                // before any callback.
                initSuccess = resultInfo.code == 1
                initializing = false
                val jsonObject = JSONObject(resultInfo.data)
                // 下发自定义配置
                if (JsonUtils.hasJsonKey(jsonObject, "self_config")) {
                    // self_config goes to the proxy's installConfig together with the caller's
                    // callback. This happens whether init succeeded or not, and before the success
                    // or failure result below.
                    ProxyInvoker.invoke(
                        "installConfig",
                        arrayOf(Activity::class.java, String::class.java, ICallback::class.java),
                        arrayOf(
                            activity,
                            jsonObject.getString("self_config"),
                            callback
                        )
                    )
                }

                // On success the caller gets 0, except for channel ids 4, 7 and 8, which get no
                // result from this method. app_init is reported for every channel.
                if (initSuccess) {
                    // 渠道 4、7、8 不在此处回调初始化成功
                    if (channelId != "4" && channelId != "7" && channelId != "8") {
                        callback.onResult(0, "Sdk初始化成功")
                    }

                    // 上报 app_init 事件
                    EventReporter.getInstance().reportEvent(activity, EventData("app_init", null))
                } else {
                    // 初始化失败回调
                    ProxyInvoker.invoke(
                        "initFailed",
                        arrayOf(Context::class.java),
                        arrayOf(activity)
                    )
                    // In this branch initFailed is invoked before the -1 callback, the reverse of
                    // the order in the empty-data branch.
                    callback.onResult(-1, "Sdk初始化失败")
                }
            }
        }

        // 本地没有 aid 时读取 Adjust aid，完成后二次上报 sdk 初始化接口
        if (TextUtils.isEmpty(
                MMKVManager.getInstance().deviceKV.decodeString(
                    "aid", ""
                )
            )
        ) {
            // Runs only when no aid is stored. The flow is launched on the main dispatcher, so
            // startInitCommSdk returns without waiting, and onCompletion asks Adjust for the aid
            // once more.
            flow<Unit> {
                while (!aidReady.get()) {
                    // While retryCount is below 12, an empty aid increments it. At 12 or more,
                    // aidReady is forced true whether or not an aid was found.
                    if (retryCount.get() < 12) {
                        Adjust.getAdid {
                            if (TextUtils.isEmpty(it)) {
                                Logger.d("还未读取到aid,延迟${retryCount.get()}初始化")
                                retryCount.getAndIncrement()
                            } else {
                                aidReady.compareAndSet(false, true)
                                Logger.d("已经读到aid:$it")
                            }
                        }
                        delay(1000L)
                        break
                    } else {
                        Adjust.getAdid {
                            if (TextUtils.isEmpty(it)) {
                                Logger.d("未读取到aid,可能aid为空")
                            } else {
                                Logger.d("延迟12秒,已经读到aid:$it")
                            }
                        }
                        aidReady.compareAndSet(false, true)
                    }
                }
            }.onCompletion {
                // Only a non-empty aid is stored, set as a common param and sent with a second
                // initSdk request. That request's response is only logged and never changes
                // initSuccess.
                Adjust.getAdid { aid ->
                    if (!TextUtils.isEmpty(aid)) {
                        MMKVManager.getInstance().deviceKV.encode("aid", aid)
                        CommSdkDrive.getInstance().setCommParam("aid", aid)
                        // 二次上报 sdk 初始化接口
                        SdkRequest.getInstance().initSdk(activity, "") {
                            Logger.i("二次上报初始化接口,aid:$it")
                        }
                    } else {
                        Logger.i("aid为空，不做任何操作")
                    }
                }
            }.launchIn(CoroutineScope(Dispatchers.Main))
        }
    }

    /**
     * Forwarded with no proxy or init check; the callback is passed straight to the proxy.
     */
    fun openNaverCommunity(activity: Activity, callBack: ICallback) {
        ProxyInvoker.invoke(
            "openNaverCommunity",
            arrayOf(Activity::class.java, ICallback::class.java),
            arrayOf(activity, callBack)
        )
    }

    fun traceEvent(context: Context, sdkEvent: SdkEvent) {
        // Requires a proxy and a successful init but never calls the proxy. The event goes to
        // TraceManager, and the exact name Successfullyshipped also triggers queryEventReport for
        // the current user.
        if (rejectIfNoProxy("traceEvent") || rejectIfNotInit("traceEvent")) return
        // 第三方事件跟踪
        TraceManager.getInstance().notifyExtEvent(context, sdkEvent)
        // 发货成功后查询服务端下发的 app 层事件
        if (sdkEvent.eventName == "Successfullyshipped") {
            Logger.i("query Successfullyshipped status")
            queryEventReport(context)
        }
    }

    fun recordEvent(context: Context, pn: String, params: JSONObject?) {
        // Requires a proxy but not a successful init, so events can be recorded before init or
        // after a failed one. pn takes the event name position, as names like app_init do.
        if (rejectIfNoProxy("recordEvent")) return
        reportEvent(context, EventData(pn, params))
    }

    // 展示退出界面
    fun openExitView(activity: Activity, callback: ICallback) {
        if (rejectIfNoProxy("openExitView") || rejectIfNotInit("openExitView")) return
        ProxyInvoker.invoke(
            "openExitView",
            arrayOf(Activity::class.java, ICallback::class.java),
            arrayOf(activity, callback)
        )
    }

    /**
     * onStart and the other lifecycle forwards check only for a proxy, not for init.
     */
    fun onStart(activity: Activity) {
        if (rejectIfNoProxy("onStart")) {
            return
        }
        ProxyInvoker.invoke("onStart", arrayOf(Activity::class.java), arrayOf(activity))
    }

    /**
     * Must run before initialize and onResume, which read the device storage set up here. Storage
     * is initialized before restoreDeviceId because that method reads deviceKV, and
     * restoreDeviceId starts the ad id lookup that initialize waits for.
     */
    fun attachBaseContext(application: Application, context: Context) {
        // Tries proxy creation again when the constructor produced none.
        if (proxy == null) {
            proxy = initProxy()
        }
        // 初始化日志框架
        Logger.initXLog(application)
        // 初始化通用请求框架
        CommSdkDrive.getInstance().initSdkDrive(application)
        // 初始化存储模块
        MMKVManager.getInstance().init(application)
        // 设备ID的生成，读取缓存
        restoreDeviceId(application)
        // 访问 host 对象初始化
        Host.initHostModel(application)
        // The proxy's attachBaseContext is invoked last, after the local setup, with no proxy
        // check.
        ProxyInvoker.invoke(
            "attachBaseContext",
            arrayOf(Application::class.java, Context::class.java),
            arrayOf(application, context)
        )
    }

    fun onRestart(activity: Activity) {
        if (rejectIfNoProxy("onRestart")) {
            return
        }
        ProxyInvoker.invoke("onRestart", arrayOf(Activity::class.java), arrayOf(activity))
    }

    fun getUserId(): String {
        // Reads the shared login singleton. login fills it after server verification, and
        // successful logout resets it through LogoutCallback.
        val loginInfo = SdkLoginInfo.instance
        return loginInfo.userId
    }

    /**
     * Resumes tracing and forwards the call. After that it may store the aid, as described below.
     */
    fun onResume(activity: Activity) {
        if (rejectIfNoProxy("onResume")) {
            return
        }
        // 用户行为跟踪恢复
        TraceManager.getInstance().notifyResume(activity)
        ProxyInvoker.invoke("onResume", arrayOf(Activity::class.java), arrayOf(activity))

        // 本地没有 aid 时保存 Adjust aid，并二次上报 sdk 初始化接口
        if (!MMKVManager.getInstance().deviceKV.contains(
                "aid"
            )
        ) {
            // Runs on every resume until an aid key exists. This test checks that the key is
            // present, while initialize and startInitCommSdk check for a non-empty value. A
            // non-empty aid is stored, set as a common param and sent with a second initSdk, whose
            // result is only logged.
            Adjust.getAdid { aid ->
                if (!TextUtils.isEmpty(aid)) {
                    MMKVManager.getInstance().deviceKV.encode("aid", aid)
                    // 将 aid 存放在公参
                    CommSdkDrive.getInstance().setCommParam("aid", aid)
                    // 二次请求初始化接口
                    SdkRequest.getInstance().initSdk(activity, "") {
                        Logger.i("onResume接口赋值aid:$it")
                    }
                }
            }
        }
    }

    private fun showWaitingDialog(context: Context) {
        // Replaces any earlier waiting dialog so only one is referenced. charge shows it, and
        // dismissWaitingDialog clears it.
        waitingDialog?.dismiss()
        waitingDialog = ScaleLoadingDialog(context, "")
        waitingDialog?.show()
    }

    private fun initializeCore(activity: Activity, landscape: Boolean, callback: ICallback) {
        // The result of the proxy's initialize is ignored. Whatever code it reports, the server
        // init in startInitCommSdk follows, and only that step receives the caller's callback.
        ProxyInvoker.invoke(
            "initialize",
            arrayOf(Activity::class.java, Boolean::class.java, ICallback::class.java),
            arrayOf(activity, landscape, object : ICallback {
                override fun onResult(code: Int, result: String) {
                    startInitCommSdk(activity, callback)
                }
            })
        )
    }

    /**
     * Application 创建时调用
     */
    fun initApplication(application: Application) {
        // Tries proxy creation again if needed, then starts TraceManager before the proxy's own
        // initApplication.
        if (proxy == null) {
            proxy = initProxy()
        }
        // 初始化用户行为跟踪
        TraceManager.getInstance().initialize(application)
        ProxyInvoker.invoke(
            "initApplication",
            arrayOf(Application::class.java),
            arrayOf(application)
        )
    }

    // 打开问卷
    fun openQuestionnaire(context: Context, url: String, callback: ICallback) {
        // Forwarded with no proxy or init check.
        ProxyInvoker.invoke(
            "openQuestionnaire",
            arrayOf(Context::class.java, String::class.java, ICallback::class.java),
            arrayOf(context, url, callback)
        )
    }

    /**
     * 登录封装
     */
    fun login(activity: Activity, callback: ICallback) {
        // Both checks report through the caller's callback with -1. In that case the proxy login
        // and the page event below are skipped.
        if (rejectIfNoProxy("login", callback) || rejectIfNotInit("login", callback)) {
            return
        }
        // Wraps the caller's callback. Only proxy code 0 leads on to server verification; any
        // other code passes the proxy result through with -1.
        val loginCallback = object : ICallback {
            override fun onResult(code: Int, result: String) {
                if (code == 0) {
                    // 上报登录成功埋点
                    reportEvent(
                        activity,
                        EventData("app_login_success", null)
                    )
                    // naver_community_status is read from the proxy's login result, not from the
                    // verify response. A result that cannot be parsed gives 0.
                    val naverCommunityStatus = try {
                        JSONObject(result).optInt("naver_community_status", 0)
                    } catch (e: Throwable) {
                        0
                    }
                    // userVerify receives the raw proxy result, and the server answers with code 1
                    // for success.
                    SdkRequest.getInstance().userVerify(activity, result) { resultInfo ->
                        // 执行登录流程
                        if (resultInfo.code == 1) {
                            // With empty data the login still counts as success. SdkLoginInfo
                            // keeps its earlier values, but the float ball, the anti-addiction
                            // check and the success callback still run.
                            if (!TextUtils.isEmpty(resultInfo.data)) {
                                val jsonObject = JSONObject(resultInfo.data)
                                // getString and getInt throw when uid, token or is_reg_user is
                                // missing. The recharge query starts as soon as the uid is set.
                                SdkLoginInfo.instance.userId = jsonObject.getString("uid")
                                queryAccumulatedRecharge(activity, SdkLoginInfo.instance.userId)
                                // token
                                SdkLoginInfo.instance.token = jsonObject.getString("token")
                                // 是否是新用户
                                SdkLoginInfo.instance.isRegUser =
                                    jsonObject.getInt("is_reg_user") == 1

                                // 注册事件触发
                                if (SdkLoginInfo.instance.isRegUser) {
                                    TraceManager.getInstance()
                                        .notifyRegister(activity)
                                }

                                // 是否需要防沉迷
                                SdkLoginInfo.instance.sdk_phone_rn =
                                    jsonObject.optInt("sdk_phone_rn")
                                // optInt and optString default to 0 and empty. So a response
                                // without sdk_phone_rn leaves it at 0, which later starts
                                // anti-addiction.
                                SdkLoginInfo.instance.sdk_phone_rn_line =
                                    jsonObject.optString("sdk_phone_rn_line")
                                // 用户注册时间戳
                                SdkLoginInfo.instance.user_register_time =
                                    jsonObject.optInt("user_register_time")
                                // naver 社区状态
                                SdkLoginInfo.instance.naverCommunityStatus =
                                    naverCommunityStatus
                                // 绑定账号信息
                                if (jsonObject.has("bind_login_type_list")) {
                                    // The list is cleared only when the key is present, so a
                                    // response without bind_login_type_list keeps the earlier
                                    // entries. Elements that are not numbers become 0 through
                                    // optInt.
                                    val jsonArray =
                                        jsonObject.optJSONArray("bind_login_type_list")
                                    SdkLoginInfo.instance.bindLoginTypeList.clear()
                                    jsonArray?.let {
                                        for (i in 0 until it.length()) {
                                            SdkLoginInfo.instance.bindLoginTypeList.add(
                                                it.optInt(
                                                    i
                                                )
                                            )
                                        }
                                    }
                                }
                                // Runs after all login fields are set, so tracing and the event
                                // query see the new uid.
                                TraceManager.getInstance().notifyLogin(activity)
                                // 查询服务端下发的 app 层事件
                                queryEventReport(activity)
                            }
                            // 显示悬浮球
                            showFloatBall(activity)
                            // 拉起防沉迷
                            if (SdkLoginInfo.instance.sdk_phone_rn == 0) {
                                // Only an sdk_phone_rn of 0 starts anti-addiction here.
                                startAntiAddiction(activity)
                            }


                            //返回结果
                            callback.onResult(0, SdkLoginInfo.instance.toJsonString())

                        } else {
                            // The server rejected the login, so the caller gets -1 with the server
                            // message. app_login_callback below is reported for both outcomes.
                            callback.onResult(
                                -1,
                                resultInfo.msg
                            )
                        }
                        // 上报登录回调埋点
                        reportEvent(
                            activity,
                            EventData("app_login_callback", null)
                        )
                    }
                } else {
                    // The proxy login failed: no server call is made, and the proxy result text
                    // goes to the caller.
                    callback.onResult(-1, result)
                }
            }
        }
        // The login page event is reported right after the hand-off to the proxy, before any login
        // result arrives.
        ProxyInvoker.invoke(
            "login",
            arrayOf(Activity::class.java, ICallback::class.java),
            arrayOf(activity, loginCallback)
        )
        // 上报登录界面埋点
        reportEvent(
            activity,
            EventData("app_show_login_page", null)
        )
    }

    fun getAreaCodeList(): List<String>? {
        // Never returns null. It returns an empty list when the result is not a list or contains
        // any non-String element. An empty list from the proxy passes the all check and comes back
        // as it is.
        val result = ProxyInvoker.invokeWithResult(
            "getAreaCodeList",
            arrayOf(),
            arrayOf()
        )
        if (result is List<*>) {
            // 只接受元素全部为 String 的列表
            return if (result.all { it is String }) {
                @Suppress("UNCHECKED_CAST")
                result as List<String>
            } else {
                emptyList()
            }
        }
        return emptyList()
    }


    /**
     * sdk 初始化为异步
     * 读取 ids 完成后，再请求 sdk 初始化接口
     */
    fun initialize(activity: Activity, landscape: Boolean, callback: ICallback) {
        Logger.i("EYuanCommSdk initialize ...")
        // Set before every check, so even a rejected call changes the value isLandscape returns.
        CommSdkImpl.landscape = landscape
        if (rejectIfNoProxy("initialize", callback)) {
            return
        }
        // The configuration checks run before the initSuccess check, so a missing code is reported
        // even after a successful init. Each failed check sends -1 without showing the dialog.
        if (TextUtils.isEmpty(ParamsUtils.getGcpCode(activity))) {
            Logger.e("初始化失败，参数异常，请检查yyxx_comm.properties中YYXX_GCP_CODE的值")
            callback.onResult(-1, "初始化失败，参数异常，请检查yyxx_comm.properties中YYXX_GCP_CODE的值")
            return
        }
        if (TextUtils.isEmpty(ParamsUtils.getGameCode(activity))) {
            Logger.e("初始化失败，参数异常，请检查yyxx_comm.properties中YYXX_GAME_CODE的值")
            callback.onResult(-1, "初始化失败，参数异常，请检查yyxx_comm.properties中YYXX_GAME_CODE的值")
            return
        }
        // 分辨率
        val resolution = DensityUtils.getResolutionByFullScreen(activity)
        // screen, and the stored aid and firebase_id when not empty, are copied into the common
        // params on every call, including calls later refused as repeats.
        CommSdkDrive.getInstance().setCommParam("screen", resolution)
        // 添加一些公共参数
        val aid =
            MMKVManager.getInstance().deviceKV.decodeString("aid", "")
        if (!TextUtils.isEmpty(aid)) {
            CommSdkDrive.getInstance().setCommParam("aid", aid!!)
        }
        val firebaseId = MMKVManager.getInstance().deviceKV.decodeString("firebase_id", "")
        if (!TextUtils.isEmpty(firebaseId)) {
            CommSdkDrive.getInstance().setCommParam("firebase_id", firebaseId!!)
        }

        // Only a completed successful init blocks a repeat call; initializing is not checked here.
        if (initSuccess) {
            Logger.e("Sdk初始化已经执行，拦截此次调用")
            callback.onResult(-1, "Sdk初始化已经执行")
            return
        }
        initializing = true
        // startInitCommSdk dismisses this dialog on any server response, success or failure.
        showLoadingDialog(activity)
        // True once restoreDeviceId or its lookup callback has finished, so the server init can
        // start at once.
        if (idsReady.get()) {
            Logger.i("读取ids成功，开始初始化...")
            // ids 获取成功，直接初始化
            initializeCore(activity, landscape, callback)
        } else {
            Logger.e("还未读取到ids，将延迟初始化")
            // Checks idsReady about once a second. With retryCount starting at 0, checks 0 to 4
            // each wait one second, and at 5 the Android id is used with type 1 and stored, and
            // idsReady is set, which ends the loop. If retryCount was already raised, fewer waits
            // happen.
            flow<Unit> {
                while (!idsReady.get()) {
                    if (retryCount.get() < 5) {
                        Logger.d("还未读取到ids，延迟1s初始化")
                        delay(1 * 1000L)
                        retryCount.getAndIncrement()
                    } else {
                        // 重试 5s 后，尝试 android_id 认证
                        Logger.d("获取广告id失败，使用android id替代")
                        CommSdkDrive.getInstance()
                            .setCommParam(
                                "device_id",
                                DeviceInfoUtils.getAndroidDeviceId(activity)
                            )
                        CommSdkDrive.getInstance().setCommParam(
                            "id_type",
                            "1"
                        )
                        EventReporter.getInstance().reportDeviceId(
                            DeviceInfoUtils.getAndroidDeviceId(activity),
                            1
                        )
                        MMKVManager.getInstance().deviceKV.encode(
                            "device_id",
                            DeviceInfoUtils.getAndroidDeviceId(activity)
                        )
                        MMKVManager.getInstance().deviceKV.encode(
                            "id_type",
                            1
                        )
                        idsReady.compareAndSet(false, true)
                    }
                }
            }.onCompletion {
                // Runs on the main dispatcher once the loop ends, then goes on to the same path as
                // the ready case.
                Logger.e("读取到ids，共延迟${retryCount.get()}s初始化接口，将进行初始化...")
                // ids 获取成功，直接初始化
                initializeCore(activity, landscape, callback)
            }.launchIn(CoroutineScope(Dispatchers.Main))
        }
    }

    fun onStop(activity: Activity) {
        if (rejectIfNoProxy("onStop")) {
            return
        }
        ProxyInvoker.invoke("onStop", arrayOf(Activity::class.java), arrayOf(activity))
    }

    fun enterGameRole(activity: Activity, roleInfo: SdkRoleInfo) {
        // The checks and the forwarded call use the name roleLauncher. The current role and server
        // are copied into SdkLoginInfo before the enterGame submit, whose result is only logged.
        if (rejectIfNoProxy("roleLauncher") || rejectIfNotInit("roleLauncher")) return

        SdkLoginInfo.instance.currentRoleId = roleInfo.roleId
        SdkLoginInfo.instance.currentRoleName = roleInfo.roleName
        SdkLoginInfo.instance.currentRoleLevel = roleInfo.roleLevel
        SdkLoginInfo.instance.currentServerId = roleInfo.serverId
        SdkLoginInfo.instance.currentServerName = roleInfo.serverName
        SdkRequest.getInstance().submitRoleData(activity, roleInfo, "enterGame") {
            Logger.d(it.toString())
        }
        ProxyInvoker.invoke(
            "roleLauncher",
            arrayOf(Activity::class.java, SdkRoleInfo::class.java),
            arrayOf(activity, roleInfo)
        )
        // 上报进入游戏角色 埋点
        reportEvent(activity, EventData("app_enter_game", null))
    }

    /**
     * Traces are cleared before the destroy call is forwarded to the proxy.
     */
    fun onDestroy(activity: Activity) {
        if (rejectIfNoProxy("onDestroy")) {
            return
        }
        // 清空用户行为跟踪
        TraceManager.getInstance().clearTraces()
        ProxyInvoker.invoke("onDestroy", arrayOf(Activity::class.java), arrayOf(activity))
    }

    // 检查 SdkProxy 是否已加载
    private fun rejectIfNoProxy(name: String, callback: ICallback? = null): Boolean {
        // Returns true to mean "reject". The callback is optional, so callers that pass none fail
        // with only the log line.
        return if (proxy == null) {
            Logger.e("invoke $name error... SdkProxy is null")
            callback?.onResult(-1, "EYuanGameSdk 初始化失败")
            true
        } else {
            false
        }
    }

    /**
     * Clears the reference after dismissing it, so a later showLoadingDialog starts with no
     * dialog.
     */
    private fun dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    // 查询服务端下发的 app 层事件并上报
    fun queryEventReport(context: Context) {
        // Uses the current userId even when it is empty. The response data must pass isJsonString.
        // Its events value is read as a string, split by splitEvents, and each piece becomes the
        // name of an SdkEvent passed to TraceManager.
        val userId = SdkLoginInfo.instance.userId
        SdkRequest.getInstance().queryEventReport(context, userId) {
            Logger.i("report_event:", it.data)
            if (isJsonString(it.data)) {
                val jsonObject = JSONObject(it.data)
                if (JsonUtils.hasJsonKey(jsonObject, "events")) {
                    val events = jsonObject.getString("events")
                    val eventArray = splitEvents(events)
                    eventArray.forEach { s ->
                        // 触发三方 task 事件上报
                        val event = SdkEvent()
                        event.eventName = s
                        TraceManager.getInstance().notifyExtEvent(context, event)
                    }
                }
            }
        }
    }

    /**
     * Only the first non-blank character decides which parser to try. A string that starts with
     * anything else, or that fails to parse, gives false. Example: " [1,2] " is trimmed and parses
     * as an array, so true; "abc" is false without parsing.
     */
    fun isJsonString(jsonString: String?): Boolean {
        if (jsonString.isNullOrBlank()) {
            return false
        }
        return try {
            val cleanedString = jsonString.trim()
            when {
                cleanedString.startsWith("{") -> {
                    JSONObject(cleanedString)
                    true
                }
                cleanedString.startsWith("[") -> {
                    JSONArray(cleanedString)
                    true
                }
                else -> false
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Checks only initSuccess, so calls made while init is still pending are rejected as well.
     */
    private fun rejectIfNotInit(name: String, callback: ICallback? = null): Boolean {
        return if (!initSuccess) {
            Logger.e("invoke $name error ... EYuanGameSdk initialized failed or not initialized yet")
            callback?.onResult(-1, "EYuanGameSdk 初始化失败或还未进行初始化")
            true
        } else {
            false
        }
    }

    /**
     * Dismisses the dialog and clears the reference, so the next showWaitingDialog starts with no
     * dialog.
     */
    private fun dismissWaitingDialog(context: Context) {
        if (waitingDialog != null) {
            waitingDialog?.dismiss()
            waitingDialog = null
        }
    }

    // 绑定手机
    fun bindPhone(context: Context, info: MemberPhoneInfo, callback: ICallback) {
        // Forwarded as bindPhoneReq with no proxy or init check; the callback is passed straight
        // to the proxy.
        ProxyInvoker.invoke(
            "bindPhoneReq",
            arrayOf(
                Context::class.java,
                MemberPhoneInfo::class.java,
                ICallback::class.java
            ),
            arrayOf(
                context,
                info,
                callback
            )
        )
    }

    // 绑定邮箱
    fun bindEmail(context: Context, info: MemberEmailInfo, callback: ICallback) {
        // Forwarded as bindEmailReq, like bindPhone, with no checks.
        ProxyInvoker.invoke(
            "bindEmailReq",
            arrayOf(
                Context::class.java,
                MemberEmailInfo::class.java,
                ICallback::class.java
            ),
            arrayOf(
                context,
                info,
                callback
            )
        )
    }

    // 请求手机验证码
    fun requestPhoneCaptcha(
        context: Context,
        areaCode: String,
        phoneNum: String,
        callback: ICallback
    ) {
        // Forwarded as phoneCaptchaReq; the area code and number are passed in that order.
        ProxyInvoker.invoke(
            "phoneCaptchaReq",
            arrayOf(
                Context::class.java,
                String::class.java,
                String::class.java,
                ICallback::class.java
            ),
            arrayOf(
                context,
                areaCode,
                phoneNum,
                callback
            )
        )
    }

    // 请求邮箱验证码
    fun requestEmailCaptcha(
        context: Context,
        email: String,
        callback: ICallback
    ) {
        // Forwarded as emailCaptchaReq with no proxy or init check.
        ProxyInvoker.invoke(
            "emailCaptchaReq",
            arrayOf(
                Context::class.java,
                String::class.java,
                ICallback::class.java
            ),
            arrayOf(
                context,
                email,
                callback
            )
        )
    }

    /**
     * Reads the result only when the server code is 1 and data is not empty. total_money defaults
     * to 0 through optInt. A total of 99 or more is passed to TraceManager, for example 99 yes and
     * 98 no, and this happens on each login that reaches this call.
     */
    private fun queryAccumulatedRecharge(context: Context, userId: String) {
        SdkRequest.getInstance().queryUserAccumulatedRecharge(context, userId) {
            if (it.code == 1) {
                if (!it.data.isNullOrEmpty()) {
                    val jsonObject = JSONObject(it.data)
                    val totalMoney = jsonObject.optInt("total_money")
                    // 累计充值达到 99 时上报
                    if (totalMoney >= 99) {
                        TraceManager.getInstance()
                            .notifyAccumulatedRecharge(context, totalMoney)
                    }
                }
            }
        }
    }

    /**
     * Resets the shared login info only on code 0, then forwards the same code and result. So the
     * caller sees the reset already done.
     */
    class LogoutCallback(
        private val callback: ICallback
    ) : ICallback {
        override fun onResult(code: Int, result: String) {
            if (code == 0) {
                SdkLoginInfo.instance.reset()
            }
            callback.onResult(code, result)
        }
    }

    /**
     * 充值封装，支付结果回调整合
     */
    fun charge(activity: Activity, chargeInfo: SdkChargeInfo, callback: ICallback) {
        // Both checks report -1 through the caller's callback before any order is created.
        if (rejectIfNoProxy("charge", callback) || rejectIfNotInit("charge", callback)) {
            return
        }
        // The caller's object is deep-copied, so the order fields filled in below never change it.
        // A null copy ends the charge with -1 before the dialog shows.
        val info: SdkChargeInfo? = BeanUtils.deepClone(chargeInfo)
        if (info == null) {
            Logger.e("支付失败，支付信息对象拷贝过程异常")
            callback.onResult(-1, "支付失败，支付信息对象拷贝过程异常")
            return
        }
        // Built with the copy, so TraceManager later sees the order fields filled in from the
        // response.
        val chargeCallback = ChargeCallback(activity, info, callback)
        // Shown before createOrder and dismissed first thing when the response arrives.
        showWaitingDialog(activity)
        SdkRequest.getInstance().createOrder(activity, "", info) {
            dismissWaitingDialog(activity)
            // Needs code 1 and non-empty data. Each missing key gets a default: empty order_id,
            // notify_url and payment_url, payment 1, and is_pay_open_browser 0. Example: data
            // {"order_id":"A1"} gives order A1, payment 1 and browser flag 0.
            if (it.code == 1 && !TextUtils.isEmpty(it.data)) {
                val jsonObject = JSONObject(it.data)
                // 获取订单号，创建订单号
                info.orderId =
                    if (JsonUtils.hasJsonKey(
                            jsonObject,
                            "order_id"
                        )
                    ) jsonObject.getString(
                        "order_id"
                    ) else ""
                // 渠道通知地址
                info.channelNotifyUrl =
                    if (JsonUtils.hasJsonKey(
                            jsonObject,
                            "notify_url"
                        )
                    ) jsonObject.getString(
                        "notify_url"
                    ) else ""
                // 支付方式，默认 1
                info.payment =
                    if (JsonUtils.hasJsonKey(
                            jsonObject,
                            "payment"
                        )
                    ) jsonObject.getInt(
                        "payment"
                    ) else 1

                // 支付地址
                info.payment_url =
                    if (JsonUtils.hasJsonKey(
                            jsonObject,
                            "payment_url"
                        )
                    ) jsonObject.getString(
                        "payment_url"
                    ) else ""

                // 是否使用浏览器支付，默认 0
                info.is_pay_open_browser =
                    if (JsonUtils.hasJsonKey(
                            jsonObject,
                            "is_pay_open_browser"
                        )
                    ) jsonObject.getInt("is_pay_open_browser") else 0


                // 执行支付
                ProxyInvoker.invoke(
                    "charge",
                    arrayOf(
                        Activity::class.java,
                        SdkChargeInfo::class.java,
                        ICallback::class.java
                    ),
                    arrayOf(activity, info, chargeCallback)
                )
            } else {
                // Order creation failed: the caller gets -1 with the server message, and the proxy
                // charge is never called.
                callback.onResult(-1, it.msg)
            }
        }
    }

    fun createRole(activity: Activity, roleInfo: SdkRoleInfo) {
        // Copies the role into SdkLoginInfo and submits createRole like enterGameRole does, then
        // records role creation in TraceManager before the proxy call.
        if (rejectIfNoProxy("roleCreate") || rejectIfNotInit("roleCreate")) return
        SdkLoginInfo.instance.currentRoleId = roleInfo.roleId
        SdkLoginInfo.instance.currentRoleName = roleInfo.roleName
        SdkLoginInfo.instance.currentRoleLevel = roleInfo.roleLevel
        SdkLoginInfo.instance.currentServerId = roleInfo.serverId
        SdkLoginInfo.instance.currentServerName = roleInfo.serverName
        SdkRequest.getInstance().submitRoleData(activity, roleInfo, "createRole") {
            Logger.d(it.toString())
        }
        // 创建角色事件统计
        TraceManager.getInstance().notifyRoleCreate(activity)
        ProxyInvoker.invoke(
            "roleCreate",
            arrayOf(Activity::class.java, SdkRoleInfo::class.java),
            arrayOf(activity, roleInfo)
        )
        // 上报创建角色埋点
        reportEvent(activity, EventData("app_create_role", null))
    }

    /**
     * Passed to the proxy's charge. It records a charge only on code 0, then forwards code and
     * result unchanged.
     */
    class ChargeCallback(
        private val activity: Activity,
        private val chargeInfo: SdkChargeInfo,
        private val sdkCallback: ICallback
    ) : ICallback {
        override fun onResult(code: Int, result: String) {
            if (code == 0) {
                // 支付成功后的事件跟踪统计
                TraceManager.getInstance().notifyCharge(activity, chargeInfo)
            }
            sdkCallback.onResult(code, result)
        }
    }

    /**
     * Returns false when either check rejects. Otherwise the proxy result is cast to Boolean, so a
     * null or non-Boolean result makes the cast throw.
     */
    fun hasExitView(activity: Activity): Boolean {
        if (rejectIfNoProxy("hasExitView")) return false
        if (rejectIfNotInit("hasExitView")) return false
        return ProxyInvoker.invokeWithResult(
            "hasExitView",
            arrayOf(Activity::class.java),
            arrayOf(activity)
        ) as Boolean
    }

    /**
     * Replaces any earlier loading dialog; initialize shows it, and startInitCommSdk dismisses it.
     */
    private fun showLoadingDialog(context: Context) {
        loadingDialog?.dismiss()
        loadingDialog = ScaleLoadingDialog(context, "")
        loadingDialog?.show()
    }

    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Checks only for a proxy; a null data Intent is forwarded as it is.
        if (rejectIfNoProxy("onActivityResult")) {
            return
        }
        ProxyInvoker.invoke(
            "onActivityResult",
            arrayOf(
                Activity::class.java,
                Int::class.java,
                Int::class.java,
                Intent::class.java
            ),
            arrayOf(activity, requestCode, resultCode, data)
        )
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        // Checks only for a proxy; a null intent is forwarded as it is.
        if (rejectIfNoProxy("onNewIntent")) {
            return
        }
        ProxyInvoker.invoke(
            "onNewIntent",
            arrayOf(Activity::class.java, Intent::class.java),
            arrayOf(activity, intent)
        )
    }

    fun setOnFloatBallLogout(callback: ICallback) {
        // Rejections send -1 to the same callback. Otherwise the callback is registered with the
        // proxy without a LogoutCallback wrapper, so this path does not reset SdkLoginInfo here.
        if (rejectIfNoProxy("setOnFloatBallLogout", callback) || rejectIfNotInit(
                "setOnFloatBallLogout",
                callback
            )
        ) {
            return
        }
        ProxyInvoker.invoke(
            "setOnFloatBallLogout",
            arrayOf(ICallback::class.java),
            arrayOf(callback)
        )
    }

    // 从服务端获取
    fun getFbPageInfo(activity: Activity, callback: ICallback) {
        // Calls the server directly with no proxy or init check. Code 1 maps to 0 with the data;
        // anything else maps to -1 with the message.
        SdkRequest.getInstance().getFbPageInfo(activity) {
            if (it.code == 1) {
                callback.onResult(0, it.data)
            } else {
                callback.onResult(-1, it.msg)
            }
        }
    }

    // 分享到 F 平台
    fun shareToFb(activity: Activity, shareFbInfo: ShareFbInfo, callback: ICallback) {
        // Forwarded as share2Fb with no proxy or init check.
        ProxyInvoker.invoke(
            "share2Fb",
            arrayOf(
                Activity::class.java,
                ShareFbInfo::class.java,
                ICallback::class.java
            ),
            arrayOf(activity, shareFbInfo, callback)
        )
    }

    // 分享到 三方
    fun shareToSocialApp(activity: Activity, shareContent: ShareContent, callback: ICallback) {
        // Forwarded with no proxy or init check.
        ProxyInvoker.invoke(
            "shareToSocialApp",
            arrayOf(
                Activity::class.java,
                ShareContent::class.java,
                ICallback::class.java
            ),
            arrayOf(activity, shareContent, callback)
        )
    }

    /**
     * Every event from this class goes through here to EventReporter.
     */
    private fun reportEvent(context: Context, eventData: EventData) {
        EventReporter.getInstance().reportEvent(context, eventData)
    }

    /**
     * Removes every bracket and double quote, then splits on commas, with no trimming. Example:
     * ["a","b"] gives a and b; ["a", "b"] gives a and " b"; [] gives a single empty string.
     */
    private fun splitEvents(eventString: String): Array<String> {
        // 使用正则表达式移除方括号和双引号
        val cleanedString = eventString
            .replace("\\[".toRegex(), "") // 移除左方括号
            .replace("]".toRegex(), "")   // 移除右方括号
            .replace("\"".toRegex(), "")  // 移除所有双引号

        // 按逗号分割字符串
        return cleanedString.split(",").toTypedArray()
    }

    /**
     * Rejections send -1 to the caller. The proxy gets a LogoutCallback, so login info is reset
     * before the caller hears of a successful logout.
     */
    fun logout(activity: Activity, callback: ICallback) {
        if (rejectIfNoProxy("logout", callback) || rejectIfNotInit("logout", callback)) {
            return
        }
        val logoutCallback = LogoutCallback(callback)
        ProxyInvoker.invoke(
            "logout",
            arrayOf(Activity::class.java, ICallback::class.java),
            arrayOf(activity, logoutCallback)
        )
    }

    fun levelUpRole(activity: Activity, roleInfo: SdkRoleInfo) {
        // Updates the current role fields in SdkLoginInfo like the other role calls, but makes no
        // submitRoleData call and reports no event, only the proxy call.
        if (rejectIfNoProxy("roleLevelUp") || rejectIfNotInit("roleLevelUp")) return
        SdkLoginInfo.instance.currentRoleId = roleInfo.roleId
        SdkLoginInfo.instance.currentRoleName = roleInfo.roleName
        SdkLoginInfo.instance.currentRoleLevel = roleInfo.roleLevel
        SdkLoginInfo.instance.currentServerId = roleInfo.serverId
        SdkLoginInfo.instance.currentServerName = roleInfo.serverName
        ProxyInvoker.invoke(
            "roleLevelUp",
            arrayOf(Activity::class.java, SdkRoleInfo::class.java),
            arrayOf(activity, roleInfo)
        )
    }

    /**
     * Pauses tracing before the call is forwarded to the proxy.
     */
    fun onPause(activity: Activity) {
        if (rejectIfNoProxy("onPause")) {
            return
        }
        // 用户行为跟踪暂停方法
        TraceManager.getInstance().notifyPause(activity)
        ProxyInvoker.invoke("onPause", arrayOf(Activity::class.java), arrayOf(activity))
    }

    /**
     * Creates the proxy at most once while creation keeps succeeding. A null result leaves the
     * field null, so the next call tries again. The value is returned so callers can assign it.
     */
    private fun initProxy(): Any? {
        if (proxy == null) {
            proxy = ProxyInvoker.createProxy(channelId)
        }
        return proxy
    }

}
