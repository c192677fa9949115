/*
 * Connects the SDK's channel interfaces to Huawei services: JOS game init, AppGallery Connect
 * sign-in with three providers, HiAnalytics events, in-app payment through HuaweiIapPay, and a
 * floating-ball menu. initApplication must run first because it assigns analytics and initializes
 * AGConnect; initialize then starts JOS init, and its success path registers the token listener
 * that reports every login and stores the provider for auto-login. login shows either an
 * auto-login prompt or the provider menu, and startSignIn drives AGConnectAuth until
 * onSignInSuccess or onSignInFailure closes the dialogs. The lifecycle overrides refresh the
 * shared activity and move the floating ball; loggedIn, loginCallback and the dialog fields are
 * shared by all these paths.
 */
package cn.evmevex.eyuancomm.impl.channel.huawei

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import cn.evmevex.eyuancomm.comm.entity.MemberEmailInfo
import cn.evmevex.eyuancomm.comm.entity.MemberPhoneInfo
import cn.evmevex.eyuancomm.comm.entity.ResultInfo
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.ShareContent
import cn.evmevex.eyuancomm.comm.entity.ShareFbInfo
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.internal.feature.IApplication
import cn.evmevex.eyuancomm.comm.internal.feature.IFeature
import cn.evmevex.eyuancomm.comm.internal.feature.IFloatBall
import cn.evmevex.eyuancomm.comm.internal.feature.ILifeCycle
import cn.evmevex.eyuancomm.comm.network.SdkRequest
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import cn.evmevex.eyuancomm.comm.widget.ScaleLoadingDialog
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.impl.channel.huawei.floatview.FloatBall
import cn.evmevex.eyuancomm.impl.channel.huawei.floatview.FloatBallMenu
import cn.evmevex.eyuancomm.impl.channel.huawei.floatview.FloatCenterServiceManager
import cn.evmevex.eyuancomm.impl.channel.huawei.floatview.FloatFeature
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.LogUtils
import cn.evmevex.support.hawkeye.ToastUtils
import com.huawei.agconnect.AGConnectInstance
import com.huawei.agconnect.AGConnectOptionsBuilder
import com.huawei.agconnect.api.AGConnectApi
import com.huawei.agconnect.auth.AGConnectAuth
import com.huawei.agconnect.auth.SignInResult
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hmf.tasks.Task
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance
import com.huawei.hms.analytics.HiAnalyticsTools
import com.huawei.hms.api.HuaweiMobileServicesUtil
import com.huawei.hms.common.ApiException
import com.huawei.hms.jos.AppParams
import com.huawei.hms.jos.JosApps
import com.huawei.hms.jos.games.Games
import com.huawei.hms.jos.games.buoy.BuoyClient
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.utils.ResourceLoaderUtil
import org.json.JSONObject

/**
 * Implements four SDK interfaces in one object, so all of them share the same activity, callbacks
 * and sign-in state.
 */
class HuaweiChannelFeature : IFeature, IApplication, ILifeCycle, IFloatBall {
    private lateinit var activity: Activity
    private lateinit var loginCallback: ICallback
    /**
     * Stays null until onFloatBallLogout registers it; the switch-account menu item notifies it
     * with code 0 before signing out.
     */
    private var floatLogoutCallback: ICallback? = null
    private lateinit var analytics: HiAnalyticsInstance
    /**
     * Replaced when a sign-in fails with status 7400 and JOS init is run again.
     */
    private lateinit var initTask: Task<Void>
    private var landscape: Boolean = false
    /**
     * Only the token listener sets this to true, after a non-empty token; login returns early
     * while it is true, and logout, the switch-account item and a sign-in failure clear it.
     */
    private var loggedIn: Boolean = false
    private var buoyClient: BuoyClient? = null
    private var loginDialog: LoginDialog? = null
    private var linkDialog: LinkDialog? = null
    private var loadingDialog: ScaleLoadingDialog? = null
    /**
     * Provider of the last successful sign-in in this process, -1 until one succeeds; the link
     * dialog reads it to hide the provider already in use, and with -1 none of its visibility
     * branches runs.
     */
    private var loginType = -1
    private var pendingLoginType = -1 // 即将使用到的登录方式
    /**
     * Key in the MMKV user store; reading -1 means no provider has been stored yet.
     */
    private val loginTypeKey = "hwLoginType"
    /**
     * Handed to FloatCenterServiceManager.init in onInitSuccess, so the menu works only after JOS
     * init has succeeded.
     */
    private val floatBallCallback = object : FloatBall.FloatBallCallback {
        override fun onDismissMenu(ball: FloatBall) {
            ball.dismissMenu()
        }

        // Builds a new list on each call, in the order switch account, link, close.
        override fun onInitMenuData(): MutableList<FloatBallMenu.FloatBallMenuItem> {
            val data: MutableList<FloatBallMenu.FloatBallMenuItem> = mutableListOf()
            data.add(
                FloatBallMenu.FloatBallMenuItem(
                    FloatFeature.FEATURE_SWITCH
                )
            )
            data.add(FloatBallMenu.FloatBallMenuItem(FloatFeature.FEATURE_LINK))
            data.add(
                FloatBallMenu.FloatBallMenuItem(
                    FloatFeature.FEATURE_CLOSE
                )
            )
            return data
        }

        override fun onMenuItemClick(
            ball: FloatBall,
            item: FloatBallMenu.FloatBallMenuItem,
            index: Int
        ) {
            when (item.type) {
                FloatFeature.FEATURE_CLOSE -> {
                    ball.dismissMenu()
                }

                // Order matters: loggedIn must be false before login is called or login returns at
                // once; login reuses the callback from the earlier login, so a login must have run
                // before.
                FloatFeature.FEATURE_SWITCH -> {
                    floatLogoutCallback?.onResult(0, "浮标切换账号")
                    FloatCenterServiceManager.instance.detach()
                    AGConnectAuth.getInstance().signOut()
                    loggedIn = false
                    login(activity, loginCallback)
                }

                FloatFeature.FEATURE_LINK -> {
                    // Any open link dialog is dismissed first, so repeated taps on the menu never
                    // stack two dialogs.
                    linkDialog?.run {
                        dismiss()
                        linkDialog = null
                    }
                    // The when block hides the icon of the provider the player is signed in with;
                    // for example loginType 2 hides the Facebook icon and leaves HUAWEI and
                    // Google.
                    linkDialog = LinkDialog(activity, landscape).apply {
                        // provider ids: 1 HUAWEI, 2 Facebook, 8 Google
                        when (loginType) {
                            1 -> {
                                ivHw.visibility = View.GONE
                                ivGoogle.visibility = View.VISIBLE
                                ivFacebook.visibility = View.VISIBLE
                            }

                            2 -> {
                                ivHw.visibility = View.VISIBLE
                                ivGoogle.visibility = View.VISIBLE
                                ivFacebook.visibility = View.GONE
                            }

                            8 -> {
                                ivHw.visibility = View.VISIBLE
                                ivGoogle.visibility = View.GONE
                                ivFacebook.visibility = View.VISIBLE
                            }
                        }

                        // Each icon disables itself for 1000 ms after a tap, so a double tap
                        // cannot start two operations.
                        ivClose.setOnClickListener {
                            it.isClickable = false
                            linkDialog?.run {
                                dismiss()
                                linkDialog = null
                            }
                            it.postDelayed({
                                it.isClickable = true
                            }, 1000L)
                        }
                        // The dialog stays open here; onLinkSuccess closes it, and a failure
                        // leaves it open for another try.
                        ivHw.setOnClickListener {
                            it.isClickable = false
                            linkAccount(activity, 1)
                            it.postDelayed({
                                it.isClickable = true
                            }, 1000L)
                        }
                        ivGoogle.setOnClickListener {
                            it.isClickable = false
                            linkAccount(activity, 8)
                            it.postDelayed({
                                it.isClickable = true
                            }, 1000L)
                        }
                        ivFacebook.setOnClickListener {
                            it.isClickable = false
                            linkAccount(activity, 2)
                            it.postDelayed({
                                it.isClickable = true
                            }, 1000L)
                        }
                        show()
                    }
                }
            }
        }

        // A half ball gets the left or right image at alpha 0.8, a full ball gets the centred
        // image at alpha 1.0; alpha is set on both paths because the same view is updated again
        // and again.
        override fun onUpdateBallView(ballView: ImageView, isLeft: Boolean, isHalf: Boolean) {
            val resId: Int
            if (isHalf) {
                resId = if (isLeft) {
                    ballView.alpha = 0.8F
                    ResUtils.getResId(
                        activity, "yyxx_float_logo_left_img_magic", "drawable"
                    )
                } else {
                    ballView.alpha = 0.8F
                    ResUtils.getResId(
                        activity, "yyxx_float_logo_right_img_magic", "drawable"
                    )
                }
            } else {
                resId = ResUtils.getResId(
                    activity, "yyxx_float_logo_img_magic", "drawable"
                )
                ballView.alpha = 1.0F
            }
            ballView.setBackgroundResource(resId)
        }
    }

    /**
     * Any exception while reading agconnect-services.json or initializing AGConnect is swallowed
     * without a log, so initialization carries on without it.
     */
    override fun initApplication(application: Application) {
        HuaweiMobileServicesUtil.setApplication(application)

        try {
            val builder = AGConnectOptionsBuilder()
            val inputStream = application.assets.open("agconnect-services.json")
            builder.setInputStream(inputStream)
            AGConnectInstance.initialize(application, builder)
        } catch (ignore: Exception) {
        }
        HiAnalyticsTools.enableLog()
        // analytics is lateinit, so logout and onSignInSuccess fail if this method has not run
        // first.
        analytics = HiAnalytics.getInstance(application)
    }

    /**
     * The result reaches cb asynchronously from the task listeners, not before this method
     * returns.
     */
    override fun initialize(activity: Activity, isLandscape: Boolean, cb: ICallback) {
        this.activity = activity
        this.landscape = isLandscape
        // The activity and the landscape flag are kept for later dialogs, which are sized by
        // landscape.
        ResourceLoaderUtil.setmContext(activity)
        // A reference to the empty noOp function is passed as the second AppParams argument.
        initTask = JosApps.getJosAppsClient(activity)
            .init(AppParams(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME, ::noOp))
        // Success leads to onInitSuccess and failure to onInitFailure; the complete listener runs
        // after either and only logs.
        initTask.addOnSuccessListener {
            onInitSuccess(activity, isLandscape, cb)
        }.addOnFailureListener(OnFailureListener {
            onInitFailure(cb, it)
        }).addOnCompleteListener {
            onInitComplete(it)
        }
    }

    override fun startAntiAddiction(activity: Activity) {
    }

    /**
     * When already logged in this returns without calling the callback at all.
     */
    override fun login(activity: Activity, callback: ICallback) {
        if (loggedIn) {
            return
        }
        this.activity = activity
        this.loginCallback = callback
        // Signs out first, so every sign-in starts with no current user.
        AGConnectAuth.getInstance().signOut()
        loginDialog?.run {
            dismiss()
            loginDialog = null
        }
        val lastType = MMKVManager.getInstance().userKV.getInt(loginTypeKey, -1)
        if (lastType == -1) {
            showAccountMenu(activity)
        } else {
            val autoLoginDialog = AutoLoginDialog(activity)
            // A result of 1 resumes the stored provider; any other value falls back to the
            // provider menu.
            autoLoginDialog.resultCallback = fun(result: Int) {
                if (result == 1) {
                    startSignIn(
                        activity, MMKVManager.getInstance().userKV.getInt(loginTypeKey, -1)
                    )
                } else {
                    showAccountMenu(activity)
                }
            }
            autoLoginDialog.show()
        }
    }

    /**
     * The callback is answered synchronously with code 0; the stored provider is kept, so the next
     * login offers auto-login again.
     */
    override fun logout(activity: Activity, callback: ICallback) {
        this.activity = activity
        AGConnectAuth.getInstance().signOut()
        // The dollar sign is escaped so Kotlin does not read it as a string template.
        analytics.onEvent("\$SignOut", null)
        FloatCenterServiceManager.instance.detach()
        loggedIn = false
        callback.onResult(0, "用户登出成功")
    }

    override fun bindEmailReq(context: Context, info: MemberEmailInfo, callback: ICallback) {
    }

    override fun emailCaptchaReq(context: Context, email: String, callback: ICallback) {
    }

    override fun phoneCaptchaReq(
        context: Context,
        areaCode: String,
        phoneNum: String,
        callback: ICallback
    ) {
    }

    override fun getAreaCodeList(): List<Any> {
        return emptyList()
    }

    override fun bindPhoneReq(context: Context, info: MemberPhoneInfo, callback: ICallback) {
    }

    /**
     * The loading dialog is shown here and hidden on every path that calls the callback.
     */
    override fun charge(activity: Activity, chargeInfo: SdkChargeInfo, callback: ICallback) {
        this.activity = activity
        showLoading(activity)
        HuaweiIapPay.getInstanceLazy().startPay(activity, chargeInfo,
            object : HuaweiIapPay.PayCallback {
                override fun onResult(code: Int, massage: String) {
                    when (code) {
                        // Pay codes 0 and 1 both carry a JSON message that is passed to
                        // notifyOrder; with a server code of 1 or 2, pay code 0 completes with
                        // success, while pay code 1 calls queryProductInfo and leaves both the
                        // callback and the loading dialog pending. For example pay code 1 with
                        // server code 2 logs that consumption succeeded and restarts the purchase.
                        0, 1 -> {
                            val jsonObject = JSONObject(massage)
                            SdkRequest.getInstance()
                                .notifyOrder(activity, jsonObject) { resultInfo: ResultInfo ->
                                    when (resultInfo.code) {
                                        1, 2 -> {
                                            if (code == 0) {
                                                hideLoading()
                                                Logger.d("支付流程完成")
                                                callback.onResult(0, "支付流程完成")
                                            } else {
                                                Logger.d("重新消耗成功，继续发起支付")
                                                HuaweiIapPay.getInstanceLazy()
                                                    .queryProductInfo(activity, chargeInfo)
                                            }
                                        }

                                        else -> {
                                            hideLoading()
                                            Logger.d("通知发货发生异常")
                                            callback.onResult(-1, "通知发货发生异常")
                                        }
                                    }
                                }

                        }

                        else -> {
                            // Any other pay code ends the flow with -1.
                            hideLoading()
                            Logger.d("支付发生异常")
                            callback.onResult(-1, "支付发生异常")
                        }
                    }
                }
            })
    }

    /**
     * Always returns false, so no exit view is ever offered by this channel.
     */
    override fun hasExitView(activity: Activity): Boolean {
        this.activity = activity
        return false
    }

    override fun attachBaseContext(application: Application, context: Context) {
    }

    override fun openExitView(activity: Activity, callback: ICallback) {
        this.activity = activity
    }

    override fun openMemberCenter(activity: Activity) {
    }

    override fun shareToSocialApp(
        activity: Activity,
        shareContent: ShareContent,
        callback: ICallback
    ) {
    }

    override fun share2Fb(activity: Activity, shareFbInfo: ShareFbInfo, callback: ICallback) {
        // Passes the share to the core SDK instead of a Huawei API.
        EYuanGameSdk.getInstance().share2Fb(activity, shareFbInfo, callback)
    }

    override fun initFailed(context: Context) {
    }

    override fun getChannelVersion(): String {
        // Returned as a fixed string.
        return "6.3.0.301"
    }

    override fun getChannelName(): String {
        return "huawei"
    }

    /**
     * The floating ball is detached on pause and attached again on resume, so it only shows while
     * the activity is in the foreground.
     */
    override fun onPause(activity: Activity) {
        this.activity = activity
        AGConnectApi.getInstance().activityLifecycle().onPause()
        FloatCenterServiceManager.instance.detach()
    }

    override fun onStop(activity: Activity) {
        this.activity = activity
        AGConnectApi.getInstance().activityLifecycle().onStop()
    }

    override fun onResume(activity: Activity) {
        this.activity = activity
        AGConnectApi.getInstance().activityLifecycle().onResume()
        FloatCenterServiceManager.instance.attach()
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        this.activity = activity
        AGConnectApi.getInstance().activityLifecycle().onNewIntent(intent)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?) {
        this.activity = activity
        AGConnectApi.getInstance().activityLifecycle().onActivityResult(requestCode, resultCode, intent)
        // Both AGConnect and the payment helper receive the result, so sign-in and payment screens
        // can report back through the same call.
        HuaweiIapPay.getInstanceLazy().onActivityResult(activity, requestCode, resultCode, intent)
    }

    override fun onStart(activity: Activity) {
        this.activity = activity
        AGConnectApi.getInstance().activityLifecycle().onStart()
    }

    override fun onRestart(activity: Activity) {
        this.activity = activity
        AGConnectApi.getInstance().activityLifecycle().onRestart()
    }

    override fun onDestroy(activity: Activity) {
        this.activity = activity
        AGConnectApi.getInstance().activityLifecycle().onDestroy()
        // Releases the floating-ball manager, so it needs init again before it can be shown.
        FloatCenterServiceManager.instance.release()
    }

    override fun onFloatBallLogout(callback: ICallback) {
        floatLogoutCallback = callback
    }

    override fun showFloatBall(activity: Activity) {
        FloatCenterServiceManager.instance.attach()
    }

    override fun hideFloatBall(activity: Activity) {
        FloatCenterServiceManager.instance.detach()
    }

    private fun startSignIn(activity: Activity, loginType: Int) {
        // Stored before signIn starts, so that the token listener can save the provider that
        // produced the token.
        pendingLoginType = loginType
        showLoading(activity)
        AGConnectAuth.getInstance().signIn(activity, loginType)
            .addOnSuccessListener(OnSuccessListener {
                onSignInSuccess(loginType, it)
            }).addOnFailureListener(OnFailureListener {
                onSignInFailure(activity, loginType, it)
            })
    }

    private fun onInitSuccess(activity: Activity, isLandscape: Boolean, callback: ICallback) {
        // The AGConnect onCreate event is forwarded only once JOS init has succeeded.
        AGConnectApi.getInstance().activityLifecycle().onCreate(activity)
        buoyClient = Games.getBuoyClient(activity)

        // Registered once per successful initialize; a login is reported as JSON, so a token "abc"
        // arrives as {"access_token":"abc"} with code 0.
        AGConnectAuth.getInstance().addTokenListener {
            if (TextUtils.isEmpty(it.token)) {
                return@addTokenListener
            }
            loggedIn = true
            val jsonObject = JSONObject()
            jsonObject.put("access_token", it.token)
            loginCallback.onResult(0, jsonObject.toString())
            // The provider is saved only after a non-empty token arrives, so a failed or cancelled
            // sign-in never becomes the auto-login choice. pendingLoginType is set in startSignIn
            // before signIn starts, so it names the provider that produced this token.
            MMKVManager.getInstance().userKV.encode(loginTypeKey, pendingLoginType)
        }

        // Gives the float manager the landscape flag and the menu callback defined above.
        FloatCenterServiceManager.instance.init(activity, isLandscape, floatBallCallback)
        LogUtils.e("华为SDK初始化成功")
        callback.onResult(0, "华为SDK初始化成功")
    }

    private fun onInitFailure(callback: ICallback, error: Exception?) {
        Logger.d("华为SDK初始化失败, ${error?.message}")
        LogUtils.e("init failed, ${error?.message}")
        // The status codes only change what is logged; the callback always receives -1.
        if (error is ApiException) {
            when (error.statusCode) {
                7002 -> Logger.e("Network error")
                7400 -> Logger.e("has reject the protocol")
                7401 -> Logger.e("has reject the protocol")
            }
        }
        callback.onResult(-1, "华为SDK初始化失败")
    }

    private fun onInitComplete(task: Task<Void>) {
        Logger.d("OnComplete")
    }

    private fun noOp() {
    }

    /**
     * The dialog stays open until onSignInSuccess dismisses it, so a failed sign-in leaves the
     * provider choice on screen.
     */
    private fun showAccountMenu(activity: Activity) {
        loginDialog = LoginDialog(activity, landscape).apply {
            ivHw.setOnClickListener {
                it.isClickable = false
                startSignIn(activity, 1)
                it.postDelayed({
                    it.isClickable = true
                }, 1000L)
            }
            ivGoogle.setOnClickListener {
                it.isClickable = false
                startSignIn(activity, 8)
                it.postDelayed({
                    it.isClickable = true
                }, 1000L)
            }
            ivFacebook.setOnClickListener {
                it.isClickable = false
                startSignIn(activity, 2)
                it.postDelayed({
                    it.isClickable = true
                }, 1000L)
            }
            show()
        }
    }

    /**
     * Does not call loginCallback; the token listener reports the login, and this method only
     * closes dialogs and records analytics.
     */
    private fun onSignInSuccess(loginType: Int, signInResult: SignInResult) {
        hideLoading()
        loginDialog?.run {
            dismiss()
            loginDialog = null
        }
        // Maps the provider to the analytics value; for example 8 gives "google", and any id not
        // listed gives an empty string.
        val channel = when (loginType) {
            1 -> {
                "huawei"
            }

            2 -> {
                "facebook"
            }

            8 -> {
                "google"
            }

            else -> ""
        }
        val bundle = Bundle()
        bundle.putString("\$LoanChannel", channel)
        analytics.onEvent("\$SignIn", bundle)
        // Saved for the link dialog, which hides the provider stored here.
        this.loginType = loginType

    }

    private fun onSignInFailure(activity: Activity, loginType: Int, error: Exception) {
        Logger.e(error.localizedMessage)
        if (error is ApiException) {
            // Status 7400 re-runs JOS init and retries the same provider once that init succeeds;
            // a failed init (the agreement refused again) ends the login as failed. The new
            // initTask's listeners do not call onInitSuccess, so the existing token listener stays
            // the only one.
            if (error.statusCode == 7400) {
                // re-initialize and retry the sign-in
                Logger.e("reInit...")
                initTask = JosApps.getJosAppsClient(activity).init(
                    AppParams(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
                )
                initTask.addOnSuccessListener {
                    startSignIn(activity, loginType)
                }.addOnFailureListener(OnFailureListener {
                    hideLoading()
                    loginCallback.onResult(-1, it.localizedMessage)
                })
                return
            }
        }
        // Any other error, including an ApiException with a different status, ends the login as
        // failed with the error's message.
        loggedIn = false
        hideLoading()
        loginCallback.onResult(-1, error.localizedMessage)
    }

    private fun linkAccount(activity: Activity, type: Int) {
        // Nobody is signed in between a switch of account and the next login: nothing to link.
        AGConnectAuth.getInstance().currentUser?.link(activity, type)
            ?.addOnSuccessListener(OnSuccessListener {
                // Only a current user can start linking; when there is none, neither listener is
                // attached and nothing happens.
                onLinkSuccess(activity, it)
            })?.addOnFailureListener(OnFailureListener {
                onLinkFailure(type, activity, it)
            })

    }

    /**
     * Only success closes the link dialog.
     */
    private fun onLinkSuccess(activity: Activity, signInResult: SignInResult) {
        ToastUtils.toastInfo(activity, "Account linked successfully")
        Logger.d("账号关联成功")
        linkDialog?.run {
            dismiss()
            linkDialog = null
        }
    }

    private fun onLinkFailure(type: Int, activity: Activity, error: Exception) {
        // Account linking failed. Unlink the account.
        AGConnectAuth.getInstance().currentUser.unlink(type)
        // The toast shows the error's own message after a fixed prefix.
        ToastUtils.toastInfo(activity, "Account linking failed，" + error.localizedMessage)
        Logger.e("账号关联失败, ${error.localizedMessage}")
    }

    /**
     * Any loading dialog already shown is dismissed first, so nested calls leave at most one
     * dialog that hideLoading can close.
     */
    private fun showLoading(context: Context) {
        loadingDialog?.run {
            dismiss()
            loadingDialog = null
        }
        loadingDialog = ScaleLoadingDialog(context, "").apply {
            show()
        }
    }

    /**
     * Does nothing when no loading dialog is shown, so it can be called on any path.
     */
    private fun hideLoading() {
        loadingDialog?.run {
            dismiss()
            loadingDialog = null
        }

    }

}
