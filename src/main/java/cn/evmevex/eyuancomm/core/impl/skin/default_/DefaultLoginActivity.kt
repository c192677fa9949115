/*
 * Runs a login screen that, on creation, chooses between automatic registration, a login-type
 * dialog, the account view, or a countdown that replays the last saved session. A caller stores
 * the result callback and the auto-login switch in static fields through start() before the
 * activity exists. onCreate then builds UserSignInImpl around a callback, sets up the two-page
 * pager, and calls setupLoginState to choose a path. Login results come back through that
 * callback's onSuccess or onError, which report 0 or -1 to implCallback, close dialogs, and then
 * either finish the activity or bring the dialog back. The flags canShowLoginDialog,
 * autoLoginActive and autoRegistering are shared by setupLoginState, the click listeners and the
 * callback, so each path sets them before it starts a login.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import cn.evmevex.eyuancomm.comm.ext.countDownCoroutines
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.entity.Session
import cn.evmevex.eyuancomm.core.impl.login.UserSignInImpl
import cn.evmevex.eyuancomm.core.impl.skin.default_.dialog.AutoLoginDialog
import cn.evmevex.eyuancomm.core.impl.skin.default_.dialog.LoginTypeDialog
import cn.evmevex.eyuancomm.core.impl.skin.default_.fragment.DefaultLoginFragment
import cn.evmevex.eyuancomm.core.impl.skin.default_.fragment.RegisterFragment
import cn.evmevex.eyuancomm.core.utils.LoginSessionStore
import cn.evmevex.support.AndroidBug5497Workaround
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils

import kotlinx.coroutines.Job

import java.util.Random

/**
 * @Description 登录 Activity
 */
class DefaultLoginActivity : FragmentActivity() {

    /**
     * 登录实现
     */
    lateinit var userSignInImpl: UserSignInImpl
        /**
         * The nested click listeners call their login methods through this property. Only onCreate
         * assigns it, so it must not be used before onCreate has run.
         */
        private set

    /**
     * 登录容器布局
     */
    private var containerLayout: FrameLayout? = null

    /**
     * 登录容器布局
     */
    private lateinit var loginContainer: LinearLayout

    /**
     * 选择器组
     */
    private lateinit var rgSelector: RadioGroup

    /**
     * 注册
     */
    private lateinit var btnRegister: RadioButton

    /**
     * 启动器
     */
    private lateinit var btnLauncher: RadioButton

    /**
     * 布局管理器
     */
    private lateinit var viewPager: ViewPager2

    /**
     * 自动登录弹窗
     */
    private var loadingDialog: AutoLoginDialog? = null

    /**
     * 登录弹窗
     */
    private var loginDialog: LoginTypeDialog? = null

    /**
     * 是否可以显示登录弹窗
     */
    private var canShowLoginDialog = true

    /**
     * 是否正在自动登录(登录成功后标记Naver公告已显示)
     */
    private var autoLoginActive = false

    /**
     * 自动登陆倒计时协程, 不再自动登录时, 取消该协程
     */
    private var countdownJob: Job? = null

    /**
     * 是否正在自动注册
     */
    private var autoRegistering = false

    /**
     * 自动注册用户名
     */
    private var autoRegisterName = ""

    /**
     * Viewpager2适配器实例
     */
    private val adapter by lazy {
        // Created on first use in initViews. It is built with this activity, so the pager's
        // fragments are tied to this activity.
        LoginPagerAdapter(this)
    }

    /**
     * 用来放fragment的集合
     */
    private val fragments by lazy {
        // The page order depends on saved sessions. With at least one, page 0 is
        // DefaultLoginFragment and page 1 is RegisterFragment; with none, the order is reversed.
        // The list is built once, so sessions saved later do not reorder the pages.
        if (hasSavedAccounts()) {
            mutableListOf(DefaultLoginFragment(), RegisterFragment())
        } else {
            mutableListOf(RegisterFragment(), DefaultLoginFragment())
        }
    }

    /**
     * 发起自动注册
     */
    private fun startAutoRegister() {
        // The flag is set before the request. With it set, onSuccess shows the generated-name
        // toast, and onError reopens the login dialog instead of taking the normal error path.
        autoRegistering = true
        userSignInImpl.startAutoRegister(this)
    }

    /**
     * 是否有本地保存的账户
     */
    private fun hasSavedAccounts(): Boolean {
        // True when getRecentSessions() holds at least one entry. The same check picks both the
        // page order and the tab labels, so the two match.
        return LoginSessionStore.instance.getRecentSessions().isNotEmpty()
    }

    /**
     * 更新倒计时文字
     */
    private fun updateCountdownText(seconds: Int) {
        // With seconds = 2, this shows "(2s)".
        loadingDialog?.tvNum?.text = "($seconds" + "s)"
    }

    /**
     * 倒计时结束, 发起自动登录
     */
    private fun autoLogin() {
        // Called when the countdown ends. It returns early if the switch button set skipAutoLogin,
        // and starts nothing when there is no saved session or the activity is finishing.
        Logger.d("发起自动登录")
        if (skipAutoLogin) {
            return
        }
        if (currentAccount != null && !isFinishing) {
            performSavedLogin()
        }
    }

    /**
     * 取消倒计时协程
     */
    private fun cancelCountdown() {
        // The job is cancelled and the field cleared, so a second call from onDestroy or
        // dismissLoadingDialog does nothing.
        this.countdownJob?.cancel()
        this.countdownJob = null
    }

    /**
     * 检查用户是否同意协议
     * @return true 已同意，false 未同意
     */
    private fun checkAgreement(): Boolean {
        // When no login dialog is open, the agreement counts as accepted, so this check does not
        // block callers that run without the dialog.
        val agreed = loginDialog?.isAgreementAccepted() ?: return true
        if (!agreed) {
            ToastUtils.toastInfo(this, cn.evmevex.support.ResUtils.getResString(this, "yyxx_tv_check_agreement"))
            return false
        }
        return true
    }
    /**
     * 取消自动登录
     */
    private fun dismissLoadingDialog() {
        // Acts only when a countdown dialog exists. The countdown is cancelled along with the
        // dialog, so autoLogin cannot fire after the dialog is gone.
        loadingDialog?.let { dialog ->
            cancelCountdown()
            dialog.dismiss()
            loadingDialog = null
        }
    }

    /**
     * 关闭登录弹窗
     */
    private fun dismissLoginDialog() {
        // The field is cleared, so showLoginDialog and CloseDialogClickListener later see no open
        // dialog.
        loginDialog?.let { dialog ->
            dialog.dismiss()
            loginDialog = null
        }
    }

    /**
     * On API 30 and later, content is drawn behind the system bars. On API 28 and 29, the older
     * layout flags are set and content extends into the short-edge cutout. Below 28, the window is
     * left as it is. userSignInImpl must exist before setupLoginState runs, because that method
     * may call startAutoRegister.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 启用沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ 使用新API
            window.setDecorFitsSystemWindows(false)
        } else
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Android 9+ 支持刘海屏
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

                // 绘制系统栏背景
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // 确保内容延伸到刘海区域
                val attributes = window.attributes
                attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                // The attributes object is assigned back to the window so the changed cutout mode
                // takes effect.
                window.attributes = attributes
            }

        userSignInImpl = UserSignInImpl(
            this,
            object : UserSignInImpl.LoginCallback {
                // The steps run in this order: record the notice (auto-login only), close both
                // dialogs, finish the activity, report code 0 with the result, then show the
                // auto-register toast if this login was a registration.
                override fun onSuccess(result: String) {
                    // autoLoginActive is true only while an auto-login is pending, and only
                    // then is the notice recorded as shown.
                    if (autoLoginActive)
                        EYuanGameSdk.getInstance().markNaverNoticeShown()
                    // 成功登录，取消自动登录，并取消登录框
                    dismissLoadingDialog()
                    dismissLoginDialog()
                    this@DefaultLoginActivity.finish()
                    implCallback(
                        0,
                        result,
                    )

                    // generatedUsername is read only after an auto-register, and an empty name
                    // shows no toast. The flag is then cleared so a later manual login does not
                    // repeat the toast.
                    if (autoRegistering) {
                        autoRegisterName = userSignInImpl.generatedUsername
                        if (!TextUtils.isEmpty(autoRegisterName)) {
                            ToastUtils.toastInfo(
                                this@DefaultLoginActivity,
                                ResUtils.getResString(this@DefaultLoginActivity, "yyxx_auto_reg_tip") + autoRegisterName,
                            );
                        }
                        autoRegistering = false
                    }
                }

                override fun onError(result: String) {
                    // An auto-register failure takes its own branch, which reopens the login
                    // dialog and returns early, so the toast and the -1 report happen only once.
                    if (autoRegistering) {
                        // 自动注册失败, 回到登录框
                        autoRegistering = false
                        // canShowLoginDialog is still true here, because setupLoginState set it
                        // before it started the registration.
                        showLoginDialog()
                        ToastUtils.toastInfo(
                            this@DefaultLoginActivity,
                            result,
                        )
                        implCallback(
                            -1,
                            result,
                        )
                        return
                    }
                    if (autoLoginActive) {
                        // 登陆失败, 关闭自动登录弹窗
                        autoLoginActive = false
                        // The flag is re-enabled so the showLoginDialog call below is not blocked.
                        // dismissLoadingDialog also cancels any countdown that is still running.
                        canShowLoginDialog = true
                        dismissLoadingDialog()
                    }

                    // The account container stays GONE until the user opens it, so in that case
                    // the login dialog is brought back. If the container is visible, the user
                    // stays on it and only sees the toast.
                    if (loginContainer.visibility == View.GONE) {
                        showLoginDialog()
                    }

                    ToastUtils.toastInfo(
                        this@DefaultLoginActivity,
                        result,
                    )
                    // Every failure outside auto-register reaches this report with code -1, after
                    // the toast.
                    implCallback(
                        -1,
                        result,
                    )
                }
            },
        )

        // 初始化控件
        initViews()
        // 检测是否有本地保存的账户
        setupLoginState()
    }

    /**
     * A result with a null Intent is not passed on to userSignInImpl.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            userSignInImpl.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * 处理沉浸式
     */
    override fun onResume() {
        super.onResume()
        // The immersive flags are reapplied on every resume, not only once at creation.
        applyImmersiveFlags()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is stopped so autoLogin does not run for an activity that has been
        // destroyed.
        this.cancelCountdown()
    }

    /**
     * Returns early when IMMERSIVE_STICKY is already among the current flags. Otherwise it keeps
     * the existing flags and adds hide-navigation, fullscreen and immersive-sticky.
     */
    private fun applyImmersiveFlags() {
        val currentFlags = window.decorView.systemUiVisibility
        val enableImmersion =
            currentFlags or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        // ORing a flag into a value leaves the value unchanged only when that flag is already set,
        // so this line tests the IMMERSIVE_STICKY bit.
        if (currentFlags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY == currentFlags) {
            return
        } else {
            window.decorView.systemUiVisibility = enableImmersion
        }
    }

    /**
     * 初始化登录控件
     */
    private fun initViews() {
        val sdk = EYuanGameSdk

        val contentId = ResUtils.getResId(this, "yyxx_login_0", "layout")

        // In landscape, the window pans when the soft keyboard opens. In portrait,
        // AndroidBug5497Workaround is attached instead, after the layout has been set.
        if (sdk.isLandscape) {
            // 软键盘弹出时平移内容
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
            )
        }

        setContentView(contentId)

        if (!sdk.isLandscape) {
            // 软键盘监听挤占根布局
            AndroidBug5497Workaround.assistActivity(this)
        }

        containerLayout = findViewById(ResUtils.getResId(this, "yyxx_login_container", "id"))
        loginContainer = findViewById(ResUtils.getResId(this, "yyxx_cl_login", "id"))

        loginContainer.visibility = View.VISIBLE

        rgSelector = findViewById(ResUtils.getResId(this, "yyxx_rg_selector", "id"))
        // 注册 RadioButton
        btnRegister = findViewById(ResUtils.getResId(this, "yyxx_btn_register", "id"))
        btnRegister.text = cn.evmevex.support.ResUtils.getResString(this, "yyxx_login_tab_register")
        // 启动器 RadioButton
        btnLauncher = findViewById(ResUtils.getResId(this, "yyxx_btn_launcher", "id"))
        btnLauncher.text = cn.evmevex.support.ResUtils.getResString(this, "yyxx_login_tab_launcher")
        // 管理器
        viewPager =
            findViewById(ResUtils.getResId(this, "yyxx_vp", "id"))
        // The fragments are loaded into the adapter before it is attached, so the pager starts
        // with both pages.
        adapter.setFragments(fragments)

        // 设置适配器
        viewPager.adapter = adapter
        // 设置预加载页数
        viewPager.offscreenPageLimit = 2
        // 设置viewpager不能滑动
        viewPager.isUserInputEnabled = false
        // 设置viewpager切换监听
        viewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Keeps the tabs in step with the page: page 0 checks btnRegister, and any
                    // other page checks btnLauncher.
                    if (0 == position) btnRegister.isChecked = true else btnLauncher.isChecked = true
                }
            },
        )

        // 设置radiogroup点击事件
        rgSelector.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == btnRegister.id) {
                // btnRegister always maps to page 0 and btnLauncher to page 1, whatever labels the
                // two buttons show.
                viewPager.currentItem = 0
            } else {
                viewPager.currentItem = 1
            }
        }
        // 更新用户选择器文本
        if (hasSavedAccounts()) {
            // With saved sessions, page 0 holds the login fragment, so the labels are swapped to
            // match the page order set in fragments.
            btnRegister.text =
                cn.evmevex.support.ResUtils.getResString(this, "yyxx_login_tab_launcher")
            btnLauncher.text =
                cn.evmevex.support.ResUtils.getResString(this, "yyxx_login_tab_register")
        }
        // The container stays GONE until showLoginView or the dialog's account option reveals it.
        // onError checks for GONE to decide whether to reopen the dialog.
        hideLoginView()
    }

    /**
     * 检测是否有本地保存的账户
     */
    private fun setupLoginState() {
        // 释放之前的弹窗和协程(如果有)
        this.loadingDialog?.let { dialog ->
            dialog.dismiss()
            loadingDialog = null
        }
        // Clearing the old dialog and job first means the state always starts empty, even if this
        // method runs more than once.
        this.countdownJob?.cancel()
        this.countdownJob = null
        // 读取上一次登录的账户
        currentAccount = LoginSessionStore.instance.getLastSession()
        // 没有登录记录
        if (currentAccount == null) {
            // No last session: the auto-login state is cleared, then the app registers
            // automatically when initBean's autoRegister equals 1, and otherwise opens the
            // login-type dialog. A null initBean counts as not equal to 1.
            canShowLoginDialog = true
            autoLoginActive = false
            if (EYuanGameSdk.initBean?.autoRegister == 1) {
                startAutoRegister()
            } else {
                showLoginDialog()
            }
            return
        }

        // 有登录记录,但是本地游戏配置未开启自动登录
        if (!autoLoginEnabled) {
            // A saved session with auto-login off: the account view is shown directly, and
            // canShowLoginDialog is set to false, which blocks the login-type dialog.
            canShowLoginDialog = false
            autoLoginActive = false
            showLoginView()
            return
        }

        // 有登录记录,并且本地游戏配置开启自动登录
        // 创建自动登录Dialog
        loadingDialog = AutoLoginDialog(this)

        // Holds the label shown for the saved account. A loginType not matched below leaves it
        // empty.
        var accountText = ""
        // 有本地存储的账户，并且配置允许自动登录, 尝试自动登录，并Dialog显示倒计时并关闭事件
        if ((currentAccount != null) && autoLoginEnabled) {
            // 不显示登录弹窗
            canShowLoginDialog = false
            // 标记正在自动登录
            autoLoginActive = true

            // Types 0, 1, 3 and 5 show a fixed resource string, and type 4 shows the saved user
            // name.
            accountText =
                when (currentAccount!!.loginType) {
                    0 -> ResUtils.getResString(this, "yyxx_tv_login_guest")

                    1 -> ResUtils.getResString(this, "yyxx_tv_login_facebook")

                    3 -> ResUtils.getResString(this, "yyxx_tv_login_google")

                    4 -> {
                        val name = currentAccount!!.userName
                        // Names over 15 characters show their first 15 plus "...". For example,
                        // "abcdefghijklmnopq" (17) becomes "abcdefghijklmno...". Names of 15 or
                        // fewer are shown whole.
                        if (name.length > 15) name.substring(0, 15) + "..." else name
                    }
                    5 -> ResUtils.getResString(this, "yyxx_tv_login_naver")

                    else -> ""
                }
        }
        // 设置账户文本
        this.loadingDialog?.tvAccount?.text = accountText
        // 启动协程(Lifecycle安全)
        this.countdownJob =
            countDownCoroutines(
                2,
                ::updateCountdownText,
                { this@DefaultLoginActivity.autoLogin() },
                this.lifecycleScope,
            )
        // 'switch' 按钮防抖
        this.loadingDialog!!.btnSwitch.setOnClickListener(
            ReopenLoginClickListener(
                this.loadingDialog!!.btnSwitch,
                1000,
                this,
            ),
        )

        // The countdown job started just above (with 2, updateCountdownText, autoLogin and
        // lifecycleScope) is kept so that dismissLoadingDialog and onDestroy can cancel it. The
        // dialog is shown only after its switch button has a listener.
        this.loadingDialog!!.show()
    }

    /**
     * 显示登录选择弹窗
     */
    private fun showLoginDialog() {

        // 有加载弹窗, 不允许显示登录选择弹窗
        this.dismissLoginDialog()
        // Any open dialog is closed first. A blocked call therefore still leaves no login dialog
        // on screen, and an allowed call never stacks two dialogs.
        if (!this@DefaultLoginActivity.canShowLoginDialog) {
            return
        }
        // Each option gets its own listener, which disables its button for 1000 ms to absorb
        // repeated taps.
        this.loginDialog = LoginTypeDialog(this)
        // typeGoogle starts loginWithGoogle, typeNaver starts loginWithNaver, and typeGuest starts
        // loginAsGuest.
        this.loginDialog!!.typeGoogle.setOnClickListener(
            GoogleLoginClickListener(
                this.loginDialog!!.typeGoogle,
                1000,
                this,
            ),
        )
        this.loginDialog!!.typeFacebook.setOnClickListener(
            FacebookLoginClickListener(
                this.loginDialog!!.typeFacebook,
                1000,
                this,
            ),
        )
        this.loginDialog!!.typeNaver.setOnClickListener(
            NaverLoginClickListener(
                this.loginDialog!!.typeNaver,
                1000,
                this,
            ),
        )
        // typeAccount closes the dialog and reveals the account container instead of logging in.
        this.loginDialog!!.typeAccount.setOnClickListener(
            CloseDialogClickListener(
                this.loginDialog!!.typeAccount,
                1000,
                this,
            ),
        )
        this.loginDialog!!.typeGuest.setOnClickListener(
            GuestLoginClickListener(
                this.loginDialog!!.typeGuest,
                1000,
                this,
            ),
        )

        // Cancelling the dialog ends the whole activity.
        this@DefaultLoginActivity.loginDialog!!.setOnCancelListener {
            this@DefaultLoginActivity.finish()
        }
        this.loginDialog!!.setOnKeyListener(
            object : DialogInterface.OnKeyListener {
                override fun onKey(
                    dialog: DialogInterface?,
                    keyCode: Int,
                    event: KeyEvent?,
                ): Boolean {
                    // Back dismisses the dialog, finishes the activity and consumes the key. Any
                    // other key is passed on.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissLoginDialog()
                        finish()
                        return true
                    }
                    return false
                }
            },
        )

        this.loginDialog?.setOnShowListener {
            // The notice check runs each time the dialog appears.
            this@DefaultLoginActivity.showNaverNoticeIfNeeded()
        }
        this.loginDialog!!.show()
    }

    private fun showNaverNoticeIfNeeded() {
        val sdk = EYuanGameSdk
        // canShowNaverNotice decides, and the notice opens only when it returns true.
        if (!sdk.getInstance().canShowNaverNotice()) {
            return
        }
        sdk.getInstance().openNaverNotice(this)
    }

    /**
     * 发起自动登录
     */
    private fun performSavedLogin() {
        // Does nothing when no session is saved.
        currentAccount?.let { session ->
            if (autoLoginActive) {
                // Closes the countdown dialog before the login starts. The auto-login flag stays
                // set, so the callbacks for this attempt mark the notice shown or clear it.
                canShowLoginDialog = true
                dismissLoadingDialog()
            }
            // Replays the saved session by its loginType: 0 guest, 1 Facebook, 3 Google sign-in, 4
            // user name and password, 5 Naver. Any other type starts no login.
            when (session.loginType) {
                0 -> {
                    userSignInImpl.loginAsGuest(this)
                }

                1 -> {
                    userSignInImpl.loginWithFacebook(this)
                }
                3 -> {
                    userSignInImpl.startGoogleSignIn(this)
                }
                4 -> {
                    userSignInImpl.userLogin(this, session.userName, session.pwd)
                }

                5 -> {
                    userSignInImpl.loginWithNaver(this)
                }
            }
        }
    }

    /**
     * 判断用户点击的位置是否在EditText以外
     */
    private fun isOutsideEditText(
        v: View?,
        event: MotionEvent,
    ): Boolean {
        // Only a focused EditText is tested, and null or any other view returns false. So
        // dispatchTouchEvent reaches view!! only with a non-null view.
        if (v is EditText) {
            val location =
                intArrayOf(0, 0).apply {
                    v.getLocationInWindow(this)
                }

            val left = location[0]
            val top = location[1]
            val right = left + v.width
            val bottom = top + v.height

            // 检测当前触摸事件是否位于EditText的范围之内
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }

        return false
    }

    /**
     * 重写dispatchTouchEvent方法, 拦截触摸事件, 判断用户是否点击了EditText以外的区域, 如果是, 则收起键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN can hide the keyboard, and that event still goes through the normal
        // dispatch afterwards.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (isOutsideEditText(view, ev)) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view!!.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }

        // 检查window的superDispatchTouchEvent, 如果返回true, 则dispatchTouchEvent返回true
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }

        // 其他所有情况返回onTouchEvent
        return onTouchEvent(ev)
    }

    /**
     * 生成随机用户名
     * 3位字母 + 纯数字
     */
    fun getRandomName(length: Int): String {
        // Builds three letters followed by length digits. For length 4 the result has 7
        // characters, such as aQz0384; a length of 0 or less gives just the three letters.
        val random = Random()
        var res = ""
        // 随机字符串
        for (i in 0..2) {
            var letters = random.nextInt(52)
            // Values 0–25 map to a–z. Values 26–51 are reduced mod 26 and map to A–Z; for example,
            // 30 becomes 4, which gives 'E'.
            if (letters < 26) {
                res += 'a' + letters
            } else {
                letters %= 26
                res += 'A' + letters
            }
        }
        // 固定长度数字
        for (i in 0 until length) {
            // Each digit is a random Int from 0 to 9, appended as text.
            res += random.nextInt(10)
        }
        return res
    }

    fun hideLoginView() {
        // Besides hiding the view, this state makes onError reopen the login dialog.
        loginContainer.visibility = View.GONE
    }

    fun showLoginView() {
        // Showing the account view also runs the notice check, the same as opening the dialog
        // does.
        loginContainer.visibility = View.VISIBLE
        showNaverNoticeIfNeeded()
    }

    /**
     * 适配器
     */
    class LoginPagerAdapter(
        activity: FragmentActivity,
    ) : FragmentStateAdapter(activity) {
        // 用来放fragment的集合
        private val fragments = ArrayList<Fragment>()

        /**
         * 初次进入加载fragment
         */
        fun setFragments(fragments: List<Fragment>) {
            // The adapter keeps its own copy of the list, and createFragment returns these same
            // instances rather than new ones.
            this.fragments.clear()
            fragments.forEach { fragment ->
                this.fragments.add(fragment)
            }
            notifyDataSetChanged()
        }

        /**
         * position must be below getItemCount; the stored instance is returned as it is.
         */
        override fun createFragment(position: Int): Fragment = fragments[position]

        override fun getItemCount(): Int = fragments.size
    }

    /**
     * 重新打开登录小窗
     */
    private class ReopenLoginClickListener(
        private val view: View,
        private val delay: Long,
        private val activity: DefaultLoginActivity,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Disables the switch button and sets skipAutoLogin so autoLogin returns early. It
            // then closes the countdown dialog and shows the account view, and re-enables the
            // button after delay ms.
            view.isClickable = false

            skipAutoLogin = true

            activity.dismissLoadingDialog()
            activity.showLoginView()

            view.postDelayed(Runnable { view.isClickable = true }, delay)
        }
    }

    /**
     * google
     */
    private class GoogleLoginClickListener(
        private val view: View,
        private val delay: Long,
        private val activity: DefaultLoginActivity,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The Google login starts only if the agreement check passes. This uses
            // loginWithGoogle, while performSavedLogin calls startGoogleSignIn for saved type 3.
            view.isClickable = false

            if (activity.checkAgreement()) {
                activity.userSignInImpl.loginWithGoogle(activity)
            }

            view.postDelayed(Runnable { view.isClickable = true }, delay)
        }
    }

    /**
     * facebook
     */
    private class FacebookLoginClickListener(
        private val view: View,
        private val delay: Long,
        private val activity: DefaultLoginActivity,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.isClickable = false

            // The button is disabled whether or not the agreement check passes, and is re-enabled
            // after delay ms.
            if (activity.checkAgreement()) {
                activity.userSignInImpl.loginWithFacebook(activity)
            }

            view.postDelayed(Runnable { view.isClickable = true }, delay)
        }
    }

    /**
     * naver
     */
    private class NaverLoginClickListener(
        private val view: View,
        private val delay: Long,
        private val activity: DefaultLoginActivity,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.isClickable = false

            if (activity.checkAgreement()) {
                activity.userSignInImpl.loginWithNaver(activity)
            }

            // EnableClickRunnable has the same effect as the inline lambdas in the other
            // listeners: it makes the button clickable again.
            view.postDelayed(EnableClickRunnable(view), delay)
        }

        private class EnableClickRunnable(
            private val view: View,
        ) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

    /**
     * 游客登录
     */
    private class GuestLoginClickListener(
        private val view: View,
        private val delay: Long,
        private val activity: DefaultLoginActivity,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.isClickable = false

            // The guest login also needs the agreement while the dialog is open. The saved type-0
            // replay in performSavedLogin skips this check.
            if (activity.checkAgreement()) {
                activity.userSignInImpl.loginAsGuest(activity)
            }

            view.postDelayed(EnableClickRunnable(view), delay)
        }

        private class EnableClickRunnable(
            private val view: View,
        ) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

    /**
     * 关闭登录选择窗口
     */
    private class CloseDialogClickListener(
        private val view: View,
        private val delay: Long,
        private val activity: DefaultLoginActivity,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.isClickable = false

            // Requires the agreement. It then closes the dialog directly rather than through
            // dismissLoginDialog, reveals the account container and runs the notice check.
            if (activity.checkAgreement()) {
                activity.loginDialog?.dismiss()
                activity.loginDialog = null
                activity.loginContainer.visibility = View.VISIBLE
                activity.showNaverNoticeIfNeeded()
            }

            view.postDelayed(Runnable { view.isClickable = true }, delay)
        }
    }

    /**
     * These values are held statically, so start() can set them before Android creates the next
     * instance. They keep their values until start() is called again.
     */
    companion object {
        /**
         * These fields are static, so they outlive a single activity instance. start() must run
         * before the activity is launched, because implCallback is lateinit and
         * onSuccess/onError call it.
         */
        private lateinit var implCallback: (errorCode: Int, result: String) -> Unit
        /**
         * Read by setupLoginState to choose between the countdown and showing the account view.
         */
        private var autoLoginEnabled = false

        /**
         * Reloaded from LoginSessionStore on every setupLoginState call, and read by autoLogin and
         * performSavedLogin.
         */
        private var currentAccount: Session? = null

        /**
         * Stores the callback and the switch, and clears skipAutoLogin so an earlier tap on the
         * switch button does not block this run. Then it launches the activity.
         */
        fun start(
            activity: Activity,
            enableAutoLogin: Boolean,
            callback: (errorCode: Int, result: String) -> Unit,
        ) {
            implCallback = callback
            autoLoginEnabled = enableAutoLogin
            skipAutoLogin = false
            activity.startActivity(
                Intent(
                    activity,
                    DefaultLoginActivity::class.java,
                ).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK,
                ),
            )
        }

        // 是否跳过自动登录流程
        var skipAutoLogin = false
    }
}
