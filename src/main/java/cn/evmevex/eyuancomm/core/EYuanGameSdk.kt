/*
 * Serves as the single entry point a game calls for this SDK's startup, login, payment, account
 * binding, sharing, customer service, Naver pages and Activity lifecycle events. initialize must
 * run first: it sets the ready flags and the Naver, billing-country and Qiyu modules.
 * installConfig must run next: it parses the server config into the shared companion field
 * initBean, then starts the float ball, push setup and the privacy prompt. checkReady makes most
 * public methods refuse to work until both steps have run. Login results pass through
 * onLoginResult, which stores login data, shows notice and real-name web dialogs, reports the push
 * token, and hands purchase recovery to BillingManager before it answers the caller. Most results
 * reach the game through ICallback, with 0 for success and -1 for failure.
 */
package cn.evmevex.eyuancomm.core

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import cn.evmevex.eyuancomm.comm.EYuanCommSdk
import cn.evmevex.eyuancomm.comm.entity.MemberEmailInfo
import cn.evmevex.eyuancomm.comm.entity.MemberPhoneInfo
import cn.evmevex.eyuancomm.comm.entity.ResultInfo
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.entity.SdkRoleInfo
import cn.evmevex.eyuancomm.comm.entity.ShareContent
import cn.evmevex.eyuancomm.comm.entity.ShareFbInfo
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import cn.evmevex.eyuancomm.comm.utils.ParamsUtils
import cn.evmevex.eyuancomm.core.entity.bean.InitBean
import cn.evmevex.eyuancomm.core.impl.BillingManager
import cn.evmevex.eyuancomm.core.impl.floatball.FloatBallManager
import cn.evmevex.eyuancomm.core.impl.login.LoginDispatcher
import cn.evmevex.eyuancomm.core.impl.service.QiyuManager
import cn.evmevex.eyuancomm.core.impl.share.FacebookShare
import cn.evmevex.eyuancomm.core.impl.share.ShareLauncher
import cn.evmevex.eyuancomm.core.impl.skin.default_.center.BindThirdAccountDialog
import cn.evmevex.eyuancomm.core.impl.skin.default_.center.MemberCenterDialog
import cn.evmevex.eyuancomm.core.impl.skin.default_.center.WebViewDialog
import cn.evmevex.eyuancomm.core.impl.skin.default_.dialog.GmoRealNameDialog
import cn.evmevex.eyuancomm.core.impl.skin.default_.dialog.VNRealNamePhoneWeb
import cn.evmevex.eyuancomm.core.impl.skin.default_.dialog.VNRealNameWeb
import cn.evmevex.eyuancomm.core.impl.skin.magic.center.MemberCenterDialog as MagicMemberCenterDialog
import cn.evmevex.eyuancomm.core.network.SdkRequest
import cn.evmevex.eyuancomm.core.widget.dialog.FullScreenCommDialog
import cn.evmevex.eyuancomm.core.widget.dialog.MessageDialog
import cn.evmevex.eyuancomm.core.widget.dialog.PrivacyDialog
import cn.evmevex.eyuancomm.core.widget.floatview.FloatBallView
import cn.evmevex.support.JsonUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils
import cn.evmevex.support.hawkeye.LogUtils
import cn.evmevex.support.hawkeye.ToastUtils
import cn.evmevex.support.permission.IPermissionCallback
import cn.evmevex.support.permission.PermissionKit
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nng.android.sdk.NNGLink
import java.io.UnsupportedEncodingException
import java.util.Locale
import org.json.JSONObject

/**
 * 游元SDK总入口.
 *
 * 外部请通过[getInstance]获取单例对象.
 *
 * 使用SDK对外暴露的接口, 需先完成[initialize]初始化,再正常使用.
 */
class EYuanGameSdk {

    /**
     * Set by roleCreate and roleLauncher once checkReady passes; charge refuses to pay while this
     * is still false.
     */
    private var roleLoggedIn = false

    /**
     * Set only by initialize and cleared only by initFailed. While it is true, a second initialize
     * is ignored. installConfig and checkReady refuse to work while it is false.
     */
    private var initialized = false

    /**
     * True only after NNGLink.initModule returned without throwing in initNaverGameSdk;
     * openNaverNotice and openNaverCommunity stop early while it is false.
     */
    private var naverSdkInitialized = false

    /**
     * Created and attached only when the parsed config has checked18Status == 1; onDestroy
     * detaches it if it exists.
     */
    private var floatView: FloatBallView? = null

    /**
     * Internal so the exit and continue button listeners can clear it after they dismiss the
     * dialog; openExitView dismisses any earlier dialog first, so at most one is kept here.
     */
    internal var exitDialog: MessageDialog? = null

    /**
     * Holder idiom: the JVM initializes InstanceHolder on its first access, so the single
     * EYuanGameSdk is built on the first getInstance call and never again.
     */
    private object InstanceHolder {
        val sdk = EYuanGameSdk()
    }

    companion object {
        @JvmStatic
        fun getInstance(): EYuanGameSdk = InstanceHolder.sdk

        /**
         * Kept in the companion so the static login helpers can pass it to the real-name dialogs;
         * initialize overwrites it from its argument on each accepted call.
         */
        var isLandscape = false

        /**
         * Null until installConfig parses the server config, then replaced on each installConfig
         * call. Many call sites use initBean!!, so they depend on installConfig having run;
         * checkReady tests this field for that reason.
         */
        var initBean: InitBean? = null

        /**
         * Limits the Naver notice to one successful opening per config: initialize, installConfig
         * and initFailed reset it, and markNaverNoticeShown sets it.
         */
        private var naverNoticeShown = false

        /**
         * Stored by setOnFloatBallLogoutCallback, and only after checkReady passes.
         */
        var floatBallLogoutCallback: ICallback? = null

        /**
         * Maps the server's result to the caller's convention: res.code 1 becomes 0, and any other
         * code, for example 2, becomes -1. The server message is toasted and passed on in both
         * cases.
         */
        private fun onCaptchaResult(context: Context, callback: ICallback, res: ResultInfo) {
            if (res.code == 1) {
                ToastUtils.toastInfo(context, res.msg)
                callback.onResult(0, res.msg)
            } else {
                ToastUtils.toastInfo(context, res.msg)
                callback.onResult(-1, res.msg)
            }
        }

        /**
         * Reports success once the privacy dialog closes, however it was closed; installConfig
         * returns without its own success call on that path, so this is the only success report
         * there.
         */
        private fun onInitDialogDismissed(callback: ICallback, dialogInterface: DialogInterface) {
            callback.onResult(0, "SDK初始化成功")
        }

        /**
         * On server code 1, caches the reported token under the user id in deviceKV.
         * reportLoginToken compares against this entry, so the next login with the same token
         * skips the request. The user id is read when the reply arrives, not when the request was
         * sent.
         */
        private fun onFcmTokenReported(res: ResultInfo) {
            if (res.code == 1) {
                MMKVManager.getInstance().deviceKV.encode(SdkLoginInfo.instance.userId, initBean!!.fcmToken)
                Logger.i("EYuanGameSdk  reportFcmToken success.  ${SdkLoginInfo.instance.userId}")
            }
        }

        /**
         * A failed task keeps the earlier fcmToken value. The field holds the FCM token here,
         * and initBean must already be set when this runs.
         */
        private fun onFcmTokenComplete(task: Task<String>) {
            if (!task.isSuccessful) return
            initBean!!.fcmToken = task.result
            Logger.i("FirebaseMessaging：${initBean!!.fcmToken}")
        }

        /**
         * Same code mapping as onCaptchaResult; on success it also copies the bound email into
         * SdkLoginInfo, so later readers see it without logging in again.
         */
        private fun onEmailBound(
            emailInfo: MemberEmailInfo,
            context: Context,
            callback: ICallback,
            res: ResultInfo,
        ) {
            if (res.code == 1) {
                SdkLoginInfo.instance.email = emailInfo.email
                ToastUtils.toastInfo(context, res.msg)
                callback.onResult(0, res.msg)
            } else {
                ToastUtils.toastInfo(context, res.msg)
                callback.onResult(-1, res.msg)
            }
        }

        /**
         * Same code mapping as onCaptchaResult; on success it also copies the bound phone number
         * into SdkLoginInfo.
         */
        private fun onPhoneBound(
            phoneInfo: MemberPhoneInfo,
            context: Context,
            callback: ICallback,
            res: ResultInfo,
        ) {
            if (res.code == 1) {
                SdkLoginInfo.instance.phoneNum = phoneInfo.phoneNum
                ToastUtils.toastInfo(context, res.msg)
                callback.onResult(0, res.msg)
            } else {
                ToastUtils.toastInfo(context, res.msg)
                callback.onResult(-1, res.msg)
            }
        }

        private fun onPhoneCaptchaResult(
            phoneNum: String,
            context: Context,
            callback: ICallback,
            res: ResultInfo,
        ) {
            // The phone number is cached only once the bind succeeds (onPhoneBound), not here.
            if (res.code == 1) {
                ToastUtils.toastInfo(context, res.msg)
                callback.onResult(0, res.msg)
            } else {
                ToastUtils.toastInfo(context, res.msg)
                callback.onResult(-1, res.msg)
            }
        }

        /**
         * sdkUiCode "2" selects the magic skin; any other value opens the default skin. The
         * initBean!! here needs installConfig done, which openMemberCenter ensures through
         * checkReady.
         */
        private fun openMemberCenterDialog(activity: Activity) {
            if (initBean!!.sdkUiCode == "2") {
                MagicMemberCenterDialog(activity).show()
            } else {
                cn.evmevex.eyuancomm.core.impl.skin.default_.center.MemberCenterDialog(activity).show()
            }
        }

        /**
         * Shows the notice web page only when every condition holds: result code 1, non-empty
         * data, and data parsing to JSON with popup == 1. For example, data {"popup":1} opens
         * emailCfg.line, while {"popup":0} or a missing key does nothing. Non-JSON data makes
         * JSONObject throw here.
         */
        private fun handleNoticePopup(activity: Activity, result: ResultInfo) {
            if (result.code == 1) {
                if (!TextUtils.isEmpty(result.data)) {
                    val json = JSONObject(result.data)
                    if (JsonUtils.hasJsonKey(json, "popup")) {
                        if (json.getInt("popup") == 1) {
                            val line = initBean!!.floatCfg.emailCfg.line
                            WebViewDialog(activity, line).show()
                        }
                    }
                }
            }
        }

        /**
         * All side steps run only when loginCode is 0. The caller's callback then always receives
         * loginCode and loginResult unchanged, including on failure.
         */
        private fun onLoginResult(
            activity: Activity,
            sdk: EYuanGameSdk,
            callback: ICallback,
            loginCode: Int,
            loginResult: String,
        ) {
            if (loginCode == 0) {
                // Prefers the country code BillingManager worked out after initialize. When that
                // is null or empty, it falls back to the device locale's country, so a ko_KR
                // locale gives "KR".
                var code: String? = BillingManager.instance.countryCode
                if (code.isNullOrEmpty()) {
                    code = Locale.getDefault().country
                    SdkLoginInfo.instance.countryCode = code
                } else {
                    SdkLoginInfo.instance.countryCode = code
                }
                // The notice is read only when the email config has cfgS 1 and a non-empty line.
                // The reply comes back asynchronously and goes to handleNoticePopup.
                if (initBean!!.floatCfg.emailCfg.cfgS == 1) {
                    if (!TextUtils.isEmpty(initBean!!.floatCfg.emailCfg.line)) {
                        SdkRequest.instance.readNotice(activity, SdkLoginInfo.instance.userId) { noticeResult ->
                            handleNoticePopup(activity, noticeResult)
                        }
                    }
                }

                initBean!!.sdkRnEnabled = false
                if (initBean!!.sdkRnEnabled) {
                    val json = JSONObject(loginResult)
                    var sdkRn = 0
                    if (JsonUtils.hasJsonKey(json, "sdk_rn")) {
                        sdkRn = json.getInt("sdk_rn")
                    }
                    var sdkRnLink = ""
                    if (JsonUtils.hasJsonKey(json, "sdk_rn_link")) {
                        sdkRnLink = json.getString("sdk_rn_link")
                    }
                    if (sdkRn != 1 && !TextUtils.isEmpty(sdkRnLink)) {
                        GmoRealNameDialog(activity, isLandscape, sdkRnLink).show()
                    }
                }

                // Sends the push token only when it differs from the one cached for this user id;
                // initBean.fcmToken may still hold the earlier value if FCM has not answered yet.
                sdk.reportLoginToken(activity)

                // On success loginResult must be a JSON object; JSONObject throws otherwise,
                // before the callback below is reached.
                val loginResultJson: JSONObject = JSONObject(loginResult)
                // A newly registered user (is_reg_user 1) gets a pre-registration check;
                // PreRegisterCallback reports any found purchase with the uid only, as no role
                // exists yet.
                if (loginResultJson.optInt("is_reg_user") == 1)
                    BillingManager.instance.preRegisterCheck(activity, PreRegisterCallback(sdk, activity))


                // optInt and optString give 0 and "" for missing keys, so a missing age flag
                // counts as unchecked and opens VNRealNameWeb with an empty line.
                SdkLoginInfo.instance.sdk_phone_rn = loginResultJson.optInt("sdk_phone_rn")
                SdkLoginInfo.instance.sdk_phone_rn_line = loginResultJson.optString("sdk_phone_rn_line")
                SdkLoginInfo.instance.is_checked_18_status = loginResultJson.optInt("is_checked_18_status")
                SdkLoginInfo.instance.checked_18_status_line = loginResultJson.optString("checked_18_status_line")

                // Only one real-name dialog is shown. Example:
                // {"is_checked_18_status":0,"sdk_phone_rn":0} shows only the age page, while
                // {"is_checked_18_status":1,"sdk_phone_rn":0} shows the phone page.
                if (SdkLoginInfo.instance.is_checked_18_status == 0) {
                    Logger.e("is_checked_18_status == 0 ${SdkLoginInfo.instance.checked_18_status_line}")
                    VNRealNameWeb(activity, isLandscape, SdkLoginInfo.instance.checked_18_status_line).show()
                } else {
                    if (SdkLoginInfo.instance.sdk_phone_rn == 0) {
                        VNRealNamePhoneWeb(activity, isLandscape, SdkLoginInfo.instance.sdk_phone_rn_line).show()
                    }
                }

                // Asks BillingManager for earlier purchases; OrderConsumeCallback consumes the
                // ones it reports or releases the billing connection.
                BillingManager.instance.reissueOrder(activity, OrderConsumeCallback(sdk, activity))
            }
            // Runs after the synchronous steps above; the notice, token and billing requests they
            // started may still be in progress.
            callback.onResult(loginCode, loginResult)
        }
    }

    /**
     * SDK反初始化.
     */
    fun initFailed() {
        // Clears the ready and Naver flags so a later initialize is accepted again; initBean and
        // SdkLoginInfo stay as they are.
        initialized = false
        naverSdkInitialized = false
        naverNoticeShown = false
    }

    /**
     * FCM初始化.
     */
    fun initFcm() {
        // The token arrives asynchronously. A login that finishes before this completes reports
        // the earlier fcmToken.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            onFcmTokenComplete(task)
        }
    }

    /**
     * SDK初始化入口.
     *
     * @param activity [Activity].
     * @param isLandscape 是否横屏.
     * @param callback 初始化回调. code == 0成功.
     */
    fun initialize(activity: Activity, isLandscape: Boolean, callback: ICallback) {
        Logger.i("EYuanGameSdk initialize ...")
        // A repeat call is only logged, and the new callback is never invoked.
        if (initialized) {
            Logger.e("EYuanGameSdk initialize 已经执行，拦截此次调用")
            return
        }

        EYuanGameSdk.isLandscape = isLandscape

        // The Naver state is reset before the modules start, so initNaverGameSdk decides
        // naverSdkInitialized anew.
        naverNoticeShown = false
        naverSdkInitialized = false
        initialized = true
        // Success is reported before the Naver, billing-country and Qiyu setup runs, so failures
        // there are only logged and never reach this callback.
        callback.onResult(0, "SDK初始化成功")
        initNaverLoginSdk(activity)
        initNaverGameSdk(activity)
        BillingManager.instance.initCountryCode(activity)
        QiyuManager.initSdk(activity)
        // Releases BillingManager after initCountryCode has been started.
        disconnectPlayService()
    }

    /**
     * 安装SDK配置.
     *
     * @param activity [Activity].
     * @param config 初始化配置.
     *
     */
    fun installConfig(activity: Activity, config: String, callback: ICallback) {
        // Before initialize it returns silently, so the callback is never invoked on this path.
        if (!initialized) {
            Logger.e("invoke installConfig error ... EYuanGameSdk not initialized yet")
            return
        }
        LogUtils.e("initial result$config")
        // Replaces any earlier config, and naverNoticeShown is cleared so the new config may show
        // the Naver notice once more.
        initBean = InitBean.parse(config)
        naverNoticeShown = false

        // Icon downloads are requested before the float ball starts, and push setup follows; all
        // three read initBean, so they must come after the parse.
        preloadFloatIcons(activity)
        FloatBallManager.instance.startFloatBall(activity)
        setupPushNotification(activity)

        if (initBean!!.checked18Status == 1) {
            floatView = FloatBallView()
            floatView?.attach(activity)
        }

        // With privacy status 1 and no stored agreement on this device, the result is deferred to
        // the dialog's dismiss listener. In every other case success is reported at once below.
        if (initBean!!.privacyWindowStatus == 1) {
            val hasAgreed = MMKVManager.getInstance().deviceKV.decodeBool("has_agreed_native_privacy", false)
            if (!hasAgreed) {
                val privacyDialog = PrivacyDialog(activity)
                privacyDialog.setOnDismissListener {
                    onInitDialogDismissed(callback, it)
                }
                privacyDialog.show()
                return
            }
        }
        callback.onResult(0, "SDK初始化成功")
    }


    /**
     * 开启登录流程.
     *
     * 【注意】此方法需要主动调用，方法调用后才会执行登录流程.
     * @param isAutoLogin 是否自动登录（如果记录了上次登录）.
     * @param callback 方法调用结果回调.
     */
    fun login(activity: Activity, isAutoLogin: Boolean, callback: ICallback) {
        Logger.i("EYuanGameSdk login ...")
        // checkReady sends -1 to the callback itself, so this method only needs to return.
        if (checkReady("login", callback)) return

        // Login data is cleared before a new login starts, so fields from an earlier account do
        // not survive into onLoginResult.
        SdkLoginInfo.instance.reset()
        LoginDispatcher.instance.startLogin(activity, isAutoLogin) { loginCode, loginResult ->
            onLoginResult(activity, this, callback, loginCode, loginResult)
        }
    }

    /**
     * 注销登录.
     *
     * @param callback 注销回调. code==0成功,其余失败. msg做错误描述用.
     */
    fun logout(activity: Activity, callback: ICallback) {
        Logger.i("EYuanGameSdk logout ...")
        // Once checkReady passes, logout always reports 0. The Naver logout runs inside
        // runCatching, so a throw there does not stop the float ball detach or the callback.
        if (checkReady("logout", callback)) return

        SdkLoginInfo.instance.reset()
        NaverIdLoginSDK.runCatching {
            logout()
        }
        FloatBallManager.instance.detachService()
        callback.onResult(0, "用户登出成功")
    }

    /**
     * [Activity]的[onStart]方法需要调用此方法.
     */
    fun onStart(activity: Activity) {
        Logger.i("EYuanGameSdk onStart ...")
    }

    /**
     * [Activity]的[onRestart]方法需要调用此方法.
     */
    fun onRestart(activity: Activity) {
        Logger.i("EYuanGameSdk onRestart ...")
    }

    /**
     * [Activity]的[onResume]方法需要调用此方法.
     */
    fun onResume(activity: Activity) {
        Logger.i(" EYuanGameSdk onResume ...")
        // Paired with onPause: the float ball service is detached on pause and its visibility is
        // refreshed on resume.
        FloatBallManager.instance.updateVisibility()
    }

    /**
     * [Activity]的[onPause]方法需要调用此方法.
     */
    fun onPause(activity: Activity) {
        Logger.i("EYuanGameSdk onPause ...")
        FloatBallManager.instance.detachService()
    }

    /**
     * [Activity]的[onStop]方法需要调用此方法.
     */
    fun onStop(activity: Activity) {
        Logger.i("EYuanGameSdk onStop ...")
    }

    /**
     * [Activity]的[onDestroy]方法需要调用此方法.
     */
    fun onDestroy(activity: Activity) {
        Logger.i("EYuanGameSdk onDestroy ...")
        // Releases shared resources here, so code that reads MMKV after this call depends on
        // MMKVManager's own handling.
        QiyuManager.onAttach(activity)
        FloatBallManager.instance.destroy()
        MMKVManager.getInstance().release()

        // floatView exists only when installConfig attached it for checked18Status 1.
        if(null !== floatView){
            floatView!!.detach()
        }

    }

    /**
     * [Activity]的[onNewIntent]方法需要调用此方法.
     */
    fun onNewIntent(activity: Activity, intent: Intent?) {
        Logger.i("EYuanGameSdk onNewIntent ...")
    }

    /**
     * [Activity]的[onActivityResult]方法需要调用此方法.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.i("EYuanGameSdk onActivityResult ...")
        LogUtils.e("onActivityResult requestCode:$requestCode resultCode:$resultCode")
        // The WebView file chooser must get exactly one answer, and it is then cleared. A null
        // intent or a non-OK result answers with an empty array; for example, RESULT_CANCELED with
        // data gives result null, so an empty array is sent.
        if (requestCode == 2) {
            // 文件选择回调
            Logger.d("onActivityResult FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5")
            if (WebViewDialog.fileCallback == null) {
                Logger.d("mUploadMessageForAndroid5 == null")
                return
            }
            if (data == null) {
                WebViewDialog.fileCallback!!.onReceiveValue(arrayOf())
                WebViewDialog.fileCallback = null
                return
            }

            val result = if (resultCode == Activity.RESULT_OK) data.data else null
            if (result == null) {
                WebViewDialog.fileCallback!!.onReceiveValue(arrayOf())
            } else {
                WebViewDialog.fileCallback!!.onReceiveValue(arrayOf(result))
            }
            WebViewDialog.fileCallback = null
            return
        } else if (requestCode == 1001) {
            FacebookShare.getInstance().onActivityResult(requestCode, resultCode, data)
            return
        } else if (requestCode == 20250820) {
            ShareLauncher.clearCallback()
            return
        } else if (requestCode == BindThirdAccountDialog.getGoogleRequestCode()) {
            cn.evmevex.eyuancomm.core.impl.skin.default_.center.BindThirdAccountDialog.onActivityResult(requestCode, resultCode, data)
            return
        } else if (requestCode == BindThirdAccountDialog.getFacebookRequestCode()) {
            cn.evmevex.eyuancomm.core.impl.skin.default_.center.BindThirdAccountDialog.onActivityResult(requestCode, resultCode, data)
            return
        }
    }

    /**
     * 退出时的对话框.
     */
    fun openExitView(activity: Activity, callback: ICallback) {
        Logger.i("EYuanGameSdk openExitView ...")
        // An earlier exit dialog is dismissed and dropped first, so repeated calls never stack
        // dialogs.
        if (null !== exitDialog) {
            exitDialog?.dismiss()
            exitDialog = null
        }
        // sdkUiCode "2" picks the magic layout. Any other value, or a null initBean, picks the
        // default layout, since this method does not call checkReady.
        if (initBean?.sdkUiCode == "2") {
            exitDialog = MessageDialog(
                context = activity,
                isLandscape = isLandscape,
                contentViewId = ResUtils.getResId(activity, "yyxx_tips_dialog_magic", "layout"),
                showRightButton = true
            )
        } else {
            exitDialog = MessageDialog(
                context = activity,
                isLandscape = isLandscape,
                contentViewId = ResUtils.getResId(activity, "yyxx_tips_dialog_0", "layout"),
                showRightButton = true
            )
        }
        exitDialog?.let { dialog ->
            dialog.getContentText().text = ResUtils.getResString(activity, "yyxx_tv_exit_content")
            dialog.getLeftButton().text = ResUtils.getResString(activity, "yyxx_tv_exit_left")
            // The left button reports 0 (exit) and the right reports -1 (continue). Each button is
            // unclickable for 1000 ms after a tap, which drops fast repeat taps.
            dialog.getLeftButton().setOnClickListener(
                ExitButtonListener(dialog.getLeftButton(), 1000L, dialog, this@EYuanGameSdk, callback)
            )
            dialog.getRightButton().text = ResUtils.getResString(activity, "yyxx_tv_exit_right")
            dialog.getRightButton().setOnClickListener(
                ContinueButtonListener(dialog.getRightButton(), 1000L, dialog, this@EYuanGameSdk, callback)
            )
            dialog.show()
        }
    }

    /**
     * 搜集角色信息.
     *
     * 角色创建入口调用一次.
     * @param roleInfo 角色信息. [SdkRoleInfo]
     */
    fun roleCreate(activity: Activity, roleInfo: SdkRoleInfo) {
        Logger.i("EYuanGameSdk roleCreate ...")
        // Before the SDK is ready the flag is not set, so charge will keep refusing.
        if (checkReady("roleCreate")) return

        roleLoggedIn = true
    }

    /**
     * 搜集角色信息.
     *
     * 角色登录入口调用一次.
     * @param roleInfo 角色信息. [SdkRoleInfo]
     */
    fun roleLauncher(activity: Activity, roleInfo: SdkRoleInfo) {
        Logger.i("EYuanGameSdk roleLauncher ...")
        if (checkReady("roleLauncher")) return

        // Each role entry checks for a pre-registration purchase. Code 1 carries the purchase as
        // JSON in msg, which is reported with the role's server and identity; any other code
        // releases billing.
        roleLoggedIn = true
        Log.e("gg", "进入服务器")
        BillingManager.instance.preRegisterCheck(activity, object : ICallback {
            override fun onResult(code: Int, msg: String) {
                if (code == 1) {
                    Log.e("gg", "pre register")
                    // msg must be JSON when code is 1; JSONObject throws otherwise.
                    val obj = JSONObject(msg)
                    val orderId = extractPurchaseToken(obj)
                    reportPreRegisterOrder(activity, orderId, roleInfo)
                } else {
                    Log.e("gg", "no pre register")
                    disconnectPlayService()
                }
            }
        })
    }

    /**
     * Used after a new user's login. A found purchase token is sent to the server with the uid
     * only. Billing is released when the server replies, and at once when no purchase is found.
     */
    private class PreRegisterCallback(private val sdk: EYuanGameSdk, private val activity: Activity) : ICallback {
        override fun onResult(code: Int, msg: String) {
            if (code == 1) {
                val obj = JSONObject(msg)
                val orderId = sdk.extractPurchaseToken(obj)

                val request = JSONObject().apply {
                    put("uid", SdkLoginInfo.instance.userId)
                    put("order_notify_data", orderId)
                }

                SdkRequest.instance.reportPreRegisterUser(activity, request) { resultInfo ->
                    onPreRegisterResult(sdk, resultInfo)
                }
            } else {
                sdk.disconnectPlayService()
            }
        }

        private fun onPreRegisterResult(sdk: EYuanGameSdk, resultInfo: ResultInfo) {
            Logger.d("reportPreRegister" + resultInfo.code)
            sdk.disconnectPlayService()
        }
    }

    /**
     * Codes 1 and 2 carry msg JSON whose order_notify_data is itself a JSON string. For example,
     * {"order_notify_data":"{\"purchaseToken\":\"abc\"}"} leads to consumeOrder with "abc". A
     * parse failure or an empty token releases billing instead, and so does every other code.
     */
    private class OrderConsumeCallback(private val sdk: EYuanGameSdk, private val activity: Activity) : ICallback {
        override fun onResult(code: Int, msg: String) {
            when (code) {
                1, 2 -> {
                    val orderId = try {
                        JSONObject(msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        sdk.disconnectPlayService()
                        return
                    }

                    val orderNotifyData = try {
                        JSONObject(orderId.getString("order_notify_data"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        sdk.disconnectPlayService()
                        return
                    }

                    val orderIdExtract = sdk.extractPurchaseToken(orderNotifyData)
                    if (orderIdExtract.isEmpty()) {
                        sdk.disconnectPlayService()
                        return
                    }

                    // A blank SdkChargeInfo is passed with cache false; on this path the release
                    // is left to BillingManager.consumeOrder.
                    sdk.consumeOrder(activity, SdkChargeInfo(), orderIdExtract, false)
                }

                -1 -> {
                    sdk.disconnectPlayService()
                }

                0 -> {
                    sdk.disconnectPlayService()
                }

                else -> {
                    sdk.disconnectPlayService()
                }
            }
        }
    }

    /**
     * 搜集角色信息.
     *
     * 角色升级调用一次.
     * @param roleInfo 角色信息. [SdkRoleInfo]
     */
    fun roleLevelUp(activity: Activity, roleInfo: SdkRoleInfo) {
        Logger.i("EYuanGameSdk roleLevelUp ...")
        if (checkReady("roleLevelUp")) return
    }

    /**
     * 邮箱绑定验证码.
     *
     * @param email 邮箱.
     * @param callback 结果回调. code==0成功,其余失败.. msg做错误描述用.
     */
    fun emailCaptchaReq(context: Context, email: String, callback: ICallback) {
        // Unlike charge, checkReady gets no callback here, so this method sends its own -1
        // message.
        if (checkReady("emailCaptchaReq")) {
            callback.onResult(-1, "Please initialise first")
            return
        }
        if (TextUtils.isEmpty(SdkLoginInfo.instance.userId)) {
            Logger.e("发送邮箱验证码失败，用户未登录或登录失败")
            callback.onResult(-1, "发送邮箱验证码失败，用户未登录或登录失败")
            return
        }
        // An empty email only shows a toast; the callback is not invoked on this path.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_email_format_error"))
            return
        }

        try {
            val data = JSONObject()
            data.put("sms_type", "bind")
            data.put("email", email)
            SdkRequest.instance.getEmailCaptcha(context, data) { result ->
                onCaptchaResult(context, callback, result)
            }
        } catch (e: Exception) {
            callback.onResult(-1, "")
            e.printStackTrace()
        }
    }

    /**
     * 用户绑定邮箱.
     *
     * @param info 参数. [MemberEmailInfo]
     * @param callback 结果回调. code==0成功,其余失败.. msg做错误描述用.
     */
    fun bindEmailReq(context: Context, info: MemberEmailInfo, callback: ICallback) {

        // Only a logged-in user is required; there is no checkReady here. pwd and uname are sent
        // only when non-empty.
        if (SdkLoginInfo.instance.userId.isNullOrEmpty()) {
            callback.onResult(-1, "Please log in first")
            return
        }
        try {
            val data = JSONObject()
            data.put("login_type", SdkLoginInfo.instance.loginType)
            data.put("uid", SdkLoginInfo.instance.userId)
            data.put("email", info.email)
            data.put("sms_code", info.smsCode)
            if (info.pwd.isNotEmpty()) {
                data.put("pwd", info.pwd)
            }
            if (info.uName.isNotEmpty()) {
                data.put("uname", info.uName)
            }
            SdkRequest.instance.bindMemberEmail(context, data) { requestResult ->
                onEmailBound(info, context, callback, requestResult)
            }

        } catch (e: java.lang.Exception) {
            callback.onResult(-1, "")
            e.printStackTrace()
        }
    }

    fun hasCustomerServiceEntry(context: Context, fallbackUrl: String?): Boolean {
        // Delegates to QiyuManager, which receives the fallback URL.
        return QiyuManager.isAvailable(context, fallbackUrl)
    }

    fun openCustomerService(activity: Activity, sourceTag: String): Boolean {
        // A configured service line takes precedence and always returns true. Otherwise, including
        // when initBean is null, the result depends on QiyuManager.
        val serviceLine = initBean?.floatCfg?.gmCfg?.serviceLine
        if (!serviceLine.isNullOrEmpty()) {
            WebViewDialog(activity, serviceLine).show()
            return true
        }
        return QiyuManager.openService(activity, sourceTag)
    }

    fun openQuestionnaire(context: Context, url: String, callback: ICallback) {
        // No readiness or login check; the dialog uses the qs_base_style_dialog style resource and
        // reports through the given callback.
        FullScreenCommDialog(context, url, callback, ResUtils.getResId(context, "qs_base_style_dialog", "style")).show()
    }

    fun canShowNaverNotice(): Boolean {
        // Example: naverNoticeStatus 0 with naverCommunityStatus 1 and nothing shown yet gives
        // true; after markNaverNoticeShown it gives false until the flags are reset.
        val config = initBean ?: return false
        val hasNoticeCapability =
            config.naverNoticeStatus == 1 || config.naverCommunityStatus == 1
        return hasNoticeCapability && !naverNoticeShown
    }

    fun markNaverNoticeShown() {
        naverNoticeShown = true
    }

    fun getNaverNoticeBoardId(): Int {
        // 0 when there is no config or no board id; openNaverNotice treats 0 as "open the home
        // page".
        return initBean?.boardId ?: 0
    }

    fun openNaverNotice(activity: Activity) {
        // Guards run in order: SDK ready, notice allowed and not yet shown, Naver game keys
        // present, module started. Each failing guard only logs.
        if (checkReady("openNaverNotice")) return
        if (!canShowNaverNotice()) return
        if (!isNaverGameConfigured(activity)) {
            Logger.e("openNaverNotice error: Naver Game SDK 未配置")
            return
        }
        if (!naverSdkInitialized) {
            Logger.e("openNaverNotice error: Naver Game SDK 初始化失败")
            return
        }

        // The return below leaves only the runCatching block, so onSuccess marks the notice shown
        // on that path too.
        runCatching {
            // Notice status 0 means only the community flag enabled the notice, so the home page
            // opens and no board is looked up.
            if (initBean!!.naverNoticeStatus == 0) {
                Logger.d("openNaverNotice noticeBoardId: 0")
                NNGLink.startHome(activity)
                return@runCatching
            }
            val noticeBoardId = getNaverNoticeBoardId()
            // A board id of 0 falls back to the home page; any other id opens that board's feed,
            // so id 12 calls startFeed(activity, 12, false).
            if (noticeBoardId == 0) {
                Logger.d("openNaverNotice noticeBoardId: 0")
                NNGLink.startHome(activity)
            } else {
                Logger.d("openNaverNotice noticeBoardId: $noticeBoardId")
                NNGLink.startFeed(activity, noticeBoardId, false)
            }
        }.onSuccess {
            markNaverNoticeShown()
        }.onFailure {
            Logger.e("openNaverNotice error: ${it.message}")
        }
    }

    fun openNaverCommunity(activity: Activity, callback: ICallback) {
        // Unlike openNaverNotice, this path also needs the client name, skips canShowNaverNotice,
        // and does not mark the notice shown.
        if (checkReady("openNaverCommunity", callback)) return
        val clientName = ParamsUtils.getNaverClientName(activity)
        if (!isNaverGameConfigured(activity) || clientName.isEmpty()) {
            callback.onResult(-1, "Naver Game SDK 未配置")
            return
        }
        if (!naverSdkInitialized) {
            callback.onResult(-1, "Naver Game SDK 初始化失败")
            return
        }

        // Reports 0 when startHome returns without throwing. A throw reports -1 with its message,
        // or a fixed text when the message is null.
        runCatching {
            NNGLink.startHome(activity)
        }.onSuccess {
            callback.onResult(0, "打开Naver社区成功")
        }.onFailure {
            Logger.e("openNaverCommunity error: ${it.message}")
            callback.onResult(-1, it.message ?: "打开Naver社区失败")
        }
    }

    /**
     * 用户绑定手机号.
     *
     * @param info 绑定手机信息. [MemberPhoneInfo]
     * @param callback 结果回调. code==0成功,其余失败.. msg做错误描述用.
     */
    fun bindPhoneReq(context: Context, info: MemberPhoneInfo, callback: ICallback) {
        // Mirrors bindEmailReq: only a login is required, optional pwd and uname are added when
        // non-empty, and the reply goes to onPhoneBound.
        if (SdkLoginInfo.instance.userId.isNullOrEmpty()) {
            callback.onResult(-1, "Please log in first")
            return
        }
        try {
            val data = JSONObject()
            data.put("login_type", SdkLoginInfo.instance.loginType)
            data.put("uid", SdkLoginInfo.instance.userId)
            data.put("area_code", info.areaCode)
            data.put("phone_number", info.phoneNum)
            data.put("sms_code", info.smsCode)
            if (info.pwd.isNotEmpty()) {
                data.put("pwd", info.pwd)
            }
            if (info.uName.isNotEmpty()) {
                data.put("uname", info.uName)
            }
            SdkRequest.instance.bindMemberPhone(context, data) { requestResult ->
                onPhoneBound(info, context, callback, requestResult)
            }

        } catch (e: java.lang.Exception) {
            callback.onResult(-1, "")
            e.printStackTrace()
        }
    }

    /**
     * 手机号绑定验证码.
     *
     * @param areaCode 短信验证码的区号, 如86.
     * @param phoneNum 手机号.
     * @param callback 结果回调. code==0成功,其余失败.. msg做错误描述用.
     */
    fun phoneCaptchaReq(context: Context, areaCode: String, phoneNum: String, callback: ICallback) {
        // Mirrors emailCaptchaReq, but empty phone or area values are passed on to the server
        // without a local check.
        if (checkReady("phoneCaptchaReq")) {
            callback.onResult(-1, "Please initialise first")
            return
        }
        if (TextUtils.isEmpty(SdkLoginInfo.instance.userId)) {
            Logger.e("发送短信验证码失败，用户未登录或登录失败")
            callback.onResult(-1, "发送失败，用户未登录或登录失败")
            return
        }
        try {
            val data = JSONObject()
            data.put("sms_type", "bind_phone")
            data.put("phone_number", phoneNum)
            data.put("area_code", areaCode)

            SdkRequest.instance.getPhoneCaptcha(context, data) { result ->
                onPhoneCaptchaResult(phoneNum, context, callback, result)
            }
        } catch (e: Exception) {
            callback.onResult(-1, "")
            e.printStackTrace()
        }
    }

    /**
     * 获取区号列表.
     *
     * @return [List<String>...].
     */
    fun getAreaCodeList(): List<String> {
        // Before the SDK is ready this returns an empty list. After that it uses the server's list
        // when it is non-empty, otherwise the default list from EYuanCommSdk.
        if (checkReady("getAreaCodeList")) return emptyList()

        val codeList = initBean?.areaCodeList
        return if (codeList.isNullOrEmpty()) {
            // 使用默认的区号列表
            EYuanCommSdk.getInstance().defaultCodeList
        } else {
            // 使用服务器返回的区号列表
            codeList
        }
    }

    /**
     * 打开会员中心.
     */
    fun openMemberCenter(activity: Activity) {
        if (checkReady("openMemberCenter")) return
        // Without a login it returns silently; the dialog is built on the UI thread, so callers on
        // other threads may use this.
        if (SdkLoginInfo.instance.userId.isNullOrEmpty()) return
        activity.runOnUiThread { openMemberCenterDialog(activity) }
    }

    /**
     * 支付
     *
     * @param chargeInfo 支付信息. [SdkChargeInfo]
     * @param callback 结果回调. code==0成功,其余失败.. msg做错误描述用.
     */
    fun charge(activity: Activity, chargeInfo: SdkChargeInfo, callback: ICallback) {
        Logger.i("EYuanGameSdk charge ...")
        // Checks run in order: SDK ready, user logged in, role entered, network up. The first one
        // that fails reports -1 with its own message.
        if (checkReady("charge", callback)) return
        if (TextUtils.isEmpty(SdkLoginInfo.instance.userId)) {
            Logger.e("支付失败，用户未登录或登录失败")
            callback.onResult(-1, "支付失败，用户未登录或登录失败")
            return
        }
        if (!roleLoggedIn) {
            Logger.e("支付失败，角色未登录或登录失败")
            callback.onResult(-1, "支付失败，角色未登录或登录失败")
            return
        }
        if (!DeviceInfoUtils.isNetworkConnected(activity)) {
            Logger.e("当前网络连接异常，请重试")
            callback.onResult(-1, "当前网络连接异常，请重试")
            return
        }
        // With is_pay_open_browser 1 the external browser opens, and with payment 3 an in-app web
        // dialog opens. Both use payment_url, or chargeCfg.line when it is empty, and neither path
        // calls the callback.
        if (chargeInfo.is_pay_open_browser == 1) {
            val url = if (chargeInfo.payment_url.isEmpty()) {
                initBean!!.floatCfg.chargeCfg.line
            } else {
                chargeInfo.payment_url
            }
            openUrl(activity, url)
            return
        } else if (chargeInfo.payment == 3) {
            if (TextUtils.isEmpty(chargeInfo.payment_url)) {
                val url = initBean!!.floatCfg.chargeCfg.line

                WebViewDialog(activity, url).show()
                return
            }
            WebViewDialog(activity, chargeInfo.payment_url).show()
            return
        }
        // Every other charge goes to BillingManager, which gets the callback.
        BillingManager.instance.charge(activity, chargeInfo, callback)
    }

    /**
     * 消耗订单
     */
    fun consumeOrder(activity: Activity, chargeInfo: SdkChargeInfo, purchaseToken: String, cache: Boolean) {
        // Passes straight to BillingManager; OrderConsumeCallback calls it with a blank
        // SdkChargeInfo and cache false.
        BillingManager.instance.consumeOrder(activity, chargeInfo, purchaseToken, cache)
    }

    fun disconnectPlayService() {
        // Called when the pre-registration and order recovery flows finish or fail, and at the end
        // of initialize.
        BillingManager.instance.release()
    }

    /**
     * 开始防沉迷.
     */
    fun startAntiAddiction(activity: Activity) {}

    /**
     * Invokes Facebook share.
     */
    fun share2Fb(activity: Activity, shareFbInfo: ShareFbInfo, callback: ICallback) {
        // No readiness check; the result arrives through FacebookShare, which onActivityResult
        // feeds for request code 1001.
        FacebookShare.getInstance().share(activity, shareFbInfo, callback)
    }

    /**
     * 分享到社交软件
     * @param shareContent 分享内容. [ShareContent]
     * @param callback 结果回调
     */
    @Throws(UnsupportedEncodingException::class)
    fun shareToSocialApp(activity: Activity, shareContent: ShareContent, callback: ICallback) {
        LogUtils.e("分享到社交软件" + shareContent.appType)
        // appType 0 uses the system share, 1 Facebook and 2 Line; any other value does nothing and
        // the callback is never invoked.
        when (shareContent.appType) {
            0 -> ShareLauncher.shareSystem(activity, shareContent, callback)
            1 -> ShareLauncher.shareFacebook(activity, shareContent, callback)
            2 -> ShareLauncher.shareLine(activity, shareContent, callback)
        }
    }

    /**
     * 设置浮球登出回调
     * @param callback 结果回调
     */
    fun setOnFloatBallLogoutCallback(callback: ICallback) {
        // Before the SDK is ready the callback is dropped without notice.
        if (checkReady("setOnFloatBallLogoutCallback")) return
        floatBallLogoutCallback = callback
    }

    private fun initNaverGameSdk(activity: Activity) {
        // Cleared first, so a missing config or a throw from initModule leaves the module marked
        // as not started.
        naverSdkInitialized = false
        if (!isNaverGameConfigured(activity)) {
            Logger.e("initNaverGameSdk error: Naver Game SDK 未配置")
            return
        }

        runCatching {
            NNGLink.initModule(
                activity,
                ParamsUtils.getNaverGameLoungeId(activity),
                ParamsUtils.getNaverClientId(activity),
                ParamsUtils.getNaverClientSecret(activity)
            )
            naverSdkInitialized = true
        }.onFailure {
            Logger.e("initNaverGameSdk error: ${it.message}")
        }
    }

    //region ===========================    内部方法    ===========================

    private fun reportLoginToken(context: Context) {
        // Example: a cached "" and a current token "t1" send a report; on server success
        // onFcmTokenReported caches "t1", so the next login with "t1" logs only. initBean!! needs
        // installConfig done.
        if (MMKVManager.getInstance().deviceKV.decodeString(SdkLoginInfo.instance.userId, "") != initBean!!.fcmToken) {
            SdkRequest.instance.reportNotificationToken(
                context,
                SdkLoginInfo.instance.userId,
                initBean!!.fcmToken
            ) { result ->
                onFcmTokenReported(result)
            }
        } else {
            Logger.i("EYuanGameSdk  The token is unchanged and no report is required")
        }
    }

    private fun isNaverLoginConfigured(context: Context): Boolean {
        // Login needs id, secret and name; the game module below needs lounge id, id and secret,
        // so either can be set up without the other.
        return ParamsUtils.getNaverClientId(context).isNotEmpty() &&
            ParamsUtils.getNaverClientSecret(context).isNotEmpty() &&
            ParamsUtils.getNaverClientName(context).isNotEmpty()
    }

    private fun isNaverGameConfigured(context: Context): Boolean {
        return ParamsUtils.getNaverGameLoungeId(context).isNotEmpty() &&
            ParamsUtils.getNaverClientId(context).isNotEmpty() &&
            ParamsUtils.getNaverClientSecret(context).isNotEmpty()
    }

    private fun initNaverLoginSdk(activity: Activity) {

        // Failures are only logged and no flag records success, so logout wraps its
        // NaverIdLoginSDK call in runCatching.
        if (!isNaverLoginConfigured(activity)) {
            Logger.e("initNaverLoginSdk error: Naver Login SDK 未配置")
            return
        }

        NaverIdLoginSDK.runCatching {
            initialize(
                activity,
                ParamsUtils.getNaverClientId(activity),
                ParamsUtils.getNaverClientSecret(activity),
                ParamsUtils.getNaverClientName(activity)
            )
        }.onFailure {
            Logger.e("initNaverLoginSdk error: ${it.message}")
        }

    }

    private fun setupPushNotification(context: Context) {
        // From API 33, POST_NOTIFICATIONS is a runtime permission. It is asked for once: FCM then
        // starts from onProxyFinish, which stores the flag, and on later launches at once. Below 33
        // FCM starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val info = MMKVManager.getInstance().deviceKV.decodeString("requestNotificationPermission", "")
            if (TextUtils.isEmpty(info)) {
                PermissionKit.enablePermissionDialog = false
                PermissionKit.with()
                    .permission("android.permission.POST_NOTIFICATIONS")
                    .request(context, object : IPermissionCallback {
                        // Denial and grant only log; FCM starts from onProxyFinish whichever way
                        // the user answered.
                        override fun onDenied(list: List<String>, never: Boolean) {
                            Logger.i(" request  extend permission :onDenied...")
                        }

                        override fun onGranted(list: List<String>, all: Boolean) {
                            Logger.i(" request  extend permission:onGranted")
                        }

                        override fun onProxyFinish() {
                            Logger.i(" request  extend permission :onProxyFinish...")
                            MMKVManager.getInstance().deviceKV.encode("requestNotificationPermission", "true")
                            this@EYuanGameSdk.initFcm()
                        }
                    })
            } else {
                initFcm()
            }
        } else {
            initFcm()
        }
    }

    /**
     * Pre-downloads the float ball's and its menu items' icons before startFloatBall runs in installConfig.
     */
    private fun preloadFloatIcons(context: Context) {

        val request = SdkRequest.instance
        // initBean!! holds because installConfig parses the config just before calling this; every
        // download is started without checking whether its line is empty.
        val floatCfg = initBean!!.floatCfg

        // 预下载悬浮窗图标
        request.downloadImage(context, floatCfg.floatIconLine)

        request.downloadImage(context, floatCfg.floatIconLeftLine)
        request.downloadImage(context, floatCfg.floatIconRightLine)
        request.downloadImage(context, floatCfg.memberCfg.iconLine)

        request.downloadImage(context, floatCfg.gifCfg.iconLine)
        request.downloadImage(context, floatCfg.gmCfg.iconLine)
        request.downloadImage(context, floatCfg.emailCfg.iconLine)
        request.downloadImage(context, floatCfg.chargeCfg.iconLine)
        request.downloadImage(context, floatCfg.inviteCfg.iconLine)
        request.downloadImage(context, floatCfg.logoutCfg.iconLine)
    }

    private fun openUrl(activity: Activity, url: String) {
        // The URL is not checked; startActivity throws ActivityNotFoundException when no app can
        // handle it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    private fun reportPreRegisterOrder(activity: Activity, orderId: String, roleInfo: SdkRoleInfo) {
        // The award request is built before consuming, so it carries the role captured in
        // roleLauncher.
        val key = JSONObject().apply {
            put("uid", SdkLoginInfo.instance.userId)
            put("server_id", roleInfo.serverId)
            put("server_name", roleInfo.serverName)
            put("role_id", roleInfo.roleId)
            put("role_name", roleInfo.roleName)
            put("order_notify_data", orderId)
        }
        BillingManager.instance.consumePreRegister(activity, orderId, object : ICallback {
            override fun onResult(code: Int, msg: String) {
                // The award is requested only after consumption reports code 1; any other code
                // releases billing at once.
                if (code != 1) {
                    Log.e("gg", "pre register consume failed")
                    disconnectPlayService()
                    return
                }
                val request = SdkRequest.instance
                request.preRegGetAward(activity, key) { resultInfo ->
                    onRewardResult(this@EYuanGameSdk, resultInfo)
                }
            }

            private fun onRewardResult(sdk: EYuanGameSdk, resultInfo: ResultInfo) {
                // Unlike the other handlers here, the award reply counts code 0 as success;
                // billing is released after either outcome.
                if (resultInfo.code == 0) {
                    Log.e("gg", "pre register reward distributed")
                } else {
                    Log.e("gg", "pre register reward distribute failed")
                }
                sdk.disconnectPlayService()
            }
        })
    }

    /**
     * Returns true when the caller must stop. Example: after initialize but before installConfig,
     * it logs and sends -1 "config not ready".
     */
    private fun checkReady(function: String, callback: ICallback? = null): Boolean {
        if (!initialized) {
            Logger.e("invoke $function error ... EYuanGameSdk not initialized yet")
            callback?.onResult(-1, "EYuanGameSdk 还未进行初始化")
            return true
        }
        if (initBean == null) {
            Logger.e("invoke $function error ... initBean not configured yet")
            callback?.onResult(-1, "EYuanGameSdk config not ready")
            return true
        }
        return false
    }

    private fun extractPurchaseToken(orderNotifyData: JSONObject): String {
        // Prefers purchaseToken, then purchaseId, and returns "" when both are missing; for
        // example, {"purchaseId":"p1"} gives "p1".
        val token = orderNotifyData.optString("purchaseToken")
        if (token.isNotEmpty()) return token
        return orderNotifyData.optString("purchaseId")
    }

    /**
     * Posted by ExitButtonListener to make the button tappable again after the delay.
     */
    private class ExitButtonEnableRunnable(private val view: View) : Runnable {
        override fun run() {
            view.isClickable = true
        }
    }

    private class ExitButtonListener(
        private val exitButton: View,
        private val duration: Long,
        private val exitDialog: MessageDialog,
        private val sdk: EYuanGameSdk,
        private val callback: ICallback
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // The callback fires even when the dialog was already gone; only the dismissal and the
            // clearing of sdk.exitDialog depend on isShowing.
            exitButton.isClickable = false
            if (exitDialog.isShowing) {
                exitDialog.dismiss()
                sdk.exitDialog = null
            }
            callback.onResult(0, "退出游戏")
            exitButton.postDelayed(ExitButtonEnableRunnable(exitButton), duration)
        }
    }

    /**
     * Posted by ContinueButtonListener to restore clicks after the delay.
     */
    private class ContinueButtonEnableRunnable(private val view: View) : Runnable {
        override fun run() {
            view.isClickable = true
        }
    }

    private class ContinueButtonListener(
        private val continueButton: View,
        private val duration: Long,
        private val exitDialog: MessageDialog,
        private val sdk: EYuanGameSdk,
        private val callback: ICallback
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // Same steps as ExitButtonListener, but it reports -1, so the game keeps running.
            continueButton.isClickable = false
            if (exitDialog.isShowing) {
                exitDialog.dismiss()
                sdk.exitDialog = null
            }
            callback.onResult(-1, "继续游戏")
            continueButton.postDelayed(ContinueButtonEnableRunnable(continueButton), duration)
        }
    }
    //endregion =======================    内部方法    ===========================
}
