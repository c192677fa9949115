/*
 * Adapts GameCenterSDK and the Facebook SDK to the shared IFeature, IApplication and ILifeCycle
 * contracts, reporting outcomes through ICallback with 0 for success and -1 for failure.
 * initApplication sets up GameCenterSDK, and initialize must run before login because it creates
 * the CallbackManager that Facebook login registers with and that onActivityResult feeds. login
 * shows a LoginDialog whose two buttons start either a three-step GameCenterSDK chain (login, then
 * token and ssoid, then user info) or a Facebook read-permission login. Each success path closes
 * and clears the dialog, so a failure leaves it open for another try.
 */
package cn.evmevex.eyuancomm.impl.channel.oppo

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import cn.evmevex.eyuancomm.comm.entity.MemberEmailInfo
import cn.evmevex.eyuancomm.comm.entity.MemberPhoneInfo
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.ShareContent
import cn.evmevex.eyuancomm.comm.entity.ShareFbInfo
import cn.evmevex.eyuancomm.comm.ext.getMetaDataValue
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.internal.feature.IApplication
import cn.evmevex.eyuancomm.comm.internal.feature.IFeature
import cn.evmevex.eyuancomm.comm.internal.feature.ILifeCycle
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.nearme.game.sdk.GameCenterSDK
import com.nearme.game.sdk.callback.ApiCallback
import com.nearme.game.sdk.common.model.biz.PayInfo
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam
import org.json.JSONObject

class OppoChannel : IFeature, IApplication, ILifeCycle {

    /**
     * Set by initialize and passed to LoginDialog as halfWidth, so a landscape session gets the
     * half-width dialog.
     */
    private var landscape = false
    /**
     * At most one dialog is kept here. login dismisses any earlier one before building a new one,
     * and both success paths dismiss and clear it.
     */
    private var loginDialog: LoginDialog? = null
    /**
     * Null until initialize runs. Until then, Facebook results forwarded by onActivityResult are
     * dropped by the safe call.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Maps the GameCenterSDK payment result to ICallback and puts the SDK code and message into
     * the failure text.
     */
    class ChargeCallback(private val callback: ICallback) : ApiCallback {
        override fun onFailure(result: String, i: Int) {
            Logger.d("oppo支付失败，code: $i, msg: $result")
            callback.onResult(-1, "oppo支付失败，code: $i, msg: $result")
        }

        override fun onSuccess(result: String) {
            callback.onResult(0, "oppo支付成功，msg:$result")
        }
    }

    /**
     * 支付
     */
    override fun charge(activity: Activity, chargeInfo: SdkChargeInfo, callback: ICallback) {
        // The second argument is the order id with "callback_info_" in front, so order "A12" gives
        // "callback_info_A12".
        val payInfo =
            PayInfo(
                chargeInfo.orderId,
                "callback_info_${chargeInfo.orderId}",
                chargeInfo.amount
            )
        payInfo.productDesc = chargeInfo.productDesc
        payInfo.productName = chargeInfo.productName
        payInfo.type = 1
        // Currency is fixed here rather than taken from chargeInfo. The server notification goes
        // to chargeInfo.channelNotifyUrl.
        payInfo.currency = "USD"
        payInfo.callbackUrl = chargeInfo.channelNotifyUrl
        GameCenterSDK.getInstance().doPay(activity, payInfo, ChargeCallback(callback))
    }


    /**
     * 获取国家的区号
     */
    override fun getAreaCodeList(): List<*> {
        // This channel offers no area codes, so callers receive an empty list.
        return emptyList<Any?>()
    }

    /**
     * 获取渠道名
     */
    override fun getChannelName(): String {
        return "oppo"
    }

    /**
     * 获取渠道版本
     */
    override fun getChannelVersion(): String {
        return "20210623"
    }

    /**
     * 应用程序初始化，Application创建时回调该方法
     * 进行sdk的初始化
     */
    override fun initApplication(application: Application) {
        // The key is read from application meta-data under "app_secret". A missing entry reaches
        // GameCenterSDK.init as null through the safe call.
        val appKey = application.getMetaDataValue("app_secret")
        GameCenterSDK.init(appKey?.toString(), application)
    }

    /**
     * First step of the GameCenterSDK login chain. Success here only means the user signed in, so
     * it goes on to doGetTokenAndSsoid before reporting anything.
     */
    class LoginCallback(private val callback: ICallback, private val channel: OppoChannel) :
        ApiCallback {
        override fun onFailure(result: String, code: Int) {
            Logger.e("渠道Sdk登录失败，code: $code, msg: $result")
            callback.onResult(-1, "渠道Sdk登录失败，code: $code, msg: $result")
        }

        override fun onSuccess(result: String) {
            GameCenterSDK.getInstance().doGetTokenAndSsoid(TokenCallback(callback, channel))
        }

        /**
         * Second step: parses the JSON string from doGetTokenAndSsoid and hands token and ssoid to
         * fetchUserInfo. That method is private but reachable because this class is nested inside
         * OppoChannel.
         */
        class TokenCallback(private val callback: ICallback, private val channel: OppoChannel) :
            ApiCallback {
            override fun onFailure(result: String?, code: Int) {
                Logger.e("解析渠道Sdk登录信息失败，code: $code, msg: $result")
                callback.onResult(-1, "解析渠道Sdk登录信息失败，code: $code, msg: $result")
            }

            override fun onSuccess(result: String) {
                // 结果中包含登录token，不写入日志
                Logger.d("doGetTokenAndSsoid: received")
                // An empty or null result is rejected here, before JSON parsing.
                if (TextUtils.isEmpty(result)) {
                    Logger.e("解析渠道Sdk登录信息失败")
                    callback.onResult(-1, "解析渠道Sdk登录信息失败")
                    return
                }
                try {
                    val resultJson = JSONObject(result)
                    // getString throws when either key is missing, and JSONObject throws when the
                    // text is not a JSON object. The catch below turns both into a -1 result.
                    val token = resultJson.getString("token")
                    val ssoid = resultJson.getString("ssoid")
                    channel.fetchUserInfo(token, ssoid, callback)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.e("渠道Sdk登录失败")
                    callback.onResult(-1, "渠道Sdk登录失败")
                }
            }
        }
    }

    /**
     * 点击oppo登录按钮，间隔时间内的重复点击被忽略
     */
    class OppoClickListener(
        private val view: View,
        private val interval: Long,
        private val channel: OppoChannel,
        private val activity: Activity,
        private val callback: ICallback
    ) : View.OnClickListener {
        /**
         * Starting at 0 lets the first click always pass, since the current time is far beyond the
         * interval.
         */
        private var lastClickTime = 0L

        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            // With interval 1000, clicks at t and t+400 start one login, and a click at t+1000
            // starts another.
            if (now - lastClickTime >= interval) {
                lastClickTime = now
                channel.loginOppo(activity, callback)
            }
        }
    }

    /**
     * 点击Facebook登录按钮，间隔时间内的重复点击被忽略
     */
    class FacebookClickListener(
        private val view: View,
        private val interval: Long,
        private val channel: OppoChannel,
        private val activity: Activity,
        private val callback: ICallback
    ) : View.OnClickListener {
        /**
         * Same timing rule as OppoClickListener, kept separately so each button tracks its own
         * last-click time.
         */
        private var lastClickTime = 0L

        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            if (now - lastClickTime >= interval) {
                lastClickTime = now
                channel.loginFacebook(activity, callback)
            }
        }
    }

    /**
     * Sdk的初始化
     */
    override fun initialize(activity: Activity, landscape: Boolean, callback: ICallback) {
        this.landscape = landscape
        // A new manager replaces any earlier one, and onActivityResult forwards results only to
        // the manager held here.
        callbackManager = CallbackManager.Factory.create()
        // Success is reported right away, since nothing in this method can fail.
        callback.onResult(0, "Sdk初始化成功")
    }

    /**
     * 登陆
     */
    override fun login(activity: Activity, callback: ICallback) {
        // Closing and clearing the previous dialog first keeps two login dialogs from stacking
        // when login is called twice.
        loginDialog?.let {
            it.dismiss()
            loginDialog = null
        }
        // The image views can be read right after construction because LoginDialog inflates and
        // binds them in its init block.
        loginDialog = LoginDialog(activity, landscape)
        // Both listeners receive this call's callback, so whichever path finishes reports to the
        // caller of this login.
        loginDialog!!.ivOppo.setOnClickListener(
            OppoClickListener(
                loginDialog!!.ivOppo, 1000L, this,
                activity, callback
            )
        )
        loginDialog!!.ivFacebook.setOnClickListener(
            FacebookClickListener(
                loginDialog!!.ivFacebook,
                1000L,
                this,
                activity,
                callback
            )
        )
        loginDialog!!.show()
    }

    /**
     * 调用oppo登录
     */
    private fun loginOppo(activity: Activity, callback: ICallback) {
        // The result arrives on LoginCallback, which starts the token and user-info steps.
        GameCenterSDK.getInstance().doLogin(activity, LoginCallback(callback, this))
    }

    /**
     * Last GameCenterSDK step. The user info returned is only logged; the reported data is the
     * token and ssoid already obtained, with type 0 marking this path.
     */
    private fun fetchUserInfo(token: String, ssoid: String, callback: ICallback) {
        val reqUserInfoParam = ReqUserInfoParam(token, ssoid)
        GameCenterSDK.getInstance().doGetUserInfo(reqUserInfoParam, object : ApiCallback {
            override fun onSuccess(result: String) {
                // The dialog is closed only on success, so a failure below leaves it on screen for
                // a retry.
                loginDialog?.let {
                    it.dismiss()
                    loginDialog = null
                }
                Logger.d("获取oppo用户信息成功，result: $result")
                val data = JSONObject()
                data.put("token", token)
                data.put("ssoid", ssoid)
                data.put("type", 0)
                // Example payload: {"token":"t1","ssoid":"s1","type":0}.
                callback.onResult(0, data.toString())
            }

            override fun onFailure(result: String, code: Int) {
                Logger.e("获取oppo用户信息失败， code: $code, msg: $result")
                callback.onResult(
                    -1,
                    "获取oppo用户信息失败，code: $code, msg: $result"
                )
            }

        })
    }

    /**
     * 调用Facebook登录
     */
    private fun loginFacebook(activity: Activity, callback: ICallback) {
        // The Facebook SDK must already have been initialized elsewhere; this method only checks
        // it and reports -1 if not.
        if (!FacebookSdk.isInitialized()) {
            callback.onResult(-1, "Facebook component initialize error")
            return
        }
        val loginManager = LoginManager.getInstance()
        // Clears any current Facebook session so each press starts a new sign-in.
        loginManager.logOut()
        // The result reaches this callback only after onActivityResult forwards the activity
        // result to callbackManager, so the host activity must pass its results on.
        loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                loginDialog?.let {
                    it.dismiss()
                    loginDialog = null
                }
                Logger.d("获取Facebook用户信息成功，result: $result")
                val data = JSONObject()
                // Token and user id come from the current AccessToken, not from result. If no
                // token is set, org.json drops the key for the null value. Type 1 marks the
                // Facebook path.
                data.put("token", AccessToken.getCurrentAccessToken()?.token)
                data.put("ssoid", AccessToken.getCurrentAccessToken()?.userId)
                data.put("type", 1)
                callback.onResult(0, data.toString())
            }

            override fun onCancel() {
                callback.onResult(-1, "Facebook launcher cancel")
            }

            override fun onError(error: FacebookException) {
                Logger.e("FBLogin onError error : ${error.message}")
                callback.onResult(-1, "Facebook launcher has some error")
            }
        })
        // Only the public_profile permission is requested.
        loginManager.logInWithReadPermissions(activity, listOf("public_profile"))
    }

    /**
     * 登出
     */
    override fun logout(activity: Activity, callback: ICallback) {
        //TODO:暂无登出SDK
        callback.onResult(0, "用户登出成功")
    }

    /**
     * 退出
     */
    private fun notifyExitSuccess(callback: ICallback) {
        callback.onResult(0, "Sdk退出成功")
    }

    /**
     * hasExit
     */
    override fun hasExitView(activity: Activity): Boolean {
        // Returning true tells callers that this channel supplies its own exit view, which
        // openExitView shows.
        return true
    }

    /**
     * 自定义退出
     */
    override fun openExitView(activity: Activity, callback: ICallback) {
        // notifyExitSuccess runs only when GameCenterSDK invokes the exit callback; otherwise
        // nothing is reported.
        GameCenterSDK.getInstance().onExit(activity) { notifyExitSuccess(callback) }
    }

    /**
     * 打开Naver社区
     */
    override fun openNaverCommunity(activity: Activity, callback: ICallback) {
        //oppo暂不支持打开Naver社区
        callback.onResult(-1, "oppo渠道暂不支持打开Naver社区")
    }

    /**
     * 打开会员中心
     */
    override fun openMemberCenter(activity: Activity) {
        //no op
    }

    /**
     * 分享到Facebook
     */
    override fun share2Fb(activity: Activity, shareFbInfo: ShareFbInfo, callback: ICallback) {
        // Sharing is delegated to the shared EYuanGameSdk instance with the same callback.
        EYuanGameSdk.getInstance().share2Fb(activity, shareFbInfo, callback)
    }

    /**
     * 开启防沉迷
     */
    override fun startAntiAddiction(activity: Activity) {
        //no op
    }

    /**
     * SDK初始化失败数据的处理
     */
    override fun initFailed(context: Context) {
        //no op
    }

    /**
     * 分享至社交媒体
     */
    override fun shareToSocialApp(
        activity: Activity,
        shareContent: ShareContent,
        callback: ICallback
    ) {
        //no op
    }

    /**
     * 调用绑定邮箱接口
     */
    override fun bindEmailReq(
        context: Context,
        info: MemberEmailInfo,
        callback: ICallback
    ) {
        //no op
    }

    /**
     * 调用绑定手机接口
     */
    override fun bindPhoneReq(
        context: Context,
        info: MemberPhoneInfo,
        callback: ICallback
    ) {
        //no op
    }

    /**
     * 发送邮箱验证码
     */
    override fun emailCaptchaReq(context: Context, email: String, callback: ICallback) {
        //no op
    }

    /**
     * 发送绑定手机验证码
     */
    override fun phoneCaptchaReq(
        context: Context,
        areaCode: String,
        phoneNum: String,
        callback: ICallback
    ) {
        //no op
    }

    /**
     * 应用程序初始化，Application#attachBaseContext()时回调该方法
     */
    override fun attachBaseContext(application: Application, context: Context) {
        //no op
    }

    /**
     * 页面的生命周期
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarding here is what lets the Facebook login callback registered in loginFacebook
        // fire. If initialize never ran, the result is ignored.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy(activity: Activity) {
        //no op
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        //no op
    }

    override fun onPause(activity: Activity) {
        //no op
    }

    override fun onRestart(activity: Activity) {
        //no op
    }

    override fun onResume(activity: Activity) {
        //no op
    }

    override fun onStart(activity: Activity) {
        //no op
    }

    override fun onStop(activity: Activity) {
        //no op
    }

}
