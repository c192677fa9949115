/*
 * Picks one of four login paths when the activity opens: auto-login with the last saved session,
 * auto-register, a dialog for choosing a login method, or the embedded account/register pager.
 * `start` stores the result callback and the auto-login flag in companion state before launching,
 * and `onCreate` reads that state. `checkSession` makes the choice once the views exist. Every
 * sign-in goes through one `UserSignInImpl`, whose callback finishes the activity with (0, uid) on
 * success, or reports (-1, msg) on error and reopens the chooser when the login form is hidden.
 * The flags `autoLoginActive`, `chooseLoginEnabled` and `autoRegisterPending` carry the current
 * path from the dialogs to that callback.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic

import android.app.Activity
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
import cn.evmevex.eyuancomm.core.impl.skin.magic.dialog.AgreementDialog
import cn.evmevex.eyuancomm.core.impl.skin.magic.dialog.AutoLoginDialog
import cn.evmevex.eyuancomm.core.impl.skin.magic.dialog.ChooseLoginDialog
import cn.evmevex.eyuancomm.core.impl.skin.magic.fragment.MagicLoginFragment
import cn.evmevex.eyuancomm.core.impl.skin.magic.fragment.RegisterFragment
import cn.evmevex.eyuancomm.core.utils.LoginSessionStore
import cn.evmevex.support.AndroidBug5497Workaround
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import java.util.Random
import kotlinx.coroutines.Job

/**
 * 登录界面，支持游客、Facebook、Google 和账号登录
 */
class MagicLoginActivity : FragmentActivity() {
    private var loginFrame: FrameLayout? = null
    private lateinit var loginContainer: LinearLayout

    /**
     * Created on first use in `initViews`, which hands it the two fragments before attaching it to
     * the pager.
     */
    private val pagerAdapter by lazy { FragmentPagerAdapter(this) }
    /**
     * List order sets the page index: 0 is the login form and 1 is registration, matching the
     * radio-group mapping in `initViews`.
     */
    private val fragments by lazy {
        mutableListOf(
            MagicLoginFragment(),
            RegisterFragment()
        )
    }

    /**
     * Assigned in `onCreate` before `initViews` and `checkSession` run, so every later use in this
     * class finds it set.
     */
    lateinit var userSignInImpl: UserSignInImpl

    private lateinit var rgSelector: RadioGroup
    private lateinit var btnRegister: RadioButton
    private lateinit var btnLauncher: RadioButton
    private lateinit var viewPager: ViewPager2

    private var autoLoginDialog: AutoLoginDialog? = null
    private var chooseLoginDialog: ChooseLoginDialog? = null
    /**
     * True while the auto-login dialog is counting down; `onError` and `performAutoLogin` use it
     * to reset the dialog state once.
     */
    private var autoLoginActive: Boolean = false
    private var countDownJob: Job? = null
    /**
     * Set just before auto-register starts and cleared by whichever callback fires first, so the
     * success toast and error path apply only to that attempt.
     */
    private var autoRegisterPending: Boolean = false
    private var agreementDialog: AgreementDialog? = null
    /**
     * Gates `showChooseLoginDialog`. It is false while a saved session exists and auto-login has
     * not yet been started or failed, so the chooser stays hidden then.
     */
    private var chooseLoginEnabled: Boolean = true
    private var generatedUsername: String = ""

    /**
     * Static state shared across instances, written by `start` before the activity exists so that
     * `onCreate` and the callbacks can read it.
     */
    companion object {
        /**
         * Called with code 0 and the uid on success, or -1 and the message on error. It must be
         * set by `start` before any callback fires.
         */
        private lateinit var implCallback: (Int, String) -> Unit
        private var session: Session? = null
        private var autoLoginAllowed: Boolean = false
        /**
         * Reset to false by every `start`; set only by the switch button so that a countdown
         * finishing late does not log in.
         */
        private var skipAutoLogin: Boolean = false

        /**
         * Writes the companion state first, because the new instance reads it as soon as it is
         * created.
         */
        fun start(activity: Activity, autoLogin: Boolean, callback: (Int, String) -> Unit) {
            implCallback = callback
            autoLoginAllowed = autoLogin
            skipAutoLogin = false
            activity.startActivity(Intent(activity, MagicLoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * On a press, hides the keyboard when the focused view is an EditText and the touch lands
     * outside it. Other actions go to the window first and fall back to `onTouchEvent`.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v != null && isTouchOutsideEditText(v, ev)) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }

    /**
     * 判断是否点击了EditText之外的区域
     */
    private fun isTouchOutsideEditText(view: View?, event: MotionEvent): Boolean {
        // Only an EditText can count as touched outside; any other focused view returns false, so
        // the keyboard stays up.
        if (view is EditText) {
            val location = intArrayOf(0, 0)
            view.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val right = left + view.width
            val bottom = top + view.height
            // Edges count as outside. For a field at left 100 with width 200, right is 300, so a
            // touch at x = 300 hides the keyboard.
            return event.x <= left || event.x >= right || event.y <= top || event.y >= bottom
        }
        return false
    }

    /**
     * 生成 3 个字母 + length 个 数字 组成的名称
     */
    fun getRandomName(length: Int): String {
        // The result has 3 + length characters. A negative or zero length gives an empty digit
        // loop and just three letters.
        val random = Random()
        var name = ""
        // 随机生成3个字符
        for (i in 0 until 3) {
            // 随机数范围为0-51，小写字母范围为26个，这里将小写字母与大写字母随机生成出来
            val ran = random.nextInt(52)
            // `ran` in 0..25 maps to lowercase ('a' is 97), and 26..51 maps to uppercase after %
            // 26. For example, 3 gives 'd' and 27 gives 27 % 26 + 65 = 66, 'B'.
            name += if (ran < 26)
                Char(ran + 97)
            else {
                Char(ran % 26 + 65)
            }
        }
        // 随机生成length个数字
        for (i in 0 until length) {
            // Appends the Int digit 0..9 through string concatenation.
            name += random.nextInt(10)
        }
        // 返回名称
        return name
    }

    // 隐藏登录界面
    fun hideLoginView() {
        // `onError` checks for GONE to decide whether the chooser must reappear.
        loginContainer.visibility = View.GONE
    }

    // 显示登录界面
    fun showLoginView() {
        loginContainer.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results that carry data reach `UserSignInImpl`; a result with null data is not
        // forwarded.
        data?.let { userSignInImpl.onActivityResult(requestCode, resultCode, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 30+ content is laid out edge to edge. On 28–29 the fullscreen layout flags and
        // short-edge cutout mode are set instead, and older versions change nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val layoutParams = window.attributes
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = layoutParams
        }

        userSignInImpl =
            UserSignInImpl(
                this,
                object : UserSignInImpl.LoginCallback {
                    override fun onSuccess(uid: String) {
                        dismissAutoLogin()
                        dismissChooseLogin()
                        // `finish` only schedules teardown, so the callback and the auto-register
                        // toast below still run on this instance.
                        finish()
                        implCallback(0, uid)
                        if (autoRegisterPending) {
                            generatedUsername = userSignInImpl.generatedUsername
                            if (!TextUtils.isEmpty(generatedUsername)) {
                                ToastUtils.toastInfo(
                                    this@MagicLoginActivity,
                                    ResUtils.getResString(this@MagicLoginActivity, "yyxx_auto_reg_tip") + generatedUsername
                                )
                            }
                            autoRegisterPending = false
                        }
                    }

                    override fun onError(msg: String) {
                        // A failed auto-register reopens the chooser; `checkSession` enabled it
                        // before starting the registration.
                        if (autoRegisterPending) {
                            autoRegisterPending = false
                            showChooseLoginDialog()
                            ToastUtils.toastInfo(this@MagicLoginActivity, msg)
                            implCallback(-1, msg)
                        } else {
                            // A failure during auto-login re-enables the chooser and closes the
                            // countdown dialog.
                            if (autoLoginActive) {
                                autoLoginActive = false
                                chooseLoginEnabled = true
                                dismissAutoLogin()
                            }
                            // When the login form is hidden, the chooser is the only way forward,
                            // so it reopens. When the form is shown, the user stays on it.
                            if (loginContainer.visibility == View.GONE)
                                showChooseLoginDialog()
                            ToastUtils.toastInfo(this@MagicLoginActivity, msg)
                            implCallback(-1, msg)
                        }
                    }
                }
            )
        // `initViews` must come first, because `checkSession` may call `showLoginView`, which
        // reads the lateinit `loginContainer`.
        initViews()
        checkSession()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so its finish callback cannot start a login after teardown.
        cancelCountDown()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on each resume, because the system can clear immersive flags while the
        // activity is in the background.
        hideSystemUi()
    }

    private fun initViews() {
        // Landscape pans the window for the keyboard and must set this before the content view;
        // portrait passes the activity to `AndroidBug5497Workaround` instead.
        if (EYuanGameSdk.isLandscape){
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        setContentView(ResUtils.getResId(this, "yyxx_login_magic", "layout"))
        if (!EYuanGameSdk.isLandscape)
            AndroidBug5497Workaround.assistActivity(this)
        loginFrame = findViewById(ResUtils.getResId(this, "yyxx_login_container", "id"))
        loginContainer = findViewById(ResUtils.getResId(this, "yyxx_cl_login", "id"))
        loginContainer.visibility = View.VISIBLE

        rgSelector = findViewById(ResUtils.getResId(this, "yyxx_rg_selector", "id"))
        btnRegister = findViewById(ResUtils.getResId(this, "yyxx_btn_register", "id"))
        btnRegister.text = ResUtils.getResString(this, "yyxx_login_tab_register")
        btnLauncher = findViewById(ResUtils.getResId(this, "yyxx_btn_launcher", "id"))
        btnLauncher.text = ResUtils.getResString(this, "yyxx_login_tab_launcher")
        viewPager = findViewById(ResUtils.getResId(this, "yyxx_vp", "id"))
        pagerAdapter.setFragments(fragments)
        viewPager.adapter = pagerAdapter
        // Both pages stay alive, and swiping is off, so only the radio group changes pages.
        viewPager.offscreenPageLimit = 2
        viewPager.isUserInputEnabled = false
        rgSelector.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == btnRegister.id) {
                viewPager.currentItem = 1
            } else {
                viewPager.currentItem = 0
            }
        }
        // The container starts hidden; `checkSession` or the chooser's account option decides when
        // it appears.
        hideLoginView()
    }

    /**
     * Cancels the countdown only when a dialog exists; `checkSession` cancels the countdown by
     * itself.
     */
    private fun dismissAutoLogin() {
        autoLoginDialog?.let {
            cancelCountDown()
            it.dismiss()
            autoLoginDialog = null
        }
    }

    private fun dismissChooseLogin() {
        chooseLoginDialog?.let {
            it.dismiss()
            chooseLoginDialog = null
        }
    }

    private fun hideSystemUi() {
        val uiOptions = window.decorView.systemUiVisibility
        // 已处于沉浸模式时不再重复设置
        if ((uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions) return
        val newUiOptions = uiOptions or (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        window.decorView.systemUiVisibility = newUiOptions
    }

    private fun showAgreementDialog() {
        agreementDialog?.let {
            it.dismiss()
            agreementDialog = null
        }
        // Falls back to an empty URL when the init config or privacy config is missing.
        val url = EYuanGameSdk.initBean?.privacyCfg?.url ?: ""
        val dialog = AgreementDialog(this, url, EYuanGameSdk.isLandscape)
        agreementDialog = dialog

        val ivReturn = dialog.ivReturn
        // Disables the button for 1000 ms after a click so repeated taps cannot dismiss twice; the
        // other dialog buttons follow the same pattern.
        ivReturn.setOnClickListener {
            ivReturn.isClickable = false
            dialog.dismiss()
            ivReturn.postDelayed({ ivReturn.isClickable = true }, 1000L)
        }
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                true
            } else {
                false
            }
        }
        dialog.show()
    }

    /**
     * Runs once from `onCreate`. It clears any earlier dialog and countdown, then takes exactly
     * one of the three branches below.
     */
    private fun checkSession() {
        autoLoginDialog?.let {
            it.dismiss()
            autoLoginDialog = null
        }
        cancelCountDown()
        // Stored in the companion, so the countdown and `performAutoLogin` read this same value.
        session = LoginSessionStore.instance.getLastSession()
        if (session == null) {
            chooseLoginEnabled = true
            autoLoginActive = false
            // Only the value 1 starts auto-registration; a null init config counts as false.
            val shouldAutoRegister = EYuanGameSdk.initBean?.autoRegister == 1
            if (shouldAutoRegister) {
                beginAutoRegister()
            } else {
                showChooseLoginDialog()
            }
            return
        }
        // A saved session with auto-login disallowed goes straight to the form, and the chooser
        // stays disabled.
        if (!autoLoginAllowed) {
            chooseLoginEnabled = false
            autoLoginActive = false
            showLoginView()
            return
        }
        val dialog = AutoLoginDialog(this)
        autoLoginDialog = dialog
        val accountValue = if (session != null && autoLoginAllowed) {
            chooseLoginEnabled = false
            autoLoginActive = true
                // Maps the login type to a label: 0 guest, 1 Facebook, 3 Google, 4 the stored user
                // name. Any other type shows an empty label.
                val loginType = session?.loginType
                if (loginType == 0) {
                    ResUtils.getResString(this, "yyxx_tv_login_guest")
                } else if (loginType == 1){
                    ResUtils.getResString(this, "yyxx_tv_login_facebook")
                } else if (loginType == 3){
                    ResUtils.getResString(this, "yyxx_tv_login_google")
                } else if (loginType == 4){
                // A type-4 session must have a non-null userName. Names over 15 chars show
                // their first 15 plus "...", e.g. a 20-char name shows 15 chars and "...".
                val contact = session?.userName!!
                    if (contact.length > 15) {
                        contact.substring(0, 15) + "..."
                    } else {
                        contact
                    }
                }  else {
                    ""
                }
        } else {
            ""
        }
        dialog.tvAccount.text = accountValue
        // Each tick writes "(Ns)" into the dialog. The last block runs when the count ends, and
        // the job is bound to `lifecycleScope`.
        countDownJob = countDownCoroutines(
            2,
            { second ->
                autoLoginDialog?.tvNum?.text = "(${second}s)"
            },
            {
                Logger.d("发起自动登录")
                // Rechecked at fire time, because the switch button or finishing may have happened
                // during the countdown.
                if (!skipAutoLogin && session != null && !isFinishing) {
                    performAutoLogin()
                }
            },
            lifecycleScope
        )

        val btnSwitch = dialog.btnSwitch
        // Setting `skipAutoLogin` blocks a finish callback that is already on its way, and
        // `dismissAutoLogin` also cancels the countdown job.
        btnSwitch.setOnClickListener {
            btnSwitch.isClickable = false
            skipAutoLogin = true
            dismissAutoLogin()
            showLoginView()
            btnSwitch.postDelayed({ btnSwitch.isClickable = true }, 1000L)
        }
        dialog.show()
    }

    /**
     * Replaces any open chooser. It returns after dismissing it when the chooser is disabled, so
     * no chooser stays on screen.
     */
    private fun showChooseLoginDialog() {
        chooseLoginDialog?.let {
            it.dismiss()
            chooseLoginDialog = null
        }
        if (!chooseLoginEnabled) return
        val dialog = ChooseLoginDialog(this)
        chooseLoginDialog = dialog

        val typeGoogle = dialog.typeGoogle
        typeGoogle.setOnClickListener {
            typeGoogle.isClickable = false
            // Codes passed to `chooseLoginClick`: 0 Google, 1 Facebook, 2 account form, 3 guest.
            chooseLoginClick(0, dialog)
            typeGoogle.postDelayed({ typeGoogle.isClickable = true }, 1000L)
        }
        val typeFacebook = dialog.typeFacebook
        typeFacebook.setOnClickListener {
            typeFacebook.isClickable = false
            chooseLoginClick(1, dialog)
            typeFacebook.postDelayed({ typeFacebook.isClickable = true }, 1000L)
        }
        val typeAccount = dialog.typeAccount
        typeAccount.setOnClickListener {
            typeAccount.isClickable = false
            // Only the account option closes the chooser here; the other options leave it open
            // until `onSuccess` dismisses it.
            val canClose = chooseLoginClick(2, dialog)
            if (canClose) {
                chooseLoginDialog?.dismiss()
                chooseLoginDialog = null
            }
            typeAccount.postDelayed({ typeAccount.isClickable = true }, 1000L)
        }
        val typeGuest = dialog.typeGuest
        typeGuest.setOnClickListener {
            typeGuest.isClickable = false
            chooseLoginClick(3, dialog)
            typeGuest.postDelayed({ typeGuest.isClickable = true }, 1000L)
        }

        val tvAgreement = dialog.tvAgreement
        tvAgreement.setOnClickListener {
            tvAgreement.isClickable = false
            showAgreementDialog()
            tvAgreement.postDelayed({ tvAgreement.isClickable = true }, 1000L)
        }

        // Back closes the chooser and finishes the activity; no result goes through `implCallback`
        // on this path.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissChooseLogin()
                finish()
                true
            } else {
                false
            }
        }

        dialog.show()
    }

    /**
     * Clears `autoLoginActive` and re-enables the chooser first, so a login error finds the form
     * hidden and reopens the chooser. A session type without a branch starts no login.
     */
    private fun performAutoLogin() {
        val currentSession = session ?: return
        if (autoLoginActive) {
            autoLoginActive = false
            chooseLoginEnabled = true
            dismissAutoLogin()
        }
        when (currentSession.loginType) {
            0 -> userSignInImpl.loginAsGuest(this)
            1 -> userSignInImpl.loginWithFacebook(this)
            3 -> userSignInImpl.loginWithGoogle(this)
            4 -> userSignInImpl.userLogin(
                this,
                currentSession.userName,
                currentSession.pwd
            )
        }
    }

    /**
     * Returns false only when the agreement box is unchecked, in which case a toast is shown and
     * nothing starts.
     */
    private fun chooseLoginClick(
        position: Int,
        chooseDialog: ChooseLoginDialog
    ): Boolean {
        if (!chooseDialog.cbAgreement.isChecked){
            ToastUtils.toastInfo(this, ResUtils.getResString(this, "yyxx_tv_check_agreement"))
            return false
        }
        when(position){
            // From the chooser, Google uses `startGoogleSignIn`, while a saved Google session uses
            // `loginWithGoogle`.
            0 -> userSignInImpl.startGoogleSignIn(this)
            1 -> userSignInImpl.loginWithFacebook(this)
            2 -> loginContainer.visibility = View.VISIBLE
            3 -> userSignInImpl.loginAsGuest(this)
        }
        return true
    }

    private fun cancelCountDown() {
        countDownJob?.let {
            it.cancel()
            countDownJob = null
        }
    }

    private fun beginAutoRegister() {
        // Set before the call so that a callback arriving during `startAutoRegister` still sees
        // the pending state.
        autoRegisterPending = true
        userSignInImpl.startAutoRegister(this)
    }

    /**
     * Returns the stored fragment instances instead of creating new ones, so the page order
     * follows the list given to `setFragments`.
     */
    class FragmentPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

        private val fragments = mutableListOf<Fragment>()

        /**
         * Copies the list and notifies the adapter, so a later change to the caller's list does
         * not reach the pager.
         */
        fun setFragments(list: List<Fragment>) {
            fragments.clear()
            fragments += list
            notifyDataSetChanged()
        }

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemCount(): Int {
            return fragments.size
        }
    }
}
