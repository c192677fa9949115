/*
 * Signs a user in from an Android activity by guest, username and password, Google, Facebook or
 * Naver, and can auto-register a generated account. Each route builds a JSONObject with a numeric
 * login_type (0 guest, 1 Facebook, 3 Google, 4 username/password, 5 Naver) plus a third-party id
 * and token, then hands it to verifyLogin. verifyLogin posts it through SdkRequest, copies the
 * reply into the shared SdkLoginInfo singleton, saves a Session through LoginSessionStore on an IO
 * coroutine, and reports through LoginCallback. Google and Facebook sign-in return through
 * activity results, so the host activity must forward them to onActivityResult. A loading dialog
 * covers each network request, and failed auto-registration is retried after a delay, counted in
 * retryCount.
 */
package cn.evmevex.eyuancomm.core.impl.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import cn.evmevex.eyuancomm.comm.EYuanCommSdk
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.ParamsUtils
import cn.evmevex.eyuancomm.comm.widget.ScaleLoadingDialog
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.entity.Session
import cn.evmevex.eyuancomm.core.network.SdkRequest
import cn.evmevex.eyuancomm.core.utils.LoginSessionStore
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils

import com.facebook.AccessToken
import com.facebook.CallbackManager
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

import java.security.SecureRandom
import java.util.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor activity is used to build the Google client and to handle its sign-in result,
 * and callback receives the outcome of every login and register flow.
 */
class UserSignInImpl(private val activity: Activity, private val callback: LoginCallback) {

    /**
     * onSuccess receives the server reply JSON with naver_community_status added. onError receives
     * either the server's msg or a localized fallback string from resources.
     */
    interface LoginCallback {
        fun onSuccess(data: String)

        fun onError(error: String)
    }

    /**
     * Facebook results reach the registered callback only through this manager, which
     * onActivityResult feeds. It must be the same instance the callback is registered on.
     */
    private var callbackManager: CallbackManager = CallbackManager.Factory.create()
    private var loadingDialog: ScaleLoadingDialog? = null
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Counts the delayed auto-register retries done so far. It is set back to 0 by
     * startAutoRegister, by a successful userRegister, and when scheduleAutoRegisterRetry gives
     * up.
     */
    private var retryCount = 0
    /**
     * With 3, one auto-registration makes up to four attempts: the first performAutoRegister, then
     * retries as retryCount goes 1, 2, 3. The next failure sees 3 >= 3 and reports the error.
     */
    private val maxRetryCount = 3 // 延迟重试后的额外重试次数
    private val retryDelayMs = 1000L // 延迟重试时间(毫秒)

    /**
     * requestIdToken with the web client id from string resources makes the returned account carry
     * the id token that is sent as third_plat_token.
     */
    init {
        val serverClientId = ResUtils.getResString(activity, "default_web_client_id")
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                .requestIdToken(serverClientId)  // important to get a id token
                .requestId().requestProfile()
                .build()
        googleSignInClient = GoogleSignIn.getClient(activity, gso)
    }

    /**
     * Any earlier dialog is dismissed first so loadingDialog tracks only one. hideLoadingDialog
     * works by this reference, so a dialog that was replaced without being dismissed would stay on
     * screen.
     */
    private fun showLoadingDialog(context: Context) {
        // 移除原有弹窗
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            loadingDialog = null
        }
        
        loadingDialog = ScaleLoadingDialog(context, "")
        loadingDialog?.show()
    }

    /**
     * Runs after a login reply with upload_log_auto set to 1. The upload result message is both
     * logged and shown as a toast.
     */
    private fun uploadLogs(context: Context) {
        SdkRequest.instance.uploadLogFile(context, false) {
            Logger.d(it.msg)
            ToastUtils.toastInfo(context, it.msg)
        }
    }

    /**
     * If an account is already cached, it is reused without showing any UI. Otherwise the
     * interactive flow runs. Only the interactive path records the app_select_login event, inside
     * startGoogleSignIn.
     */
    fun loginWithGoogle(activity: Activity) {
        val account = GoogleSignIn.getLastSignedInAccount(activity)
        if (account == null) {
            startGoogleSignIn(activity)
        } else {
            try {
                val params = JSONObject()
                params.put("login_type", 3)
                params.put("third_plat_id", account.id)
                params.put("third_plat_token", account.idToken)

                verifyLogin(activity, params)
            } catch (e: JSONException) {
                e.printStackTrace()
                callback.onError(ResUtils.getResString(activity, "yyxx_tips_launcher_error"))
            }
        }
    }

    /**
     * The guest login sends login_type 0 with empty strings for both third-party fields. The
     * selection event is recorded before the request is made.
     */
    fun loginAsGuest(activity: Activity) {
        try {
            EYuanCommSdk.getInstance().run {
                val param = JSONObject()
                param.put("login_type", 0)
                recordEvent(activity, "app_select_login", param)
            }

            val params = JSONObject()
            params.put("login_type", 0)
            params.put("third_plat_id", "")
            params.put("third_plat_token", "")
            verifyLogin(activity, params)
        } catch (e: JSONException) {
            e.printStackTrace()
            callback.onError(ResUtils.getResString(activity, "yyxx_tips_launcher_error"))
        }
    }

    /**
     * Authenticates with Naver, then fetchNaverProfile gets the user id before verifyLogin runs.
     * Each failure is logged and reported through callback.onError.
     */
    fun loginWithNaver(activity: Activity) {
        EYuanCommSdk.getInstance().run {
            val param = JSONObject()
            param.put("login_type", 5)
            recordEvent(activity, "app_select_login", param)
        }

        // Stops before any Naver SDK call when the client id, secret or name parameter is empty.
        if (!isNaverConfigured(activity)) {
            callback.onError("Naver SDK 未配置")
            return
        }

        // Clears any Naver token held on the device, so authenticate runs a new authorization
        // instead of reusing an earlier session.
        NaverIdLoginSDK.logout()
        NaverIdLoginSDK.authenticate(activity, object : OAuthLoginCallback {
            override fun onSuccess() {
                fetchNaverProfile(activity)
            }

            override fun onFailure(httpStatus: Int, message: String) {
                Logger.e("Naver login failure: $httpStatus, $message")
                callback.onError(ResUtils.getResString(activity, "yyxx_tips_launcher_error"))
            }

            override fun onError(errorCode: Int, message: String) {
                Logger.e("Naver login error: $errorCode, $message")
                callback.onError(ResUtils.getResString(activity, "yyxx_tips_launcher_error"))
            }
        })
    }

    /**
     * The login outcome arrives asynchronously through the callback registered below, and only
     * after onActivityResult forwards the Facebook activity result into callbackManager.
     */
    fun loginWithFacebook(activity: Activity) {
        EYuanCommSdk.getInstance().run {
            val param = JSONObject()
            param.put("login_type", 1)
            recordEvent(activity, "app_select_login", param)
        }

        if (!FacebookSdk.isInitialized()) {
            callback.onError("Facebook SDK 初始化失败")
            return
        }

        // Logging out first means the current AccessToken read in onSuccess belongs to this login
        // and not to an earlier one.
        LoginManager.getInstance().logOut()
        // 注册回调
        LoginManager.getInstance().registerCallback(callbackManager,
            object : com.facebook.FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    try {
                        val params = JSONObject()
                        params.put("login_type", 1)
                        // The id and token come from the global current AccessToken and not from
                        // loginResult. A null value makes JSONObject.put leave the key out of
                        // params.
                        params.put("third_plat_id", AccessToken.getCurrentAccessToken()?.userId)
                        params.put("third_plat_token", AccessToken.getCurrentAccessToken()?.token)

                        verifyLogin(activity, params)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callback.onError(ResUtils.getResString(activity, "yyxx_tips_launcher_error"))
                    }
                }

                // A cancelled Facebook dialog is reported through onError with the same generic
                // message as a real error.
                override fun onCancel() {
                    Logger.d("onCancel")
                    callback.onError(ResUtils.getResString(activity, "yyxx_tips_launcher_error"))
                }

                override fun onError(error: FacebookException) {
                    Logger.e("FBLogin onError error : " + error.message)
                    callback.onError(ResUtils.getResString(activity, "yyxx_tips_launcher_error"))
                }
            })

        // 启动登录流程
        LoginManager.getInstance()
            .logInWithReadPermissions(
                activity,
                listOf("public_profile")
            )
    }

    /**
     * Starts the interactive Google account chooser. Its result comes back to the activity with
     * request code 10000, and onActivityResult matches that code.
     */
    fun startGoogleSignIn(activity: Activity) {
        EYuanCommSdk.getInstance().run {
            val param = JSONObject()
            param.put("login_type", 3)
            recordEvent(activity, "app_select_login", param)
        }

        val googleApiAvailability = GoogleApiAvailability.getInstance()
        // Without Play services the device gets a toast, and the caller gets onError.
        if (googleApiAvailability.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            ToastUtils.toastInfo(activity, "Google Services is not available for this device")
            callback.onError(ResUtils.getResString(activity, "yyxx_tips_launcher_error"))
            return
        }

        googleSignInClient?.let {
            // Signing out of the cached account makes the chooser appear again instead of silently
            // picking the last account.
            it.signOut()
            val signInIntent = it.signInIntent
            activity.startActivityForResult(signInIntent, 10000)
        }
    }

    /**
     * Registers a newly generated username and password as login_type 4. Every failure leads to
     * scheduleAutoRegisterRetry instead of onError: a code other than 1, empty data, a reply
     * missing a field, or an exception while sending.
     */
    private fun performAutoRegister(context: Context) {
        val userName = generateRandomUsername()
        // Set before the request, so it always holds the name of the latest attempt, even a failed
        // one. Each retry overwrites it.
        generatedUsername = userName
        val pwd = generateRandomPassword()
        try {
            showLoadingDialog(context)
            val params = JSONObject()
            params.put("login_type", 4)
            params.put("uname", userName)
            params.put("pwd", pwd)
            SdkRequest.instance.userRegister(context, params) { result ->
                hideLoadingDialog()
                // Success requires code 1 and non-empty data. Any other code counts as a failed
                // attempt.
                if (result.code == 1 && !TextUtils.isEmpty(result.data)) {
                    try {
                        val jsonObject = JSONObject(result.data)
                        // getString and getInt throw JSONException when a key is absent, so a
                        // reply lacking, for example, phone_num goes to the catch below.
                        with(SdkLoginInfo.instance) {
                            this.userId = jsonObject.getString("uid")
                            this.token = jsonObject.getString("token")
                            this.isRegUser = jsonObject.getInt("is_reg_user") == 1
                            this.hasBindAccount = jsonObject.getInt("has_bind_account") == 1
                            this.phoneNum = jsonObject.getString("phone_num")
                            this.email = jsonObject.getString("email")
                            this.loginType = 4
                            // The list is cleared and refilled only when the key is present, so an
                            // absent key keeps the previous values. optInt turns a non-numeric
                            // entry into 0, so [1,"x",3] becomes 1, 0, 3.
                            if (jsonObject.has("bind_login_type_list")) {
                                val bindLoginTypeList =
                                    jsonObject.optJSONArray("bind_login_type_list")
                                SdkLoginInfo.instance.bindLoginTypeList.clear()
                                if (bindLoginTypeList != null) {
                                    for (index in 0..<bindLoginTypeList.length()) {
                                        SdkLoginInfo.instance.bindLoginTypeList.add(
                                            bindLoginTypeList.optInt(
                                                index
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        // The session keeps the generated credentials along with userId and
                        // loginType 4.
                        val session = Session()
                        session.userId = SdkLoginInfo.instance.userId
                        session.loginType = SdkLoginInfo.instance.loginType
                        session.userName = userName
                        session.pwd = pwd
                        // The save runs on a separate IO coroutine and is not awaited, so
                        // onSuccess can fire before the session is stored. cancel() ends the
                        // coroutine's own scope after the save returns.
                        CoroutineScope(Dispatchers.IO).launch {
                            LoginSessionStore.instance.saveSession(session)
                            this.cancel()
                        }
                        // 自动注册成功，返回登录成功结果
                        callback.onSuccess(appendNaverCommunityStatus(result.data!!))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // 自动注册失败，延迟重试
                        scheduleAutoRegisterRetry(context)
                    }
                } else {
                    // 自动注册失败，延迟重试
                    scheduleAutoRegisterRetry(context)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            hideLoadingDialog()
            // 自动注册失败，延迟重试
            scheduleAutoRegisterRetry(context)
        }
    }

    /**
     * Uses the same reply handling as performAutoRegister with caller-supplied credentials.
     * Failures go straight to onError, using the server msg or the register error string, and are
     * never retried.
     */
    fun userRegister(context: Context, userName: String, pwd: String) {
        try {
            showLoadingDialog(context)
            val params = JSONObject()
            params.put("login_type", 4)
            params.put("uname", userName)
            params.put("pwd", pwd)
            SdkRequest.instance.userRegister(context, params) { result ->
                hideLoadingDialog()
                if (result.code == 1 && !TextUtils.isEmpty(result.data)) {
                    try {
                        val jsonObject = JSONObject(result.data)
                        with(SdkLoginInfo.instance) {
                            this.userId = jsonObject.getString("uid")
                            this.token = jsonObject.getString("token")
                            this.isRegUser = jsonObject.getInt("is_reg_user") == 1
                            this.hasBindAccount = jsonObject.getInt("has_bind_account") == 1
                            this.phoneNum = jsonObject.getString("phone_num")
                            this.email = jsonObject.getString("email")
                            this.loginType = 4
                            if (jsonObject.has("bind_login_type_list")) {
                                val bindLoginTypeList =
                                    jsonObject.optJSONArray("bind_login_type_list")
                                SdkLoginInfo.instance.bindLoginTypeList.clear()
                                if (bindLoginTypeList != null) {
                                    for (index in 0..<bindLoginTypeList.length()) {
                                        SdkLoginInfo.instance.bindLoginTypeList.add(
                                            bindLoginTypeList.optInt(
                                                index
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        val session = Session()
                        session.userId = SdkLoginInfo.instance.userId
                        session.loginType = SdkLoginInfo.instance.loginType
                        session.userName = userName
                        session.pwd = pwd
                        CoroutineScope(Dispatchers.IO).launch {
                            LoginSessionStore.instance.saveSession(session)
                            this.cancel()
                        }
                        // 注册成功，重置重试计数
                        retryCount = 0
                        callback.onSuccess(appendNaverCommunityStatus(result.data!!))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A null or empty server msg falls back to the localized register error,
                        // so errorMsg is never null when passed on.
                        val errorMsg = if (TextUtils.isEmpty(result.msg)) {
                            ResUtils.getResString(context, "yyxx_tips_register_error")
                        } else {
                            result.msg
                        }
                        callback.onError(errorMsg!!)
                    }
                } else {
                    val errorMsg = if (TextUtils.isEmpty(result.msg)) {
                        ResUtils.getResString(context, "yyxx_tips_register_error")
                    } else {
                        result.msg
                    }
                    callback.onError(errorMsg!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            hideLoadingDialog()
            callback.onError(ResUtils.getResString(context, "yyxx_tips_register_error"))
        }
    }

    /**
     * Does nothing when no dialog is tracked, so calling it twice is harmless.
     */
    private fun hideLoadingDialog() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            loadingDialog = null
        }
    }

    /**
     * getResult throws ApiException when the user cancels or sign-in fails, and that is reported
     * as a launcher error. verifyLogin receives the constructor activity.
     */
    private fun handleGoogleSignInResult(intent: Intent?) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
        try {
            val account = task.getResult(ApiException::class.java)
            try {
                val params = JSONObject()
                params.put("login_type", 3)
                params.put("third_plat_id", account?.id)
                params.put("third_plat_token", account?.idToken)

                verifyLogin(activity, params)
            } catch (e: JSONException) {
                e.printStackTrace()
                callback.onError(ResUtils.getResString(activity, "yyxx_tips_launcher_error"))
            }
        } catch (e: ApiException) {
            e.printStackTrace()
            callback.onError(ResUtils.getResString(activity, "yyxx_tips_launcher_error"))
        }
    }

    /**
     * 开始自动注册
     * 
     * @param context 上下文
     */
    fun startAutoRegister(context: Context) {
        // 重置重试计数
        retryCount = 0
        // retryCount was cleared just above, so a fresh start always gets all maxRetryCount
        // retries.
        performAutoRegister(context)
    }

    /**
     * Sends the credentials as login_type 4. For this type, verifyLogin copies uname and pwd from
     * these params into the stored Session.
     */
    fun userLogin(context: Context, userName: String, pwd: String) {
        try {
            val params = JSONObject()
            params.put("login_type", 4)
            params.put("uname", userName)
            params.put("pwd", pwd)
            verifyLogin(context, params)
        } catch (e: JSONException) {
            e.printStackTrace()
            callback.onError(ResUtils.getResString(context, "yyxx_tips_launcher_error"))
        }
    }

    /**
     * Readable from outside but written only by performAutoRegister. It stays empty until the
     * first auto-registration.
     */
    var generatedUsername : String = ""
        private set

    /**
     * 生成随机用户名（4个字母+9个数字）
     */
    private fun generateRandomUsername(): String {
        // Produces 13 characters from java.util.Random: four letters, then nine digits, each digit
        // appended as an Int 0..9.
        val random = Random()
        val userName = StringBuilder()

        // 生成4个随机字母（大小写混合）
        for (_in in 0 until 4) {
            // Values 0..25 map to lowercase and 26..51 to uppercase. For example, 2 gives 'c', and
            // 30 gives 30 % 26 = 4, which is 'E'.
            val nextInt = random.nextInt(52)
            val letter = if (nextInt < 26)
                ('a' + nextInt) else
                ('A' + nextInt % 26)

            userName.append(letter)
        }

        // 生成9个随机数字
        for (_in in 0 until 9) {
            userName.append(random.nextInt(10))
        }

        return userName.toString()
    }

    /**
     * 生成随机密码（3个字母+6个数字）
     */
    private fun generateRandomPassword(): String {
        // Uses SecureRandom with the same letter mapping as the username, giving 9 characters:
        // three letters and six digits.
        val random = SecureRandom()
        val password = StringBuilder()

        // 生成3个随机字母（大小写混合）
        for (_in in 0 until 3) {
            val nextInt = random.nextInt(52)
            val letter = if (nextInt < 26)
                ('a' + nextInt) else
                ('A' + nextInt % 26)

            password.append(letter)
        }

        // 生成6个随机数字
        for (_in in 0 until 6) {
            password.append(random.nextInt(10))
        }

        return password.toString()
    }

    /**
     * Every login route ends here. The caller's params are sent as they are, and login_type is
     * read back from them afterwards, so every caller must put an integer login_type.
     */
    private fun verifyLogin(context: Context, params: JSONObject) {
        // Adds the community status to the request. The same value is added to the reply passed to
        // onSuccess.
        addNaverCommunityStatus(params)
        showLoadingDialog(context)
        SdkRequest.instance.userLogin(context, params) { result ->
            hideLoadingDialog()
            if (result.code == 1 && !TextUtils.isEmpty(result.data)) {
                try {
                    val jsonObject = JSONObject(result.data)
                    with(SdkLoginInfo.instance) {
                        this.userId = jsonObject.getString("uid")
                        this.token = jsonObject.getString("token")
                        this.isRegUser = jsonObject.getInt("is_reg_user") == 1
                        this.hasBindAccount = jsonObject.getInt("has_bind_account") == 1
                        this.phoneNum = jsonObject.getString("phone_num")
                        this.email = jsonObject.getString("email")
                        // loginType comes from the request params, not the server reply.
                        this.loginType = params.getInt("login_type")
                        if (jsonObject.has("bind_login_type_list")) {
                            val bindLoginTypeList = jsonObject.optJSONArray("bind_login_type_list")
                            SdkLoginInfo.instance.bindLoginTypeList.clear()
                            if (bindLoginTypeList != null) {
                                for (index in 0..<bindLoginTypeList.length()) {
                                    SdkLoginInfo.instance.bindLoginTypeList.add(
                                        bindLoginTypeList.optInt(
                                            index
                                        )
                                    )
                                }
                            }
                        }
                    }
                    // upload_log_auto is read with getInt, so a reply without it is handled by the
                    // catch below as a failed login.
                    if (jsonObject.getInt("upload_log_auto") == 1) {
                        uploadLogs(context)
                    }

                    // 存储 session
                    val session = Session()
                    session.userId = SdkLoginInfo.instance.userId
                    session.loginType = SdkLoginInfo.instance.loginType
                    // Only username/password logins store credentials. Third-party logins store
                    // only the userId and type.
                    if (session.loginType == 4) {
                        session.userName = params.getString("uname")
                        session.pwd = params.getString("pwd")
                    }
                    // 使用协程存储
                    session.run {
                        CoroutineScope(Dispatchers.IO).launch {
                            LoginSessionStore.instance.saveSession(this@run)
                            this.cancel()
                        }
                    }
                    callback.onSuccess(appendNaverCommunityStatus(result.data!!))
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A null or empty server msg falls back to the localized launcher error.
                    val errorMsg = if (TextUtils.isEmpty(result.msg)) {
                        ResUtils.getResString(context, "yyxx_tips_launcher_error")
                    } else {
                        result.msg
                    }
                    callback.onError(errorMsg!!)
                }
            } else {
                val errorMsg = if (TextUtils.isEmpty(result.msg)) {
                    ResUtils.getResString(context, "yyxx_tips_launcher_error")
                } else {
                    result.msg
                }
                callback.onError(errorMsg!!)
            }
        }
    }

    /**
     * All three Naver parameters must be non-empty for the Naver flow to start.
     */
    private fun isNaverConfigured(context: Context): Boolean {
        val clientId = ParamsUtils.getNaverClientId(context)
        val clientSecret = ParamsUtils.getNaverClientSecret(context)
        val clientName = ParamsUtils.getNaverClientName(context)
        return clientId.isNotEmpty() && clientSecret.isNotEmpty() && clientName.isNotEmpty()
    }

    /**
     * Runs only after Naver authenticate succeeds. It needs both the profile id and the SDK's
     * stored access token, and if either is null or empty it reports an error without calling the
     * server.
     */
    private fun fetchNaverProfile(context: Context) {
        NidOAuthLogin().callProfileApi(object : NidProfileCallback<NidProfileResponse> {
            override fun onSuccess(response: NidProfileResponse) {
                val accessToken = NaverIdLoginSDK.getAccessToken()
                val thirdPlatId = response.profile?.id
                if (accessToken.isNullOrEmpty() || thirdPlatId.isNullOrEmpty()) {
                    callback.onError(ResUtils.getResString(context, "yyxx_tips_launcher_error"))
                    return
                }
                try {
                    val params = JSONObject()
                    params.put("login_type", 5)
                    params.put("third_plat_id", thirdPlatId)
                    params.put("third_plat_token", accessToken)
                    verifyLogin(context, params)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    callback.onError(ResUtils.getResString(context, "yyxx_tips_launcher_error"))
                }
            }

            override fun onError(errorCode: Int, message: String) {
                Logger.e("Naver profile error: $errorCode, $message")
                callback.onError(ResUtils.getResString(context, "yyxx_tips_launcher_error"))
            }

            override fun onFailure(httpStatus: Int, message: String) {
                Logger.e("Naver profile failure: $httpStatus, $message")
                callback.onError(ResUtils.getResString(context, "yyxx_tips_launcher_error"))
            }
        })
    }

    /**
     * The host activity must call this from its own onActivityResult. Every result is offered to
     * the Facebook manager first, and request code 10000 is the Google chooser started in
     * startGoogleSignIn.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent) {
        if (callbackManager != null) {
            callbackManager!!.onActivityResult(requestCode, resultCode, intent)
        }
        if (requestCode == 10000) {
            handleGoogleSignInResult(intent)
        }
    }

    /**
     * Uses 0 when initBean is null, so the request always carries naver_community_status.
     */
    private fun addNaverCommunityStatus(params: JSONObject) {
        val status = EYuanGameSdk.initBean?.naverCommunityStatus ?: 0
        params.put("naver_community_status", status)
    }

    /**
     * For example, {"uid":"7"} with status 1 becomes {"uid":"7","naver_community_status":1}. If
     * data is not parseable JSON, it is returned unchanged.
     */
    private fun appendNaverCommunityStatus(data: String): String {
        return try {
            val jsonObject = JSONObject(data)
            val status = EYuanGameSdk.initBean?.naverCommunityStatus ?: 0
            jsonObject.put("naver_community_status", status)
            jsonObject.toString()
        } catch (e: JSONException) {
            data
        }
    }
    
    /**
     * 自动注册失败后，延迟重试
     * 
     * @param context 上下文
     */
    private fun scheduleAutoRegisterRetry(context: Context) {
        // Stops when the activity is finishing or destroyed, because each retry shows a loading
        // dialog on this context.
        if (context is Activity && (context.isFinishing || context.isDestroyed)) {
            retryCount = 0
            callback.onError(ResUtils.getResString(context, "yyxx_tips_register_error"))
            return
        }
        // Gives up once maxRetryCount retries have been used, and clears the counter so the next
        // start begins from 0.
        if (retryCount >= maxRetryCount) {
            retryCount = 0
            callback.onError(ResUtils.getResString(context, "yyxx_tips_register_error"))
            return
        }
        retryCount++
        Logger.d("eyuancomm_sdk", "自动注册失败，${retryDelayMs} ms 后重试第 $retryCount 次")
        // Runs on Main because performAutoRegister shows a dialog. delay suspends without blocking
        // the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            delay(retryDelayMs)
            performAutoRegister(context)
        }
    }
}
