/*
 * Builds the login screen hosted by DefaultLoginActivity: account and password fields, a drop-down
 * of recent password sessions, a password visibility toggle, an agreement checkbox with tappable
 * links, third-party login icons, and dialogs for password recovery, account deletion and
 * agreement pages. onCreateView inflates the layout, and initViews wires every control, then runs
 * setupAgreement and loadAccountList, and finally reveals the icons listed in
 * initBean.loginTypeList. Every login entry point goes through handleLoginType, which first
 * enforces the agreement gate and then hands off to loginActivity.userSignInImpl. Each dialog is
 * kept in a field so reopening it dismisses the previous instance. Opening a dialog hides the
 * login view, and closing it with the return icon or the back key shows the login view again.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.evmevex.eyuancomm.comm.EYuanCommSdk
import cn.evmevex.eyuancomm.comm.ext.filterAccount
import cn.evmevex.eyuancomm.comm.ext.filterPhone
import cn.evmevex.eyuancomm.comm.ext.filterPwd
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.entity.Session
import cn.evmevex.eyuancomm.core.impl.skin.default_.DefaultLoginActivity
import cn.evmevex.eyuancomm.core.impl.skin.default_.EventEditText
import cn.evmevex.eyuancomm.core.impl.skin.default_.dialog.DeleteAccountDialog
import cn.evmevex.eyuancomm.core.impl.skin.default_.dialog.ForgetPwdDialog
import cn.evmevex.eyuancomm.core.impl.skin.default_.dialog.WebViewDialog
import cn.evmevex.eyuancomm.core.network.SdkRequest
import cn.evmevex.eyuancomm.core.utils.LoginSessionStore
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils

import org.json.JSONObject

/**
 * 登录界面
 */
class DefaultLoginFragment : Fragment() {

    /**
     * Set in onCreateView by casting the host activity, so this fragment only works inside a
     * DefaultLoginActivity; any other host throws ClassCastException.
     */
    private lateinit var loginActivity: DefaultLoginActivity
    private lateinit var rootView: View

    /**
     * Kept from onCreateView so buildAccountItems can inflate list rows later, including when a
     * row's delete icon rebuilds the list.
     */
    private lateinit var inflater: LayoutInflater

    /**
     * Each of these three fields holds at most one live dialog of its kind; the matching show
     * method dismisses and replaces it.
     */
    private var webAgreementDialog: WebViewDialog? = null
    private var forgetPwdDialog: ForgetPwdDialog? = null
    private var deleteAccountDialog: DeleteAccountDialog? = null

    /*控件*/
    private lateinit var ivCustomerService: ImageView
    private lateinit var accountEditText: EventEditText
    private lateinit var passwordEditText: EventEditText
    private lateinit var forgetPwdText: TextView
    private lateinit var closeAccountText: TextView
    private lateinit var otherLoginTypeText: TextView
    private lateinit var launchButton: Button
    private lateinit var agreeCheckBox: CheckBox
    private lateinit var agreementText: TextView
    private lateinit var googleIcon: ImageView
    private lateinit var facebookIcon: ImageView
    private lateinit var guestIcon: ImageView
    private lateinit var naverIcon: ImageView


    /*图片*/
    private var packUpImgRes = 0
    /**
     * packUpImgRes is the account arrow while the drop-down is open and packDownImgRes while it is
     * closed; both stay 0 until initViews resolves them.
     */
    private var packDownImgRes = 0
    /**
     * showImgRes is the password icon while the text is masked, and hideImgRes while it is shown
     * in plain text.
     */
    private var showImgRes = 0
    private var hideImgRes = 0
    private var checkImgRes = 0
    private var uncheckImgRes = 0

    /**
     * Flipped by the password field's right icon; false means the field uses
     * TYPE_TEXT_VARIATION_PASSWORD.
     */
    private var passwordVisible = false
    /**
     * Holds only loginType 4 sessions, in the order the store returns them. Index 0 prefills the
     * fields. It must be cleared before loadAccountList runs again, because that method only
     * appends.
     */
    private val accountList: MutableList<Session> = mutableListOf()


    /*账号列表*/
    private lateinit var accountListLayout: RelativeLayout
    /**
     * accountListContainer receives the rows, and accountListScroll is resized to show a limited
     * number of them.
     */
    private lateinit var accountListContainer: LinearLayout
    private lateinit var accountListScroll: ScrollView

    /**
     * 重写
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The cast and the inflater have to be stored before initViews, because the click handlers
        // and buildAccountItems use both.
        loginActivity = requireActivity() as DefaultLoginActivity
        this.inflater = inflater
        rootView = inflater.inflate(
            ResUtils.getResId(
                requireActivity(), "yyxx_login_launcher_0", "layout"
            ), container, false
        )
        // initViews assigns every lateinit view field, so it must run before the view is returned
        // and any handler can fire.
        initViews(rootView)

        return rootView
    }


    /**
     * 最近登录
     */
    private fun loadAccountList() {
        //查询用户最近登录的账号，以及该账号的一些信息
        val recentSessions = LoginSessionStore.instance.getRecentSessions()
        // With no stored sessions, only the arrow is hidden and accountList is left as it is.
        if (recentSessions.isEmpty()) {
            accountEditText.rightImageView.visibility = View.GONE
            return
        }
        //循环遍历，只保存账号密码登录（类型4）的账号
        for (session in recentSessions) {
            // Keeps only sessions with loginType 4. For example, stored types [0, 4, 3, 4] leave
            // two entries.
            if (session.loginType == 4) {
                accountList.add(session)
            }
        }

        if (accountList.isNotEmpty()) {
            //登录页面编辑框保持为当前最近登录的账号
            val lastSession = accountList[0]
            // Prefills both fields from the first kept session. After a removal, this refills them
            // from the new first entry.
            accountEditText.editText.setText(lastSession.userName)
            passwordEditText.editText.setText(lastSession.pwd)
        }
        // The drop-down is offered only for two or more kept sessions. With exactly one, the
        // fields are prefilled but the arrow and list stay hidden.
        if (accountList.size > 1) {
            buildAccountItems()
            accountEditText.rightImageView.visibility = View.VISIBLE
        } else {
            accountEditText.rightImageView.visibility = View.GONE
            accountListLayout.visibility = View.GONE
        }

        if (accountList.isEmpty()){
            accountEditText.rightImageView.visibility = View.GONE
            accountListLayout.visibility = View.GONE
        }
    }

    /**
     * 用户协议
     */
    private fun buildAgreementText(): SpannableString {
        val userServiceText = ResUtils.getResString(
            requireActivity(), "yyxx_agreement_user_service"
        )
        val privacyPolicyText = ResUtils.getResString(
            requireActivity(), "yyxx_agreement_privacy_policy"
        )

        // The format string gets the service title first and the privacy title second.
        // applyLinkSpan later finds both titles in the formatted result.
        val fullText = String.format(
            ResUtils.getResString(
                requireActivity(), "yyxx_agreement_view_and_agree"
            ), userServiceText, privacyPolicyText
        )

        val spannableString = SpannableString(fullText)

        // When the config or a URL is missing, the empty string still gets link styling, but
        // applyLinkSpan's click handler ignores empty URLs.
        val userUrl=  EYuanGameSdk.initBean?.userServiceLine ?: ""
        val privacyUrl= EYuanGameSdk.initBean?.privacyCfg?.url ?: ""
        // 应用链接样式
        applyLinkSpan(spannableString, fullText, userServiceText, userUrl)
        applyLinkSpan(spannableString, fullText, privacyPolicyText, privacyUrl)

        return spannableString
    }

    /**
     * 账号列表
     */
    private fun toggleAccountList() {
        // The icon and the visibility change together, so the arrow shows packUpImgRes exactly
        // while the list is visible.
        if (accountListLayout.visibility == View.GONE) {
            accountEditText.rightImageView.setImageResource(packUpImgRes)
            accountListLayout.visibility = View.VISIBLE
        } else {
            accountEditText.rightImageView.setImageResource(packDownImgRes)
            accountListLayout.visibility = View.GONE
        }
    }


    /**
     * 用户是否勾选协议
     */
    private fun isAgreementChecked(): Boolean {
        // A value stored under "isAgreement" always wins over the server default. For example, if
        // checkedUserAgreement is 1 but the user unchecked the box earlier, the result is false.
        var initDefault = EYuanGameSdk.initBean?.checkedUserAgreement == 1
        if (MMKVManager.getInstance().eventKV.containsKey("isAgreement")) {
            initDefault =
                MMKVManager.getInstance().eventKV.decodeBool("isAgreement", false)
        }
        return initDefault
    }

    /**
     * 隐藏选项
     */
    private fun hideAccountList(): Boolean {
        // Returns true only when it actually closed an open list. With an empty accountList it
        // does nothing, even if the layout is visible.
        if (accountList.size > 0) {
            if (accountListLayout.visibility == View.VISIBLE) {
                accountEditText.rightImageView.setImageResource(packDownImgRes)
                accountListLayout.visibility = View.GONE
                return true
            }
        }
        return false
    }

    //动态构建账号列表项
    private fun buildAccountItems() {
        //清空容器（防止重复添加）
        accountListContainer.removeAllViews()
        // Each row matches the account field's layout height, with 100 px as the fallback when the
        // field has no layout params.
        val height =
            if (accountEditText.layoutParams != null) accountEditText.layoutParams.height else 100
        // Fewer than five accounts are all shown. Five or more show size - 1 rows and scroll for
        // the rest. For example, with height 120, three accounts give 360 and six give 600. The 2
        // px dividers are not counted.
        val listHeight = if (accountList.isNotEmpty()) {
            height * (if (accountList.size < 5) accountList.size else accountList.size - 1)
        } else 0
        //遍历账号数据，创建账号列表项
        for (i in accountList.indices) {
            val session = accountList[i]
            //添加分隔线
            val divider = View(requireContext())
            divider.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2
            )
            divider.setBackgroundColor(Color.parseColor("#4D505050"))
            // The divider is added only when a row is already present, so n rows get n - 1
            // dividers and none sits above the first row.
            if (accountListContainer.childCount > 0) {
                accountListContainer.addView(divider)
            }

            val accountListItem = inflater.inflate(
                ResUtils.getResId(
                    requireActivity(), "yyxx_account_list_item_0", "layout"
                ), null
            )
            if (accountListItem != null) {
                val tvName = accountListItem.findViewById<TextView>(
                    ResUtils.getResId(
                        requireActivity(), "yyxx_tv_name", "id"
                    )
                )
                //垂直居中+向右移动
                tvName.gravity = Gravity.CENTER_VERTICAL
                tvName.setPadding(15, 0, 0, 0)
                tvName.text = session.userName

                val ivRemove = accountListItem.findViewById<ImageView>(
                    ResUtils.getResId(
                        requireActivity(), "yyxx_iv_delete", "id"
                    )
                )
                // Closes the list and fills both fields from this session. Because the list is
                // open when a row is tapped, hideAccountList immediately replaces the packUpImgRes
                // set just before with packDownImgRes.
                accountListItem.setOnClickListener {
                    it.isClickable = false
                    accountEditText.rightImageView.setImageResource(packUpImgRes)
                    this.hideAccountList()
                    accountEditText.editText.setText(session.userName)
                    passwordEditText.editText.setText(session.pwd)

                    it.postDelayed({ it.isClickable = true }, 1000)
                }

                // Deletes this session from the store by userId, then clears and reloads the list.
                // loadAccountList rebuilds the rows when at least two remain, and hides the list
                // and arrow when exactly one remains.
                ivRemove.setOnClickListener {
                    it.isClickable = false

                    LoginSessionStore.instance.removeSession(session.userId)
                    accountList.clear()
                    this.loadAccountList()

                    it.postDelayed({ it.isClickable = true }, 1000)
                }
                // Gives every row the same fixed height that listHeight was computed from.
                accountListItem.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height
                )
                // Inserting at childCount appends, so the rows keep the order of accountList.
                accountListContainer.addView(
                    accountListItem, accountListContainer.childCount
                )
            }
        }
        // Creates new RelativeLayout params rather than editing the existing ones, so only the
        // width and listHeight are applied and positioning rules from the layout file are dropped.
        accountListScroll.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, listHeight
        )
    }

    /**
     * 邮箱找回
     */
    private fun submitEmailReset() {
        // Reads its input from the current forgetPwdDialog and does nothing if there is none.
        val dialog = forgetPwdDialog ?: return

        val userName = dialog.eetEmailAccount.editText.text.toString().trim()
        val email = dialog.eetEmail.editText.text.toString().trim()

        // The account must pass filterAccount, while the email is only checked for being
        // non-empty.
        if (!userName.filterAccount()) {
            ToastUtils.toastInfo(
                requireActivity(),
                ResUtils.getResString(requireActivity(), "yyxx_tips_account_format_error"),
            )
            return
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtils.toastInfo(
                requireActivity(),
                ResUtils.getResString(
                    requireActivity(),
                    "yyxx_tips_email_format_error"
                ),
            )
            return
        }

        val params = JSONObject()
        params.put("uname", userName)
        params.put("email", email)

        // A result code of 1 means success: show its message, close the dialog and restore the
        // login view. Any other code only shows the message and leaves the dialog open for
        // correction.
        SdkRequest.instance.forgotPwdByEmail(requireActivity(), params) { result ->
            if ((result.code == 1)) {
                ToastUtils.toastInfo(requireActivity(), result.msg)
                dialog.dismiss()

                loginActivity.showLoginView()
            } else {
                ToastUtils.toastInfo(requireActivity(), result.msg)
            }
        }

    }

    /**
     * 手机号找回
     */
    private fun submitPhoneReset() {
        val dialog = forgetPwdDialog ?: return

        val userName = dialog.eetPhoneAccount.editText.text.toString().trim()
        // getAreaCode supplies the area code; it is rejected below when it is empty or equal to
        // the yyxx_tv_area_code string.
        val area = dialog.getAreaCode()
        val phone = dialog.eetPhone.editText.text.toString().trim()
        if (!userName.filterAccount()) {
            ToastUtils.toastInfo(
                requireActivity(),
                ResUtils.getResString(requireActivity(), "yyxx_tips_account_format_error"),
            )
            return
        }

        // The checks run in a fixed order (account, then area code, then phone), and the first
        // failure shows its toast and stops.
        if (TextUtils.isEmpty(area) || area == ResUtils.getResString(
                requireActivity(), "yyxx_tv_area_code"
            )
        ) {
            ToastUtils.toastInfo(
                requireActivity(),
                ResUtils.getResString(
                    requireActivity(), "yyxx_tips_area_code_format_error"
                ),
            )
            return
        } else if (!phone.filterPhone()) {
            ToastUtils.toastInfo(
                requireActivity(),
                ResUtils.getResString(requireActivity(), "yyxx_tips_phone_format_error"),
            )
            return
        }

        val params = JSONObject()
        params.put("uname", userName)
        params.put("area_code", area)
        params.put("phone_number", phone)

        // Handles the result the same way as the email path: code 1 closes the dialog and restores
        // the login view, and anything else only shows the message.
        SdkRequest.instance.forgotPwdByPhone(requireActivity(), params) { result ->
            if ((result.code == 1)) {
                ToastUtils.toastInfo(requireActivity(), result.msg)
                dialog.dismiss()

                loginActivity.showLoginView()
            } else {
                ToastUtils.toastInfo(requireActivity(), result.msg)
            }
        }
    }

    /**
     * 用户协议是否启用
     */
    private fun isAgreementRequired(): Boolean {
        // Returns false when initBean or privacyCfg is null, which removes both the agreement UI
        // and the login gate.
        return (EYuanGameSdk.initBean?.privacyCfg?.switchStatus == 1)
    }

    /**
     * 用户协议
     */
    private fun setupAgreement() {
        // With the agreement off, the checkbox state is never read, because handleLoginType checks
        // isAgreementRequired first.
        if (!isAgreementRequired()) {
            agreeCheckBox.visibility = View.GONE
            agreementText.visibility = View.GONE
            return
        }
        agreeCheckBox.visibility = View.VISIBLE
        agreementText.visibility = View.VISIBLE
        // The checked state is set before the listener is attached, so restoring it does not write
        // to storage; only later user taps are saved under "isAgreement".
        agreeCheckBox.isChecked = isAgreementChecked()
        agreeCheckBox.setOnCheckedChangeListener { _, isChecked -> // 处理协议复选框状态变化
            MMKVManager.getInstance().eventKV.encode("isAgreement", isChecked)
        }
        agreementText.setTextColor(Color.parseColor("#6F6E6E"))
        agreementText.text = buildAgreementText()
        // Without LinkMovementMethod, the ClickableSpans from applyLinkSpan would not receive
        // taps.
        agreementText.movementMethod = LinkMovementMethod.getInstance()
        // The transparent highlight prevents a coloured block from flashing over a pressed link.
        agreementText.highlightColor = Color.TRANSPARENT
    }

    /**
     * 显示注销账号网页
     */
    private fun showDeleteAccountDialog() {
        // Dismisses any deletion dialog that is still open, so only one exists at a time.
        deleteAccountDialog?.let {
            it.dismiss()

            deleteAccountDialog = null
        }

        // When the config is missing, the dialog receives an empty userDeleteLink.
        val dialog = DeleteAccountDialog(
            requireContext(),
            EYuanGameSdk.initBean?.userDeleteLink ?: "",
            EYuanGameSdk.isLandscape,
        )
        deleteAccountDialog = dialog
        // 隐藏登录界面
        loginActivity.hideLoginView()

        // 返回按钮点击事件，切换到登录界面
        dialog.ivReturn.setOnClickListener {
            it.isClickable = false

            dialog.dismiss()

            loginActivity.showLoginView()

            it.postDelayed({ it.isClickable = true }, 1000)
        }

        // 设置返回键事件监听器
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 处理返回键点击事件
                dialog.dismiss()
                // 显示登录界面
                loginActivity.showLoginView()
                // Returning true consumes the back key, so the dialog closes and the login view
                // returns in one step.
                true
            } else {
                false
            }
        }
        // 显示注销账号对话框
        dialog.show()
    }

    /**
     * 显示找回密码
     */
    private fun showForgetPwdDialog() {
        forgetPwdDialog?.let {
            it.dismiss()

            forgetPwdDialog = null
        }

        // Follows the same replace, hide and restore pattern as showDeleteAccountDialog.
        val dialog = ForgetPwdDialog(requireContext(), EYuanGameSdk.isLandscape)
        forgetPwdDialog = dialog
        // 隐藏登录界面
        loginActivity.hideLoginView()

        // 返回按钮点击事件，切换到登录界面
        dialog.ivReturn.setOnClickListener {
            it.isClickable = false

            dialog.dismiss()

            loginActivity.showLoginView()

            it.postDelayed({ it.isClickable = true }, 1000)
        }

        // 设置返回键事件监听器
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 处理返回键点击事件
                dialog.dismiss()
                // 显示登录界面
                loginActivity.showLoginView()
                true
            } else {
                false
            }
        }

        // 手机号找回确认按钮点击事件
        dialog.btnPhoneConfirm.setOnClickListener {
            it.isClickable = false

            // The submit methods read their input from forgetPwdDialog, which is this dialog.
            submitPhoneReset()

            it.postDelayed({ it.isClickable = true }, 1000)
        }

        // 邮箱找回确认按钮点击事件
        dialog.btnEmailConfirm.setOnClickListener {
            it.isClickable = false

            submitEmailReset()

            it.postDelayed({ it.isClickable = true }, 1000)
        }
        // 显示找回密码对话框
        dialog.show()
    }

    /**
     * The order of steps matters here. Drawable ids are resolved before the fields use
     * packDownImgRes and showImgRes. The checkbox and agreement text are found before
     * setupAgreement, and the list views are found before loadAccountList.
     */
    private fun initViews(view: View) {
        //账号列表箭头、密码显示和勾选框的图片
        packUpImgRes = ResUtils.getResId(
            requireActivity(), "yyxx_pack_up_img", "drawable"
        )
        packDownImgRes = ResUtils.getResId(
            requireActivity(),"yyxx_pack_down_img", "drawable"
        )
        showImgRes = ResUtils.getResId(
            requireActivity(), "yyxx_show_img", "drawable"
        )
        hideImgRes = ResUtils.getResId(
            requireActivity(),"yyxx_hide_img", "drawable"
        )
        checkImgRes = ResUtils.getResId(
            requireActivity(), "yyxx_check_img", "drawable"
        )
        uncheckImgRes = ResUtils.getResId(
            requireActivity(),"yyxx_uncheck_img", "drawable"
        )

        ivCustomerService = view.findViewById(
            ResUtils.getResId(
                requireActivity(), "yyxx_iv_gm", "id"
            )
        )
        //客服入口，仅在有客服入口时可点击并显示
        if (EYuanGameSdk.getInstance().hasCustomerServiceEntry(
                requireActivity(),
                EYuanGameSdk.initBean?.floatCfg?.gmCfg?.serviceLine
            )
        ) {
            // The listener is attached only when an entry exists, so a hidden icon never has a
            // handler.
            ivCustomerService.setOnClickListener {
                it.isClickable = false

                //客服中心
                EYuanGameSdk.getInstance().openCustomerService(requireActivity(), "login")

                it.postDelayed({ it.isClickable = true }, 1000)
            }
            ivCustomerService.visibility = View.VISIBLE
        } else {
            ivCustomerService.visibility = View.GONE
        }
        accountEditText =
            view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_eet_account", "id"))
        //前置的图片
        accountEditText.leftImageView.setImageResource(
            ResUtils.getResId(
                requireActivity(), "yyxx_account_img", "drawable"
            )
        )
        accountEditText.leftImageView.visibility = View.VISIBLE
        //后置的图片
        accountEditText.rightImageView.setImageResource(packDownImgRes)
        // The arrow stays hidden until loadAccountList finds at least two password sessions.
        accountEditText.rightImageView.visibility = View.GONE
        //输入文本
        accountEditText.editText.setHint(
            ResUtils.getResId(
                requireActivity(), "yyxx_hint_account", "string"
            )
        )
        accountEditText.rightImageView.setOnClickListener {
            it.isClickable = false

            toggleAccountList()

            it.postDelayed({ it.isClickable = true }, 1000)
        }
        passwordEditText = view.findViewById(
            ResUtils.getResId(
                requireActivity(), "yyxx_eet_pwd", "id"
            )
        )
        //设置密码框
        passwordEditText.editText.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        //前置的图片
        passwordEditText.leftImageView.setImageResource(
            ResUtils.getResId(
                requireActivity(), "yyxx_pwd_img", "drawable"
            )
        )
        passwordEditText.leftImageView.visibility = View.VISIBLE
        //输入文本
        passwordEditText.editText.setHint(
            ResUtils.getResId(
                requireActivity(), "yyxx_hint_pwd", "string"
            )
        )
        //后置的图片
        passwordEditText.rightImageView.setImageResource(showImgRes)
        passwordEditText.rightImageView.visibility = View.VISIBLE
        // Each tap flips passwordVisible, swaps the icon and switches the input type between
        // masked and visible password, then puts the cursor at the end of the text.
        passwordEditText.rightImageView.setOnClickListener {
            it.isClickable = false

            if (!passwordVisible) {
                passwordVisible = true
                passwordEditText.rightImageView.setImageResource(hideImgRes)
                //文本
                passwordEditText.editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                passwordVisible = false
                passwordEditText.rightImageView.setImageResource(showImgRes)
                //密码
                passwordEditText.editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            //光标移到末尾
            passwordEditText.editText.setSelection(passwordEditText.editText.length())

            it.postDelayed({ it.isClickable = true }, 1000)
        }
        // closeAccountText is looked up only when userDelete is 1. Otherwise the lateinit field
        // stays unset, and reading it anywhere would throw.
        if (EYuanGameSdk.initBean?.userDelete == 1) {
            closeAccountText = view.findViewById(
                ResUtils.getResId(
                    requireActivity(), "yyxx_tv_close_account", "id"
                )
            )
            closeAccountText.text = ResUtils.getResString(
                requireActivity(), "yyxx_tv_close_account"
            )
            closeAccountText.setOnClickListener {
                it.isClickable = false

                showDeleteAccountDialog()

                it.postDelayed({ it.isClickable = true }, 1000)
            }
            closeAccountText.visibility = View.VISIBLE
        }

        forgetPwdText = view.findViewById(
            ResUtils.getResId(
                requireActivity(), "yyxx_tv_forget", "id"
            )
        )
        forgetPwdText.text = ResUtils.getResString(
            requireActivity(), "yyxx_tv_forget"
        )
        forgetPwdText.setOnClickListener {
            it.isClickable = false

            //找回密码
            this.showForgetPwdDialog()

            it.postDelayed({ it.isClickable = true }, 1000)
        }
        launchButton = view.findViewById(
            ResUtils.getResId(
                requireActivity(), "yyxx_btn_launcher", "id"
            )
        )
        launchButton.text = ResUtils.getResString(
            requireActivity(), "yyxx_tv_launcher"
        )
        // The main button logs in with type 4 (account and password), so it is subject to the same
        // agreement gate as the icons.
        launchButton.setOnClickListener {
            it.isClickable = false

            this.handleLoginType(4)

            it.postDelayed({ it.isClickable = true }, 1000)
        }
        launchButton.text = ResUtils.getResString(
            requireActivity(), "yyxx_tv_launcher"
        )
        otherLoginTypeText = view.findViewById(
            ResUtils.getResId(
                requireActivity(), "yyxx_tv_other_login_type", "id"
            )
        )
        otherLoginTypeText.text = ResUtils.getResString(
            requireActivity(), "yyxx_other_login_methods"
        )
        //复选框和用户协议
        agreeCheckBox =
            view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_cb_check", "id"))
        agreementText =
            view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_tv_agreement", "id"))

        // setupAgreement must run after agreeCheckBox and agreementText are assigned above.
        this.setupAgreement()

        //Google登录
        googleIcon = view.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_iv_google",
                "id"
            )
        )
        googleIcon.setOnClickListener {
            it.isClickable = false

            this.handleLoginType(3)

            it.postDelayed({ it.isClickable = true }, 1000)
        }

        //FB登录
        facebookIcon = view.findViewById(
            ResUtils.getResId(
                requireActivity(), "yyxx_iv_facebook", "id"
            )
        )
        facebookIcon.setOnClickListener {
            it.isClickable = false

            this.handleLoginType(1)

            it.postDelayed({ it.isClickable = true }, 1000)
        }

        //naver登录
        naverIcon = view.findViewById(
            ResUtils.getResId(
                requireActivity(), "yyxx_iv_naver", "id"
            )
        )
        naverIcon.setOnClickListener {
            it.isClickable = false

            this.handleLoginType(5)

            it.postDelayed({ it.isClickable = true }, 1000)
        }
        //游客登录
        guestIcon = view.findViewById(
            ResUtils.getResId(
                requireActivity(), "yyxx_iv_guest", "id"
            )
        )
        guestIcon.setOnClickListener {
            it.isClickable = false

            this.handleLoginType(0)

            it.postDelayed({ it.isClickable = true }, 1000)
        }
        accountListLayout =
            view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_rl_account_list", "id"))
        // The list starts hidden, so the first arrow tap opens it.
        accountListLayout.visibility = View.GONE
        accountListContainer =
            view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_ll_account_list", "id"))
        accountListScroll =
            view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_sv_account_list", "id"))

        //最近登录
        this.loadAccountList()

        // Entries are converted with toInt and matched against the codes that handleLoginType uses
        // (0 guest, 1 Facebook, 3 Google, 5 naver). Unknown codes are ignored, and icons not
        // listed keep the visibility set in the layout.
        EYuanGameSdk.initBean?.loginTypeList?.forEach {
                when (it.toInt()) {
                    3 -> { // 支持Google登录，显示Google登录按钮
                        googleIcon.visibility = View.VISIBLE
                    }
                    1 -> { // 支持Facebook登录，显示Facebook登录按钮
                        facebookIcon.visibility =
                            View.VISIBLE
                    }
                    0 -> { // 支持游客登录，显示游客登录按钮
                        guestIcon.visibility = View.VISIBLE
                    }
                    5 -> { // 支持naver登录，显示naver登录按钮
                        naverIcon.visibility = View.VISIBLE
                    }
                }
            }

    }

    /**
     * 按登录类型登录
     */
    private fun handleLoginType(loginType: Int) {
        // Every login type, including account login, is blocked while the agreement is required
        // and unchecked.
        if (this.isAgreementRequired() && !agreeCheckBox.isChecked) {
            // 未同意隐私协议，提示用户同意
            ToastUtils.toastInfo(
                requireActivity(),
                ResUtils.getResString(requireActivity(), "yyxx_tv_check_agreement"),
            )
            return
        }

        // Codes other than 0, 1, 3, 4 and 5 do nothing.
        when (loginType) {
            0 -> { // 游客
                loginActivity.userSignInImpl.loginAsGuest(requireActivity())
            }

            3 -> { // Google
                loginActivity.userSignInImpl.startGoogleSignIn(requireActivity())
            }

            1 -> { // Facebook
                loginActivity.userSignInImpl.loginWithFacebook(requireActivity())
            }

            5 -> { // naver
                loginActivity.userSignInImpl.loginWithNaver(requireActivity())
            }

            4 -> { // 账号密码
                this.loginWithAccount()
            }
        }
    }

    /**
     * 账号密码登录
     */
    private fun loginWithAccount() {

        // 记录事件
        EYuanCommSdk.getInstance().recordEvent(requireActivity(), "app_select_login", JSONObject().apply {
            // The event is recorded before validation, so rejected attempts are logged too.
            put("login_type", 4)
        })

        val userName = accountEditText.editText.text.toString().trim()
        // The password is trimmed as well, so leading and trailing spaces are removed before
        // filterPwd and login.
        val pwd = passwordEditText.editText.text.toString().trim()

        if (!userName.filterAccount()) {
            ToastUtils.toastInfo(
                requireActivity(),
                ResUtils.getResString(requireActivity(), "yyxx_tips_account_format_error"),
            )
            return
        }
        if (!pwd.filterPwd()) {
            ToastUtils.toastInfo(
                requireActivity(),
                ResUtils.getResString(requireActivity(), "yyxx_tips_pwd_format_error"),
            )
            return
        }

        loginActivity.userSignInImpl.userLogin(requireActivity(), userName, pwd)
    }

    /**
     * 应用链接样式到指定文本
     */
    private fun applyLinkSpan(
        spannableString: SpannableString, fullText: String, targetText: String, url: String
    ) {
        // Only the first occurrence of targetText is styled. If the title is missing from
        // fullText, no span is added at all.
        val start = fullText.indexOf(targetText)
        if (start == -1) return

        val end = start + targetText.length

        // 设置文本颜色
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#0866FF")),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 设置可点击的链接
        spannableString.setSpan(object : ClickableSpan() {
            // An empty URL makes the link inert, although it is still coloured.
            override fun onClick(widget: View) {
                // 显示网页
                if (!TextUtils.isEmpty(url)) {
                    showAgreementDialog(url)
                }
            }

            // Overrides the default link drawing, so the text keeps the same blue without an
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#0866FF")
                ds.isUnderlineText = false
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Follows the same pattern as the other dialogs: replace any open instance, hide the login
     * view, and restore it on the return icon or the back key.
     */
    private fun showAgreementDialog(url: String) {
        webAgreementDialog?.let {
            it.dismiss()

            webAgreementDialog = null
        }

        // Each tap on a link builds a new WebViewDialog for that URL; the previous one was
        // dismissed above.
        val dialog = WebViewDialog(requireContext(), url, EYuanGameSdk.isLandscape)
        webAgreementDialog = dialog
        // 隐藏登录界面
        loginActivity.hideLoginView()

        // 返回按钮点击事件，切换到登录界面
        dialog.ivReturn.setOnClickListener {
            it.isClickable = false

            dialog.dismiss()

            loginActivity.showLoginView()

            it.postDelayed({ it.isClickable = true }, 1000)
        }

        // 设置返回键事件监听器
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 处理返回键点击事件
                dialog.dismiss()
                // 显示登录界面
                loginActivity.showLoginView()
                true
            } else {
                false
            }
        }
        // 显示协议网页对话框
        dialog.show()
    }
}
