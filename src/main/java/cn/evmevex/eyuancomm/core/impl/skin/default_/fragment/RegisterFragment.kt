/*
 * Builds the account registration screen shown inside DefaultLoginActivity. onCreateView inflates
 * a layout looked up by name, and bindViews wires the account and password fields, the register
 * button and the optional agreement checkbox with its link text. When no recent login session is
 * stored, both fields are prefilled by generateRandomText and a tip is shown. The register button
 * checks the agreement state, then validates the account with filterAccount and the password with
 * filterPwd before passing them to the activity's userSignInImpl. Agreement links open a
 * WebViewDialog, and the login view stays hidden until that dialog is closed.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.evmevex.eyuancomm.comm.EYuanCommSdk
import cn.evmevex.eyuancomm.comm.ext.filterAccount
import cn.evmevex.eyuancomm.comm.ext.filterPwd
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.impl.skin.default_.DefaultLoginActivity
import cn.evmevex.eyuancomm.core.impl.skin.default_.EventEditText
import cn.evmevex.eyuancomm.core.impl.skin.default_.dialog.WebViewDialog
import cn.evmevex.eyuancomm.core.utils.LoginSessionStore
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils

import org.json.JSONObject

import java.security.SecureRandom

/**
 * @Description 注册
 */
class RegisterFragment : Fragment() {

    private lateinit var mView: View
    /**
     * Set by a cast in onCreateView, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    private lateinit var loginActivity: DefaultLoginActivity
    private lateinit var eetAccount: EventEditText
    private lateinit var eetPwd: EventEditText
    private lateinit var btnRegister: Button
    private lateinit var cbCheck: CheckBox
    private lateinit var tvAgreement: TextView
    private lateinit var tvRegisterTip: TextView

    /**
     * Drawable ids resolved once in bindViews and swapped by the password visibility toggle.
     */
    private var showImgResId = 0
    private var hideImgResId = 0
    /**
     * Mirrors the password field's current input type; it starts false because bindViews first
     * sets the masked password type.
     */
    private var pwdVisible = false

    /**
     * Holds the last dialog opened so showAgreementDialog can dismiss it before opening a new one.
     */
    private var agreementDialog: WebViewDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        loginActivity = requireActivity() as DefaultLoginActivity
        mView = inflater.inflate(
            ResUtils.getResId(requireActivity(), "yyxx_login_register_0", "layout"),
            container,
            false
        )
        // bindViews needs mView inflated and loginActivity set, since its listeners and
        // setupAgreementView rely on both.
        bindViews(mView)

        return mView
    }

    // 本地是否有账号记录
    private fun hasSavedAccounts(): Boolean {
        // Any stored recent session counts; only an empty list triggers the random prefill in
        // bindViews.
        return LoginSessionStore.instance.getRecentSessions().isNotEmpty()
    }

    // 是否需要协议勾选
    private fun isAgreementRequired(): Boolean {
        // Missing init data or a missing privacy config both mean no agreement is required; only a
        // switchStatus of exactly 1 turns it on.
        val bean = EYuanGameSdk.initBean ?: return false
        val privacyCfg = bean.privacyCfg ?: return false
        return privacyCfg.switchStatus == 1
    }

    private fun setupAgreementView() {
        // With the agreement off, both views are hidden and no listener is attached; the register
        // button then treats the agreement as accepted.
        if (!isAgreementRequired()) {
            cbCheck.visibility = View.GONE
            tvAgreement.visibility = View.GONE

            return
        }

        cbCheck.visibility = View.VISIBLE
        tvAgreement.visibility = View.VISIBLE
        // The saved state is applied before the listener is attached, so this initial assignment
        // is not written back to storage.
        cbCheck.isChecked = isAgreementAccepted()

        // Each toggle is persisted under "isAgreement", and from then on that stored value
        // overrides the server default in isAgreementAccepted.
        cbCheck.setOnCheckedChangeListener { _, isChecked ->
            MMKVManager.getInstance().eventKV.encode("isAgreement", isChecked)
        }

        tvAgreement.setTextColor(Color.parseColor("#6F6E6E"))
        val userServiceName =
            ResUtils.getResString(requireActivity(), "yyxx_agreement_user_service")
        val privacyPolicyName =
            ResUtils.getResString(requireActivity(), "yyxx_agreement_privacy_policy")
        // The format string receives the user service name first and the privacy policy name
        // second.
        val content = String.format(
            ResUtils.getResString(
                requireActivity(),
                "yyxx_agreement_view_and_agree"
            ), userServiceName, privacyPolicyName
        )
        val sp = SpannableString(content)
        // A missing URL becomes an empty string, so the name is still colored, but tapping it does
        // nothing.
        linkSpan(
            sp,
            content,
            userServiceName,
            EYuanGameSdk.initBean?.userServiceLine ?: ""
        )
        linkSpan(sp, content, privacyPolicyName, EYuanGameSdk.initBean?.privacyCfg?.url ?: "")
        tvAgreement.text = sp
        // ClickableSpan only receives taps with LinkMovementMethod; the transparent highlight
        // removes the tap background.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvAgreement.highlightColor = Color.TRANSPARENT
    }

    // 是否同意了协议
    private fun isAgreementAccepted(): Boolean {
        val value: Boolean = EYuanGameSdk.initBean?.let {
            it.checkedUserAgreement == 1
        } ?: false

        // The stored user choice wins once present. For example, with the server's
        // checkedUserAgreement at 1 but the user having unchecked the box, the stored false is
        // returned.
        return if (MMKVManager.getInstance().eventKV.containsKey("isAgreement")) {
            MMKVManager.getInstance().eventKV.decodeBool("isAgreement", false)
        } else {
            value
        }
    }

    private fun bindViews(root: View) {
        // Resolved before the toggle listener below, which switches between them.
        showImgResId = ResUtils.getResId(requireActivity(), "yyxx_show_img", "drawable")
        hideImgResId = ResUtils.getResId(requireActivity(), "yyxx_hide_img", "drawable")

        eetAccount = root.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_eet_account",
                "id"
            )
        )

        eetAccount.leftImageView.setImageResource(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_account_img",
                "drawable"
            )
        )
        eetAccount.leftImageView.visibility = View.VISIBLE
        eetAccount.editText.setHint(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_hint_register_account",
                "string"
            )
        )

        eetPwd = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_eet_pwd", "id"))

        // Starts masked, matching pwdVisible being false.
        eetPwd.editText.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        eetPwd.leftImageView.setImageResource(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_pwd_img",
                "drawable"
            )
        )
        eetPwd.leftImageView.visibility = View.VISIBLE
        eetPwd.editText.setHint(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_hint_register_pwd",
                "string"
            )
        )
        eetPwd.rightImageView.setImageResource(showImgResId)
        eetPwd.rightImageView.visibility = View.VISIBLE
        // The icon is disabled for 1000 ms after each tap so quick repeated taps cannot flip the
        // state twice.
        eetPwd.rightImageView.setOnClickListener { view ->
            view.setClickable(false)

            if (!pwdVisible) {
                pwdVisible = true
                eetPwd.rightImageView.setImageResource(hideImgResId)
                eetPwd.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                pwdVisible = false
                eetPwd.rightImageView.setImageResource(showImgResId)
                eetPwd.editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Puts the caret back after the last character once the input type has changed.
            eetPwd.editText.setSelection(eetPwd.editText.length())

            view.postDelayed({ view.setClickable(true) }, 1000)
        }

        btnRegister = root.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_btn_register",
                "id"
            )
        )
        btnRegister.text = ResUtils.getResString(
            requireActivity(),
            "yyxx_tv_register"
        )
        btnRegister.setOnClickListener { view ->
            view.setClickable(false)

            // The event is recorded before any check, so every tap is logged even when validation
            // then fails.
            EYuanCommSdk.getInstance().recordEvent(requireActivity(), "app_select_login", JSONObject().apply { put("login_type", 4) })
            val agreementRequired = isAgreementRequired()
            // When the agreement is not required, it counts as checked.
            val agreementChecked = if (agreementRequired) cbCheck.isChecked else true
            if (agreementRequired && !agreementChecked) {
                ToastUtils.toastInfo(
                    requireActivity(),
                    ResUtils.getResString(
                        requireActivity(),
                        "yyxx_tv_check_agreement"
                    )
                )
            } else {
                // Leading and trailing whitespace is dropped before validation, and the trimmed
                // values are what get registered.
                val account = eetAccount.editText.text.trim().toString()
                val pwd = eetPwd.editText.text.trim().toString()

                // The account is checked first, so each tap shows at most one format error.
                if (!account.filterAccount()) {
                    ToastUtils.toastInfo(
                        requireActivity(),
                        ResUtils.getResString(
                            requireActivity(),
                            "yyxx_tips_account_format_error"
                        )
                    )
                } else if (!pwd.filterPwd()) {
                    ToastUtils.toastInfo(
                        requireActivity(),
                        ResUtils.getResString(
                            requireActivity(),
                            "yyxx_tips_pwd_format_error"
                        )
                    )
                } else {
                    loginActivity.userSignInImpl.userRegister(
                        requireActivity(),
                        account,
                        pwd
                    )
                }
            }

            // Re-enabled after one second whatever the outcome, including a failed check.
            view.postDelayed({ view.setClickable(true) }, 1000)
        }

        // Must be bound before setupAgreementView runs; the button listener reads it only at click
        // time.
        cbCheck = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_cb_check", "id"))

        if (!hasSavedAccounts()) {
            // generateRandomText(8) returns 3 letters followed by 8 digits, which is 11 characters
            // such as "aQz04718263".
            eetAccount.editText.setText(generateRandomText(8))
            eetPwd.editText.setText(generateRandomText(8))

            // tvRegisterTip is bound only in this branch, so it stays uninitialized when saved
            // accounts exist and must not be read elsewhere.
            tvRegisterTip = root.findViewById(
                ResUtils.getResId(
                    requireActivity(),
                    "yyxx_tv_create_account_tip",
                    "id"
                )
            )
            tvRegisterTip.text = ResUtils.getResString(requireActivity(), "yyxx_tv_register_tip")
            tvRegisterTip.visibility = View.VISIBLE
        }

        tvAgreement = root.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_tv_agreement",
                "id"
            )
        )
        setupAgreementView()
    }

    private fun linkSpan(spannable: SpannableString, text: String, target: String, url: String) {
        // Only the first occurrence is linked. For example, in "Agree A and B" the target "B"
        // gives start 12 and end 13; a missing target adds no span.
        val start = text.indexOf(target)
        if (start < 0) return
        val end = start + target.length
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#0866FF")),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // updateDrawState applies the same color as the ForegroundColorSpan and turns off the
        // default link underline.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // An empty URL is ignored, so a missing config link is inert.
                if (!TextUtils.isEmpty(url)) {
                    showAgreementDialog(url)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#0866FF")
                ds.isUnderlineText = false
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun showAgreementDialog(url: String) {
        // Dismissing any earlier dialog keeps at most one agreement dialog open.
        if (agreementDialog != null) {
            agreementDialog?.dismiss()
            agreementDialog = null
        }

        val dialog = WebViewDialog(
            requireContext(),
            url,
            EYuanGameSdk.isLandscape
        )
        agreementDialog = dialog
        // The login view is hidden while the dialog is shown; both close paths below must call
        // showLoginView to bring it back.
        loginActivity.hideLoginView()

        dialog.ivReturn.setOnClickListener { iv ->
            iv.setClickable(false)

            dialog.dismiss()

            loginActivity.showLoginView()

            // The return icon is disabled for one second after a tap so a double tap cannot run
            // the close path twice.
            iv.postDelayed({ iv.setClickable(true) }, 1000)
        }
        // The back key is consumed so the dialog's own cancel does not close it without restoring
        // the login view; other keys return false and pass through.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()

                loginActivity.showLoginView()
                return@setOnKeyListener true
            }
            false
        }

        dialog.show()
    }

    /**
     * 随机3个字母 + length个数字
     */
    fun generateRandomText(length: Int): String {
        val random = SecureRandom()
        var output = ""

        // 生成3个随机字母
        for (i in 0 until 3) {
            // Values 0 to 25 map to lowercase letters and 26 to 51 to uppercase. For example, 30
            // gives 'A' + 4, which is 'E'.
            val type = random.nextInt(52)
            val letter = if (type < 26) {
                ('a'.code + type).toChar()
            } else {
                ('A'.code + (type % 26)).toChar()
            }
            output += letter
        }

        // 生成length个数字
        for (i in 0 until length) {
            // Each nextInt(10) result is appended as a single decimal digit; a length of 0 or less
            // adds none, leaving only the three letters.
            output += random.nextInt(10)
        }

        return output
    }

}
