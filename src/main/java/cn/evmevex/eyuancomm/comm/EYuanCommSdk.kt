/*
 * Exposes the SDK's public calls through one shared object that forwards each request to a single
 * CommSdkImpl created in attachBaseContext, which also sets up HttpDns. Most public methods first
 * run isNotInitialized, which fails fast with code -1 while that implementation is missing. They
 * then pass a private do* helper to Activity.runOnUiThread, which runs it at once on the UI thread
 * or posts it there from any other thread. Login, logout, captcha, binding and charge calls read
 * timestamp fields and reject a call that arrives within 1500 ms of the last recorded login,
 * logout or charge. The expected order is attachBaseContext, then initApplication and initialize,
 * then login and the rest.
 */
package cn.evmevex.eyuancomm.comm

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.evmevex.eyuancomm.comm.entity.MemberEmailInfo
import cn.evmevex.eyuancomm.comm.entity.MemberPhoneInfo
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.SdkEvent
import cn.evmevex.eyuancomm.comm.entity.SdkRoleInfo
import cn.evmevex.eyuancomm.comm.entity.ShareContent
import cn.evmevex.eyuancomm.comm.entity.ShareFbInfo
import cn.evmevex.eyuancomm.comm.impl.CommSdkImpl
import cn.evmevex.eyuancomm.comm.internal.AdLoadListener
import cn.evmevex.eyuancomm.comm.internal.AdShowListener
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.network.Host
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.ParamsUtils
import cn.evmevex.eyuancomm.core.impl.ads.RewardedAdFacade
import com.tencent.msdk.dns.DnsConfig
import com.tencent.msdk.dns.MSDKDnsResolver
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/**
 * EYuanCommSdk 对外接口.
 */
class EYuanCommSdk {
    /**
     * SDK实现类.
     */
    private var impl: CommSdkImpl? = null

    /**
     * 默认的地区号数据列表.
     * 853 澳门
     * 852 香港
     * 886 台湾
     */
    var defaultCodeList: ArrayList<String> = arrayListOf("852", "853", "886")

    /**
     * 当前用户id.
     */
    private var userId: String = ""

    companion object {
        /**
        * EYuanCommSdk单例.
        */
        @JvmStatic
        fun getInstance(): EYuanCommSdk {
            // Returns the one object held by InstanceHolder's companion, so every caller shares
            // the same impl, default code list and throttling timestamps.
            return InstanceHolder.INSTANCE.get()
        }
    }

    /**
     * Private, so getInstance is the only way to reach an instance.
     */
    private constructor()

    /**
     * The companion's properties are created when the holder class is first initialized, which the
     * JVM does once under its class-initialization lock; the first getInstance call triggers it.
     */
    private class InstanceHolder {
        companion object {
            val INSTANCE: InstanceHolder = InstanceHolder() // 线程安全
            private val instance: EYuanCommSdk = EYuanCommSdk()
        }

        // Reached through the INSTANCE holder object and returns the companion's private instance,
        // so every call hands back the same object.
        fun get(): EYuanCommSdk {
            return instance
        }
    }

    /**
     * 初始化HttpDns服务
     */
    private fun initHttpDns(context: Context) {
        val dnsId = ParamsUtils.getDnsId(context)
        val dnsKey = ParamsUtils.getDnsKey(context)
        // Skips setup when either value from ParamsUtils is blank, so HttpDns is never initialized
        // for that run.
        if (dnsId.isBlank() || dnsKey.isBlank()) {
            Logger.e("initHttpDns: dnsId or dnsKey empty, skip")
            return
        }
        // Keeps only the host part of Host.HOST, without scheme, port or path, because
        // preLookupDomains takes a domain name rather than a URL.
        val host = URL(Host.HOST).host
        Logger.e("initHttpDns hots=" + host)
        try {
            // The resolver is told to look up the SDK host ahead of the first request, using the
            // id and key read above.
            val dnsConfig = DnsConfig.Builder()
                .dnsId(dnsId)
                .dnsKey(dnsKey)
                .desHttp()
                .timeoutMills(2000)  // 请求超时：2 秒
                .logLevel(0)
                .preLookupDomains(host)
                .build()
            // Any exception from building the config or from init is logged and swallowed, so
            // attachBaseContext finishes either way and impl stays set.
            MSDKDnsResolver.getInstance().init(context, dnsConfig)
            Logger.e("initHttpDns success")
        } catch (e: Exception) {
            Logger.e("initHttpDns failed: ${e.message}")
        }
    }

    /**
     * 当前APP的application.
     */
    fun initApplication(application: Application) {
        // impl is created only in attachBaseContext, so calling this earlier does nothing and logs
        // nothing.
        impl?.initApplication(application)
    }

    /**
     * @param application
     */
    fun attachBaseContext(application: Application, context: Context) {
        // This is the only place impl is assigned, and every isNotInitialized check depends on it.
        // A second call builds a new CommSdkImpl and drops this class's reference to the old one
        // with its state.
        impl = CommSdkImpl(context).also { it.attachBaseContext(application, context) }
        // Runs after impl is set, so an HttpDns failure never blocks the other SDK calls.
        initHttpDns(context)
    }

    /**
     * 初始化sdk以及审核配置(异步方式).
     * @param activity activity
     * @param isLandscape true:横屏，false:竖屏
     * @param callback  初始化结果回调
     */
    fun initialize(activity: Activity, isLandscape: Boolean, callback: ICallback) {
        // Passes only when impl exists; the success or failure of this initialization is reported
        // solely through callback.
        if (isNotInitialized("initialize", callback)) return
        // From a background thread this returns before initialization starts; from the UI thread
        // the helper runs before this returns.
        activity.runOnUiThread { doInitialize(this, activity, isLandscape, callback) }
    }

    /**
     * 初始化sdk以及审核配置(异步方式).
     */
    private fun doInitialize(sdk: EYuanCommSdk, activity: Activity, isLandscape: Boolean, callback: ICallback) {
        // Ad setup starts right after initialize is called and does not wait for its callback.
        // It runs only when an AppLovin key is configured.
        sdk.impl?.initialize(activity, isLandscape, callback)
        // 配置了 AppLovin key 时初始化广告
        if (!TextUtils.isEmpty(ParamsUtils.getAppLovinKey(activity))) {
            RewardedAdFacade().initialize(activity, ParamsUtils.getAppLovinKey(activity))
        }
    }

    /**
     * Runs on the caller's thread with no UI-thread hop, and returns false before
     * attachBaseContext.
     */
    fun hasExitView(activity: Activity): Boolean {
        if (isNotInitialized("hasExitView", null)) return false
        return impl!!.hasExitView(activity)
    }

    /**
     * Only hands the callback to impl; nothing is posted to the UI thread.
     */
    fun setOnFloatBallLogout(callback: ICallback) {
        if (isNotInitialized("setOnFloatBallLogout", callback)) return
        impl?.setOnFloatBallLogout(callback)
    }

    /**
     * No initialization check: before attachBaseContext the safe call does nothing and callback is
     * never invoked.
     */
    fun getFbPageInfo(activity: Activity, callback: ICallback) {
        impl?.getFbPageInfo(activity, callback)
    }

    /**
     * Neither ad call checks isNotInitialized or uses impl; each call creates a new
     * RewardedAdFacade and runs on the caller's thread.
     */
    fun createRewardedAd(activity: Activity, info: String, listener: AdLoadListener) {
        RewardedAdFacade().createRewardedAd(activity, info, listener)
    }

    fun showRewardAd(activity: Activity, listener: AdShowListener) {
        RewardedAdFacade().showRewardedAd(activity, listener)
    }

    /**
     * 显示玩家退出后的推广界面.
     * @param activity activity
     * @param callback 显示玩家退出界面的回调方法.
     */
    fun openExitView(activity: Activity, callback: ICallback) {
        // With impl missing the callback gets -1 and no view is opened.
        if (isNotInitialized("openExitView", callback)) return
        activity.runOnUiThread { doOpenExitView(this, activity, callback) }
    }

    /**
     * 显示玩家退出后的推广界面.
     */
    private fun doOpenExitView(sdk: EYuanCommSdk, activity: Activity, callback: ICallback) {
        sdk.impl?.openExitView(activity, callback)
    }

    /**
     * 上次调用登出的时间
     */
    private var lastLogoutMillis: Long = 0

    /**
     * 上次调用登录的时间
     */
    private var lastLoginMillis :Long = 0

    /**
     * 登录
     * @param activity activity
     * @param callback 登录结果回调
     */
    fun login(
            activity: Activity,
            callback: ICallback
    ) {
        if (isNotInitialized("login", callback)) return
        val base = impl
        // isInitializing is tested before isInitSuccess, so a login during an ongoing
        // initialization is refused with -1 instead of starting a second one.
        if (base != null && base.isInitializing()) {
            Logger.e("SDK正在初始化中")
            callback.onResult(-1, "正在初始化中，请稍后重试")
            return
        }

        // 使用可空类型防止smart cast失败
        val successBase = impl
        // A finished, successful init leads straight to the throttled login. Otherwise
        // initialize runs again and login follows whatever code it reports, even a failure.
        if (successBase != null && successBase.isInitSuccess()) {
            loginThrottled(activity, callback)
        } else {
            Logger.e("SDK未初始化，重新初始化")
            // impl passed isNotInitialized above, so this branch re-runs initialize on the
            // existing implementation.
            val re = impl
            if (re != null) {
                // Uses the orientation stored by CommSdkImpl.isLandscape() rather than a value
                // from the caller. The inner callback ignores code and result, so the caller hears
                // only from the throttled login.
                re.initialize(activity, CommSdkImpl.isLandscape(), object : ICallback {
                    override fun onResult(code: Int, result: String) {
                        loginThrottled(activity, callback)
                    }
                })
            }

        }

    }

    /**
     * 获取当前用户id.
     */
    fun getCurrentUserId(): String {
        // Returns an empty string before attachBaseContext; otherwise reads impl's user id on the
        // caller's thread.
        if (isNotInitialized("getCurrentUserId", null)) return ""
        return impl!!.getUserId()
    }

    /**
     * 登录（限制调用频率）.
     * @param activity activity
     * @param callback 登录结果回调
     */
    private fun loginThrottled(activity: Activity, callback: ICallback) {
        // Example: last login recorded at 10000 ms and a call at 11000 gives 1000 < 1500, so it is
        // rejected with -1; a call at 11600 gives 1600 and goes through. The initial 0 lets the
        // first call pass, since the current time is far above 1500.
        if (System.currentTimeMillis() - lastLoginMillis < 1500) {
            Logger.e("调用登录接口太频繁，拦截此次操作")
            callback.onResult(-1, "调用登录接口太频繁")
            return
        }
        // The timestamp is not set here but in doLogin, so the 1500 ms window starts when the UI
        // thread actually begins the login.
        activity.runOnUiThread { doLogin(this, activity, callback) }
    }

    /**
     * 登录.
     */
    private fun doLogin(sdk: EYuanCommSdk, activity: Activity, callback: ICallback) {
        // Recorded before impl.login runs, so the window counts from the attempt whatever its
        // result.
        sdk.lastLoginMillis = System.currentTimeMillis()
        sdk.impl?.login(activity, callback)
    }

    /**
     * 登出.
     * @param activity activity
     * @param callback 登出结果回调
     */
    fun logout(activity: Activity, callback: ICallback) {
        if (isNotInitialized("logout", callback)) return
        // Logout first checks the login window and then its own, so a logout within 1500 ms of a
        // login start is refused with a different message than a repeated logout.
        if (System.currentTimeMillis() - lastLoginMillis < 1500) {
            Logger.e("调用登录接口后，调用登出账号接口间隔太短，拦截此次操作")
            callback.onResult(-1, "调用登录接口后，调用登出账号接口间隔太短")
            return
        }
        if (System.currentTimeMillis() - lastLogoutMillis < 1500) {
            Logger.e("调用登出账号接口太频繁，拦截此次操作")
            callback.onResult(-1, "调用登出账号接口太频繁")
            return
        }
        activity.runOnUiThread { doLogout(this, activity, callback) }
    }

    /**
     * 登出.
     */
    private fun doLogout(sdk: EYuanCommSdk, activity: Activity, callback: ICallback) {
        // Set on the UI thread just before the logout request, like lastLoginMillis in doLogin.
        sdk.lastLogoutMillis = System.currentTimeMillis()
        sdk.impl?.logout(activity, callback)
    }

    /**
     * 获取当前版本.
     * @return 当前版本的字符串.
     */
    fun getSdkVersion(): String {
        // Returns a fixed string and needs no initialization.
        return "1.9.5"
    }

    /**
     * 发送邮箱验证码请求.
     * @param activity activity
     * @param email 邮箱
     * @param callback 获取验证码接口的返回码等.
     */
    fun emailCaptchaReq(activity: Activity, email: String, callback: ICallback) {
        if (isNotInitialized("emailCaptchaReq", callback)) return
        // Captcha and binding requests read lastLoginMillis but never update it. They are
        // therefore refused only within 1500 ms after a login starts, and repeated captcha or
        // binding calls are not throttled against each other.
        if (System.currentTimeMillis() - lastLoginMillis < 1500) {
            Logger.e("调用登录接口太频繁，拦截此次操作")
            callback.onResult(-1, "调用登录接口太频繁")
            return
        }
        activity.runOnUiThread { doEmailCaptcha(this, activity, email, callback) }
    }

    /**
     * 发送邮箱验证码请求.
     */
    private fun doEmailCaptcha(
            sdk: EYuanCommSdk,
            activity: Activity,
            email: String,
            callback: ICallback
    ) {
        sdk.impl?.requestEmailCaptcha(activity, email, callback)
    }

    /**
     * 发送手机验证码请求.
     * @param activity activity
     * @param areaCode 区号
     * @param phoneNum 手机号
     * @param callback 获取验证码接口的返回码等.
     */
    fun phoneCaptchaReq(
            activity: Activity,
            areaCode: String,
            phoneNum: String,
            callback: ICallback
    ) {
        if (isNotInitialized("phoneCaptchaReq", callback)) return
        // Same login-window check as in emailCaptchaReq.
        if (System.currentTimeMillis() - lastLoginMillis < 1500) {
            Logger.e("调用登录接口太频繁，拦截此次操作")
            callback.onResult(-1, "调用登录接口太频繁")
            return
        }
        activity.runOnUiThread { doPhoneCaptcha(this, activity, areaCode, phoneNum, callback) }
    }

    /**
     * 发送手机验证码请求.
     */
    private fun doPhoneCaptcha(
            sdk: EYuanCommSdk,
            activity: Activity,
            areaCode: String,
            phoneNum: String,
            callback: ICallback
    ) {
        sdk.impl?.requestPhoneCaptcha(activity, areaCode, phoneNum, callback)
    }

    /**
     * 绑定手机.
     * @param activity activity
     * @param info 见[MemberPhoneInfo]
     * @param callback 绑定结果的状态码和描述
     */
    fun bindPhoneReq(activity: Activity, info: MemberPhoneInfo, callback: ICallback) {
        if (isNotInitialized("bindPhoneReq", callback)) return
        // Same login-window check as in emailCaptchaReq.
        if (System.currentTimeMillis() - lastLoginMillis < 1500) {
            Logger.e("调用登录接口太频繁，拦截此次操作")
            callback.onResult(-1, "调用登录接口太频繁")
            return
        }
        activity.runOnUiThread { doBindPhone(this, activity, info, callback) }
    }

    /**
     * 绑定手机.
     */
    private fun doBindPhone(
            sdk: EYuanCommSdk,
            activity: Activity,
            info: MemberPhoneInfo,
            callback: ICallback
    ) {
        sdk.impl?.bindPhone(activity, info, callback)
    }
    /**
     * 绑定邮箱.
     * @param activity activity
     * @param info 见[MemberEmailInfo]
     * @param callback 绑定结果的状态码和描述
     */
    fun bindEmailReq(activity: Activity, info: MemberEmailInfo, callback: ICallback) {
        if (isNotInitialized("bindEmailReq", callback)) return
        // Same login-window check as in emailCaptchaReq.
        if (System.currentTimeMillis() - lastLoginMillis < 1500) {
            Logger.e("调用登录接口太频繁，拦截此次操作")
            callback.onResult(-1, "调用登录接口太频繁")
            return
        }
        activity.runOnUiThread { doBindEmail(this, activity, info, callback) }
    }

    /**
     * 绑定邮箱.
     */
    private fun doBindEmail(
            sdk: EYuanCommSdk,
            activity: Activity,
            info: MemberEmailInfo,
            callback: ICallback
    ) {
        sdk.impl?.bindEmail(activity, info, callback)
    }

    /**
     * 充值.
     * @param activity activity
     * @param chargeInfo 充值接口所需要的参数，具体参见[SdkChargeInfo]
     * @param callback 充值的结果
     */
    fun charge(activity: Activity, chargeInfo: SdkChargeInfo, callback: ICallback) {
        if (isNotInitialized("charge", callback)) return
        // Charge uses its own lastChargeMillis, set in doCharge, so a recent login does not block
        // a charge; only a charge started within 1500 ms does.
        if (System.currentTimeMillis() - lastChargeMillis < 1500) {
            Logger.e("调用充值接口太频繁，拦截此次操作")
            callback.onResult(-1, "调用充值接口太频繁")
            return
        }
        activity.runOnUiThread { doCharge(this, activity, chargeInfo, callback) }
    }

    /**
     * 角色信息上传—进入游戏.
     * @param activity activity
     * @param roleInfo 所需参数见[SdkRoleInfo]
     */
    fun roleLauncher(activity: Activity, roleInfo: SdkRoleInfo) {
        // Role reports pass a null callback, so a missing impl is only logged and the caller gets
        // no signal.
        if (isNotInitialized("roleLauncher", null)) return
        activity.runOnUiThread { doRoleLauncher(this, activity, roleInfo) }
    }

    /**
     * 角色信息上传—进入游戏.
     */
    private fun doRoleLauncher(sdk: EYuanCommSdk, activity: Activity, info: SdkRoleInfo) {
        sdk.impl?.enterGameRole(activity, info)
    }

    /**
     * 角色信息上传—创建角色.
     * @param activity activity
     * @param roleInfo 所需参数见[SdkRoleInfo]
     */
    fun roleCreate(activity: Activity, roleInfo: SdkRoleInfo) {
        if (isNotInitialized("roleCreate", null)) return
        activity.runOnUiThread { doRoleCreate(this, activity, roleInfo) }
    }

    /**
     * 角色信息上传—创建角色.
     */
    private fun doRoleCreate(sdk: EYuanCommSdk, activity: Activity, info: SdkRoleInfo) {
        sdk.impl?.createRole(activity, info)
    }

    /**
     * 角色信息上传—角色升级.
     * @param activity activity
     * @param roleInfo 所需参数见[SdkRoleInfo]
     */
    fun roleLevelUp(activity: Activity, roleInfo: SdkRoleInfo) {
        if (isNotInitialized("roleLevelUp", null)) return
        activity.runOnUiThread { doRoleLevelUp(this, activity, roleInfo) }
    }

    /**
     * 角色信息上传—角色升级.
     */
    private fun doRoleLevelUp(sdk: EYuanCommSdk, activity: Activity, info: SdkRoleInfo) {
        sdk.impl?.levelUpRole(activity, info)
    }

    /**
     * 上次调用充值的时间
     */
    private var lastChargeMillis: Long = 0

    /**
     * 获取地区区号
     */
    fun getAreaCodeList(): List<String> {
        // Before attachBaseContext this returns the public defaultCodeList object itself, not a
        // copy.
        if (isNotInitialized("getAreaCodeList", null)) return defaultCodeList
        // The repeated check is false at this point because the line above already returned, so
        // the result is impl's list whenever impl exists.
        return if (isNotInitialized(
                        "getAreaCodeList",
                        null
                ) || impl == null
        ) defaultCodeList else impl?.getAreaCodeList()!!
    }

    /**
     * 充值.
     */
    private fun doCharge(
            sdk: EYuanCommSdk,
            activity: Activity,
            info: SdkChargeInfo,
            callback: ICallback
    ) {
        // Recorded on the UI thread before the charge request, so the window counts from the
        // attempt rather than from its result.
        sdk.lastChargeMillis = System.currentTimeMillis()
        sdk.impl?.charge(activity, info, callback)
    }

    /**
     * 打开 Naver 社区.
     * @param activity activity
     */
    fun openNaverCommunity(activity: Activity, callback: ICallback) {
        // With impl missing the callback receives -1 and nothing is opened.
        if (isNotInitialized("openNaverCommunity", callback)) return
        activity.runOnUiThread { doOpenNaverCommunity(this, activity, callback) }
    }

    /**
     * 打开 Naver 社区.
     */
    private fun doOpenNaverCommunity(
            sdk: EYuanCommSdk,
            activity: Activity,
            callback: ICallback
    ) {
        sdk.impl?.openNaverCommunity(activity, callback)
    }

    /**
     * 开始防沉迷调用.
     * @param activity activity
     */
    fun startAntiAddiction(activity: Activity) {
        // No initialization check: before attachBaseContext the posted helper's safe call does
        // nothing.
        activity.runOnUiThread { doStartAntiAddiction(this, activity) }
    }

    /**
     * 开始防沉迷调用.
     */
    private fun doStartAntiAddiction(sdk: EYuanCommSdk, activity: Activity) {
        sdk.impl?.startAntiAddiction(activity)
    }

    /**
     * 上报事件.
     * @param context activity
     * @param sdkEvent 见[SdkEvent]
     */
    @Throws(JSONException::class)
    fun traceEvent(context: Context, sdkEvent: SdkEvent) {
        // Runs on the caller's thread with no UI-thread hop; the @Throws lets Java callers catch a
        // JSONException raised through impl.
        if (isNotInitialized("traceEvent", null)) return
        impl?.traceEvent(context, sdkEvent)
    }

    /**
     * 记录数据事件.
     * @param context activity
     * @param pn 事件名称
     * @param pv 事件参数
     */
    fun recordEvent(context: Context, pn: String, pv: JSONObject?) {
        // Runs on the caller's thread, and a null pv is forwarded as is.
        if (isNotInitialized("recordEvent", null)) return
        impl?.recordEvent(context, pn, pv)
    }

    /**
     * 发动页面分享.
     * @param activity activity
     * @param shareContent shareContent
     * @param callback 分享后的回调
     */
    fun shareToSocialApp(activity: Activity, shareContent: ShareContent, callback: ICallback) {
        // No initialization check: with impl null the helper does nothing and callback is never
        // called.
        activity.runOnUiThread { doShareToSocialApp(this, activity, shareContent, callback) }
    }

    /**
     * 分享到 Facebook
     * @param shareFbInfo shareFbInfo
     * @param callback
     */
    fun share2Fb(activity: Activity, shareFbInfo: ShareFbInfo, callback: ICallback) {
        // No initialization check, the same as shareToSocialApp.
        activity.runOnUiThread { doShare2Fb(this, activity, shareFbInfo, callback) }
    }

    /**
     * 发动页面分享.
     */
    private fun doShareToSocialApp(
            sdk: EYuanCommSdk,
            activity: Activity,
            shareContent: ShareContent,
            callback: ICallback
    ) {
        sdk.impl?.shareToSocialApp(activity, shareContent, callback)
    }

    /**
     * 分享到 Facebook
     * @param shareFbInfo shareFbInfo
     * @param callback
     */
    private fun doShare2Fb(sdk: EYuanCommSdk, activity: Activity, info: ShareFbInfo, callback: ICallback) {
        sdk.impl?.shareToFb(activity, info, callback)
    }

    /**
     * 打开会员中心.
     * @param activity activity
     */
    fun openMemberCenter(activity: Activity) {
        // Passes a null callback, so a missing impl is only logged.
        if (isNotInitialized("openMemberCenter", null)) return
        activity.runOnUiThread { doOpenMemberCenter(this, activity) }
    }

    /**
     * 打开会员中心.
     */
    private fun doOpenMemberCenter(sdk: EYuanCommSdk, activity: Activity) {
        sdk.impl?.openMemberCenter(activity)
    }

    /**
     * 调度生命周期方法.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Each lifecycle forwarder below is skipped silently before attachBaseContext. When called
        // from the UI thread, as activity lifecycle methods are, the helper runs at once inside
        // this call.
        if (isNotInitialized("onActivityResult", null)) return
        activity.runOnUiThread { doOnActivityResult(this, activity, requestCode, resultCode, data) }
    }

    /**
     * 调度生命周期方法.
     */
    private fun doOnActivityResult(
            sdk: EYuanCommSdk,
            activity: Activity,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        sdk.impl?.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * 调度生命周期方法.
     */
    fun onDestroy(activity: Activity) {
        // Forwards the destroy event only if impl exists; nothing here clears impl or the
        // timestamps.
        if (isNotInitialized("onDestroy", null)) return
        activity.runOnUiThread { doOnDestroy(this, activity) }
    }

    /**
     * 调度生命周期方法.
     */
    private fun doOnDestroy(sdk: EYuanCommSdk, activity: Activity) {
        sdk.impl?.onDestroy(activity)
    }

    /**
     * 调度生命周期方法.
     */
    fun onNewIntent(activity: Activity, intent: Intent?) {
        if (isNotInitialized("onNewIntent", null)) return
        activity.runOnUiThread { doOnNewIntent(this, activity, intent) }
    }

    /**
     * 调度生命周期方法.
     */
    private fun doOnNewIntent(sdk: EYuanCommSdk, activity: Activity, intent: Intent?) {
        sdk.impl?.onNewIntent(activity, intent)
    }

    /**
     * 调度生命周期方法.
     */
    fun onPause(activity: Activity) {
        if (isNotInitialized("onPause", null)) return
        activity.runOnUiThread { doOnPause(this, activity) }
    }

    /**
     * 调度生命周期方法.
     */
    private fun doOnPause(sdk: EYuanCommSdk, activity: Activity) {
        sdk.impl?.onPause(activity)
    }

    /**
     * 调度生命周期方法.
     */
    fun onRestart(activity: Activity) {
        if (isNotInitialized("onRestart", null)) return
        activity.runOnUiThread { doOnRestart(this, activity) }
    }

    /**
     * 调度生命周期方法.
     */
    private fun doOnRestart(sdk: EYuanCommSdk, activity: Activity) {
        sdk.impl?.onRestart(activity)
    }

    /**
     * 调度生命周期方法.
     */
    fun onResume(activity: Activity) {
        if (isNotInitialized("onResume", null)) return
        activity.runOnUiThread { doOnResume(this, activity) }
    }

    /**
     * 调度生命周期方法.
     */
    private fun doOnResume(sdk: EYuanCommSdk, activity: Activity) {
        sdk.impl?.onResume(activity)
    }

    /**
     * 调度生命周期方法.
     */
    fun onStart(activity: Activity) {
        if (isNotInitialized("onStart", null)) return
        activity.runOnUiThread { doOnStart(this, activity) }
    }

    /**
     * 调度生命周期方法.
     */
    private fun doOnStart(sdk: EYuanCommSdk, activity: Activity) {
        sdk.impl?.onStart(activity)
    }

    /**
     * 调度生命周期方法.
     */
    fun onStop(activity: Activity) {
        if (isNotInitialized("onStop", null)) return
        activity.runOnUiThread { doOnStop(this, activity) }
    }

    /**
     * 调度生命周期方法.
     */
    private fun doOnStop(sdk: EYuanCommSdk, activity: Activity) {
        sdk.impl?.onStop(activity)
    }

    /**
     * 调用接口前，判断是否初始化
     */
    private fun isNotInitialized(function: String, callback: ICallback?): Boolean {
        // Checks only that impl exists, not whether initialize succeeded; login is the only caller
        // that also asks impl about its init state.
        if (impl == null) {
            Logger.e("invoke $function error ... EYuanCommSdk initialized failed or not initialized yet")
            if (callback != null)
                callback.onResult(-1, "EYuanCommSdk 初始化失败或还未进行初始化")
            return true
        }
        return false
    }

    /**
     * 打开客服
     */
    fun openCustomerService(activity: Activity, callback: ICallback) {
        // With impl missing the callback receives -1.
        if (isNotInitialized("openCustomerService", callback)) return
        activity.runOnUiThread { doOpenCustomerService(this, activity, callback) }
    }

    private fun doOpenCustomerService(sdk: EYuanCommSdk, activity: Activity, callback: ICallback) {
        impl?.openCustomerService(activity, callback)
    }

    /**
     * 唤起问卷
     * @param url  问卷地址
     * @param callback  回调
     */
    fun openQuestionnaire(context: Context, url: String, callback: ICallback) {
        if (isNotInitialized("openQuestionnaire", callback)) return
        // An Activity routes the call through its UI thread. Any other Context calls impl directly
        // on the caller's thread, so an application context used from a background thread keeps
        // the work on that thread.
        if (context is Activity) {
            context.runOnUiThread { doOpenQuestionnaire(this, context, url, callback) }
        } else {
            impl?.openQuestionnaire(context, url, callback)
        }
    }

    /**
     * 唤起问卷
     * @param url  问卷地址
     * @param callback  回调
     */
    private fun doOpenQuestionnaire(
            sdk: EYuanCommSdk,
            activity: Activity,
            url: String,
            callback: ICallback
    ) {
        // Reached only from the Activity branch of openQuestionnaire, and it forwards the same url
        // and callback.
        impl?.openQuestionnaire(activity, url, callback)
    }
}
