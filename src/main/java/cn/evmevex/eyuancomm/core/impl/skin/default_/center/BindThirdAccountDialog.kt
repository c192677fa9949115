/*
 * A dialog that lets the signed-in user link a Facebook, Google or Naver account to their SDK
 * account. Each platform row is hidden unless its login type is in the init config's bindable
 * list, and shows a linked label instead of a button when the type is already bound. Tapping a
 * button starts that platform's sign-in, gets a platform user id and token, and sends them with
 * the current uid to the bind endpoint. On success the bound list, the row and the constructor
 * callback are updated. Facebook and Google results arrive only if the host Activity forwards its
 * onActivityResult to the companion, which keeps the latest dialog and CallbackManager.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_.center

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.widget.ScaleLoadingDialog
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.network.SdkRequest
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.NidOAuthLogin
import com.navercorp.nid.oauth.OAuthLoginCallback
import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfileResponse

import java.util.Collections

import org.json.JSONException
import org.json.JSONObject

/**
 * Login types used throughout are 1 for Facebook, 3 for Google and 5 for Naver; the callback gets
 * the type and display name after a bind succeeds.
 */
class BindThirdAccountDialog(
    context: Context,
    private val callback: (type: Int, platformName: String) -> Unit
) : Dialog(context) {

    companion object {
        /**
         * Shared by all instances and replaced by every new dialog, so only the most recently
         * built dialog's Facebook login gets results.
         */
        private var callbackManager: CallbackManager? = null
        /**
         * Set in init and not reset on dismiss here, so Google results go to whichever dialog was
         * constructed last.
         */
        private var instance: BindThirdAccountDialog? = null
        fun getCallbackManager() = callbackManager
        fun getInstance() = instance

        // FB 登录请求码
        private const val FACEBOOK_REQUEST_CODE = 0xface
        fun getFacebookRequestCode() = FACEBOOK_REQUEST_CODE

        // Google 登录请求码
        private const val GOOGLE_REQUEST_CODE: Int = 10001
        fun getGoogleRequestCode() = GOOGLE_REQUEST_CODE

        /**
         * 分发 Activity 结果到 Facebook / Google 登录
         */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // The two checks are separate ifs; a request code that matches neither constant is
            // ignored.
            if (requestCode == getFacebookRequestCode()) {
                getCallbackManager()?.onActivityResult(requestCode, resultCode, data)
            }
            if (requestCode == getGoogleRequestCode()) {
                // The companion can reach this private method because it is nested in the same
                // class.
                getInstance()?.handleGoogleResult(data)
            }
        }
    }

    // Google 登录客户端
    private var googleSignInClient: GoogleSignInClient? = null

    // 返回按钮
    private lateinit var returnImage: ImageView

    // 加载框
    private var loadingDialog: ScaleLoadingDialog? = null

    init {
        // A tap outside the dialog cancels it.
        this.setCanceledOnTouchOutside(true)

        // 去除Dialog默认背景
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 设置为无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // 初始化 CallbackManager
        callbackManager = CallbackManager.Factory.create()

        // Assigned before the views are built, so the companion can route a Google result as soon
        // as construction finishes.
        instance = this

        // 初始化 Google SignIn Client
        val clientId = ResUtils.getResString(context, "default_web_client_id")
        // requestIdToken uses the web client id string resource, so the account returned later
        // carries an idToken that sendBindRequest sends to the server.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(clientId)
            .requestId()
            .requestProfile()
            .build()
        googleSignInClient = GoogleSignIn.getClient(context, gso)

        // 设置布局内容
        setupViews(context)
    }

    /**
     * 设置视图
     */
    private fun setupViews(context: Context) {
        // The layout and every view id are looked up by name through ResUtils instead of generated
        // R constants.
        val contentViewId = ResUtils.getResId(context, "yyxx_dialog_bind_third_account", "layout")
        setContentView(contentViewId)

        // 返回按钮
        returnImage = findViewById(
            ResUtils.getResId(context, "yyxx_iv_return", "id")
        )
        // Dismisses at once, then keeps the return button unclickable for 1000 ms.
        returnImage.setOnClickListener(
            DebouncedDismissListener(returnImage, 1000, this)
        )

        // 绑定 Facebook
        val fbItem = findViewById<View>(ResUtils.getResId(context, "yyxx_item_facebook", "id"))
        // The loginType passed here must match the startLogin branch and the values in the
        // bindable and bound lists.
        bindPlatformItem(
            context = context,
            itemView = fbItem,
            platformName = "Facebook",
            iconResName = "yyxx_account_login_fb_icon",
            loginType = 1
        )

        // 绑定 Google
        val googleItem = findViewById<View>(ResUtils.getResId(context, "yyxx_item_google", "id"))
        bindPlatformItem(
            context = context,
            itemView = googleItem,
            platformName = "Google",
            iconResName = "yyxx_google_login_icon",
            loginType = 3
        )

        // 绑定 Naver
        val naverItem = findViewById<View>(ResUtils.getResId(context, "yyxx_item_naver", "id"))
        bindPlatformItem(
            context = context,
            itemView = naverItem,
            platformName = "NAVER",
            iconResName = "yyxx_naver_icon",
            loginType = 5
        )
    }

    /**
     * 绑定单个平台项
     */
    private fun bindPlatformItem(
        context: Context,
        itemView: View,
        platformName: String,
        iconResName: String,
        loginType: Int
    ) {
        // 检查是否在可绑定列表中
        val bindableList = EYuanGameSdk.initBean?.bindThirdAccountList ?: listOf()
        // With no init bean the list is empty, so every row is hidden.
        if (!bindableList.contains(loginType)) {
            itemView.visibility = View.GONE
            return
        }

        itemView.visibility = View.VISIBLE

        val ivPlatformIcon =
            itemView.findViewById<ImageView>(ResUtils.getResId(context, "yyxx_iv_platform_icon", "id"))
        val tvPlatformName =
            itemView.findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_platform_name", "id"))
        val llLinkedStatus =
            itemView.findViewById<LinearLayout>(ResUtils.getResId(context, "yyxx_ll_linked_status", "id"))
        val btnLink = itemView.findViewById<Button>(ResUtils.getResId(context, "yyxx_btn_link", "id"))

        // 设置平台名称
        tvPlatformName.text = platformName

        // 优先使用 resources 里的资源名加载图标
        val iconResId = ResUtils.getResId(context, iconResName, "drawable")
        // A zero id means no drawable with that name was found, so the generic login icon is used.
        if (iconResId != 0) {
            ivPlatformIcon.setImageResource(iconResId)
        } else {
            val fallbackIconResId = ResUtils.getResId(context, "yyxx_account_login_icon", "drawable")
            ivPlatformIcon.setImageResource(fallbackIconResId)
        }

        // 判断是否已绑定
        val isBound = SdkLoginInfo.instance.bindLoginTypeList.contains(loginType)
        // Rows bound earlier show only the linked label; unbound rows show only the link button.
        if (isBound) {
            llLinkedStatus.visibility = View.VISIBLE
            btnLink.visibility = View.GONE
        } else {
            llLinkedStatus.visibility = View.GONE
            btnLink.visibility = View.VISIBLE
        }

        // 绑定按钮点击事件（防抖处理）
        btnLink.setOnClickListener(
            LinkClickListener(
                target = btnLink,
                delayMillis = 1000,
                dialog = this,
                context = context,
                loginType = loginType,
                platformName = platformName,
                linkedLayout = llLinkedStatus,
                linkButton = btnLink
            )
        )
    }

    /**
     * 启动第三方登录
     */
    private fun startLogin(
        context: Context,
        loginType: Int,
        platformName: String,
        llLinkedStatus: LinearLayout,
        btnLink: Button
    ) {
        // A non-Activity context returns without doing anything, for Naver too, though only
        // Facebook and Google use the Activity.
        val activity = context as? Activity ?: return

        when (loginType) {
            1 -> {
                // Facebook 登录
                if (!FacebookSdk.isInitialized()) {
                    ToastUtils.toastInfo(context, "Facebook SDK 初始化失败")
                    return
                }

                // Clears any current Facebook session first, so the token read in onSuccess comes
                // from this login.
                LoginManager.getInstance().logOut()
                // A new callback is registered on every click and sends results through the
                // companion CallbackManager, which only receives them via onActivityResult.
                LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                    override fun onSuccess(result: LoginResult) {
                        // Values are read from the current AccessToken instead of the result; if
                        // it is missing, empty strings are still sent to the server.
                        val token = AccessToken.getCurrentAccessToken()?.token ?: ""
                        val userId = AccessToken.getCurrentAccessToken()?.userId ?: ""

                        sendBindRequest(context, loginType, platformName, userId, token, llLinkedStatus, btnLink)
                    }

                    override fun onCancel() {
                        Logger.d("FB Bind onCancel")
                    }

                    override fun onError(error: FacebookException) {
                        Logger.e("FB Bind onError error : ${error.message}")
                        ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_launcher_error"))
                    }
                })
                LoginManager.getInstance()
                    .logInWithReadPermissions(activity, Collections.singletonList("public_profile"))
            }

            5 -> {
                // Naver 登录
                val naverLogin = NaverIdLoginSDK
                // Logging out first makes Naver ask again instead of reusing an earlier session.
                naverLogin.logout()
                naverLogin.authenticate(context, NaverLoginCallback(context, this, loginType, platformName, llLinkedStatus, btnLink))
            }

            3 -> {
                // Google 登录
                val availability = GoogleApiAvailability.getInstance()
                val resultCode = availability.isGooglePlayServicesAvailable(activity)
                // Any Play Services status other than SUCCESS stops here with a toast.
                if (resultCode != ConnectionResult.SUCCESS) {
                    ToastUtils.toastInfo(context, "Google Services is not available for this device")
                    return
                }

                // Signing out first makes Google show the account chooser instead of quietly
                // reusing the last account.
                googleSignInClient?.let { client ->
                    client.signOut()
                    val signInIntent = client.signInIntent
                    // The result returns through the host Activity and the companion
                    // onActivityResult, matched by GOOGLE_REQUEST_CODE.
                    activity.startActivityForResult(signInIntent, GOOGLE_REQUEST_CODE)
                }
            }
        }
    }

    /**
     * Google 登录回调处理
     */
    private fun handleGoogleResult(intent: Intent?) {
        // A result with no data Intent is dropped with no message.
        if (intent == null) return

        val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
        try {
            // getResult throws ApiException when sign-in fails or is cancelled; the catch below
            // turns that into a generic error toast.
            val account = task.getResult(ApiException::class.java)
            val userId = account?.id ?: ""
            val token = account?.idToken ?: ""

            // 找到Google对应的UI元素
            val googleItem = findViewById<View>(ResUtils.getResId(context, "yyxx_item_google", "id"))
            val llLinkedStatus =
                googleItem.findViewById<LinearLayout>(ResUtils.getResId(context, "yyxx_ll_linked_status", "id"))
            val btnLink = googleItem.findViewById<Button>(ResUtils.getResId(context, "yyxx_btn_link", "id"))

            sendBindRequest(context, 3, "Google", userId, token, llLinkedStatus, btnLink)

        } catch (e: ApiException) {
            e.printStackTrace()
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_launcher_error"))
        }
    }

    /**
     * Naver 登录回调处理内部类
     */
    private class NaverLoginCallback(
        private val context: Context,
        private val dialog: BindThirdAccountDialog,
        private val loginType: Int,
        private val platformName: String,
        private val linkedLayout: LinearLayout,
        private val linkButton: Button
    ) : OAuthLoginCallback {

        /**
         * Naver auth errors and failures both show the same generic error toast.
         */
        override fun onError(errorCode: Int, message: String) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_launcher_error"))
        }

        override fun onFailure(errorCode: Int, message: String) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_launcher_error"))
        }

        override fun onSuccess() {
            // A successful Naver auth gives only a token, so the profile API is called to get the
            // user id.
            NidOAuthLogin().callProfileApi(NaverProfileCallback(context, dialog, loginType, platformName, linkedLayout, linkButton))
        }

        /**
         * Naver 用户信息回调
         */
        private class NaverProfileCallback(
            private val context: Context,
            private val dialog: BindThirdAccountDialog,
            private val loginType: Int,
            private val platformName: String,
            private val linkedLayout: LinearLayout,
            private val linkButton: Button
        ) : NidProfileCallback<NidProfileResponse> {

            override fun onSuccess(response: NidProfileResponse) {
                handleProfile(response)
            }

            private fun handleProfile(result: NidProfileResponse) {
                val token = NaverIdLoginSDK.getAccessToken() ?: ""
                val userId = result.profile?.id ?: ""

                // Unlike the Facebook and Google paths, Naver stops here if either the token or
                // the user id is empty.
                if (token.isEmpty() || userId.isEmpty()) {
                    ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_launcher_error"))
                    return
                }

                dialog.sendBindRequest(context, loginType, platformName, userId, token, linkedLayout, linkButton)
            }

            override fun onError(errorCode: Int, errorDesc: String) {
                ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_launcher_error"))
            }

            override fun onFailure(errorCode: Int, errorDesc: String) {
                ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_launcher_error"))
            }
        }
    }

    /**
     * 发送绑定请求（统一封装）
     */
    private fun sendBindRequest(
        context: Context,
        loginType: Int,
        platformName: String,
        userId: String,
        token: String,
        llLinkedStatus: LinearLayout,
        btnLink: Button
    ) {
        try {
            // The body carries the SDK uid, the login type and the platform's user id and token.
            val request = JSONObject()
            request.put("uid", SdkLoginInfo.instance.userId)
            request.put("login_type", loginType)
            request.put("third_plat_id", userId)
            request.put("third_plat_token", token)

            // The loading dialog appears only after the JSON is built, so the catch's
            // dismissLoading may find nothing to close.
            showLoading(context)

            // The loading dialog is closed first in the response lambda, whatever the result.
            SdkRequest.instance.bindThirdPlatLogin(context, request) { resultInfo ->
                dismissLoading()

                // Code 1 means success; the type is added to the shared bound list, so rows built
                // later show it as linked.
                if (resultInfo.code == 1) {
                    ToastUtils.toastInfo(context, resultInfo.msg)

                    // 更新绑定列表
                    SdkLoginInfo.instance.bindLoginTypeList.add(loginType)

                    // 更新UI
                    llLinkedStatus.visibility = View.VISIBLE
                    btnLink.visibility = View.GONE

                    // 通知外部
                    callback.invoke(loginType, platformName)
                } else {
                    // A failure with an empty message falls back to the generic error string.
                    ToastUtils.toastInfo(
                        context,
                        if (TextUtils.isEmpty(resultInfo.msg)) ResUtils.getResString(context, "yyxx_tips_launcher_error")
                        else resultInfo.msg
                    )
                }
            }

        } catch (e: JSONException) {
            dismissLoading()
            e.printStackTrace()
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_launcher_error"))
        }
    }

    /**
     * 显示加载框
     */
    private fun showLoading(context: Context) {
        // Any earlier loading dialog is closed and replaced, so at most one is referenced at a
        // time.
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
            loadingDialog = null
        }

        loadingDialog = ScaleLoadingDialog(context, "")
        loadingDialog?.show()
    }

    /**
     * 隐藏加载框
     */
    private fun dismissLoading() {
        // Safe to call when nothing is showing; it also clears the reference so the next
        // showLoading starts fresh.
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
            loadingDialog = null
        }
    }

    /**
     * 绑定按钮点击监听器（防抖）
     */
    private class LinkClickListener(
        private val target: View,
        private val delayMillis: Long,
        private val dialog: BindThirdAccountDialog,
        private val context: Context,
        private val loginType: Int,
        private val platformName: String,
        private val linkedLayout: LinearLayout,
        private val linkButton: Button
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // While the button is unclickable, further taps are ignored until the posted runnable
            // runs delayMillis later, 1000 ms as set up in bindPlatformItem.
            target.isClickable = false
            dialog.startLogin(context, loginType, platformName, linkedLayout, linkButton)
            // The re-enable is posted after startLogin returns, so the delay starts when the login
            // has been launched, not when it finishes.
            target.postDelayed(LinkReenableRunnable(target), delayMillis)
        }

        private class LinkReenableRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

    /**
     * 返回按钮点击监听器（防抖）
     */
    private class DebouncedDismissListener(
        private val target: View,
        private val delayMillis: Long,
        private val dialog: BindThirdAccountDialog
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // Same debounce as LinkClickListener, but the action is dismissing the dialog.
            target.isClickable = false
            dialog.dismiss()
            target.postDelayed(ReenableClickRunnable(target), delayMillis)
        }

        private class ReenableClickRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }
}
