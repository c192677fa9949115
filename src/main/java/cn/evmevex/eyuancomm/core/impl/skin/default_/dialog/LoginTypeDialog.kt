/*
 * Builds the login-method chooser dialog. initView inflates the layout, texts each option through
 * ResUtils, and reveals the Guest, Facebook, Google and Naver options according to the codes in
 * EYuanGameSdk.initBean.loginTypeList. setupAgreement shows the user-agreement row only when
 * privacyCfg.switchStatus is 1. It restores the checkbox from the MMKV key "isAgreement", falling
 * back to the server default, and saves every toggle. Tapping a link in the agreement text opens
 * one WebViewDialog at a time through AgreementLinkSpan. show() sizes the window only after the
 * base show has run.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView

import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.support.ResUtils

import kotlin.math.min

class LoginTypeDialog(context: Context) : Dialog(context) {

    /**
     * These views have private setters, so callers can read and use them but only initView assigns
     * them.
     */
    lateinit var typeGoogle: TextView
        private set
    lateinit var typeFacebook: TextView
        private set
    lateinit var typeNaver: TextView
        private set
    lateinit var typeAccount: TextView
        private set
    lateinit var typeGuest: TextView
        private set
    lateinit var cbAgreement: CheckBox
        private set
    lateinit var tvAgreement: TextView
        private set

    /**
     * This is the checkbox's parent row; hiding it removes the whole agreement block, and
     * isAgreementAccepted treats a hidden row as accepted.
     */
    private lateinit var agreementView: View

    init {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        initView(context)
    }

    override fun dismiss() {
        super.dismiss()
    }

    /**
     * 协议区域隐藏或已勾选时返回true
     */
    fun isAgreementAccepted(): Boolean =
        agreementView.visibility != View.VISIBLE || cbAgreement.isChecked

    /**
     * The window width is the smaller of 360dp and the screen width minus 24dp. For example, at
     * density 2.75 on a 1080px screen, margin is 66 and maxWidth is 990, so the width is min(990,
     * 1014) = 990.
     */
    override fun show() {
        super.show()
        window?.apply {
            val displayMetrics = context.resources.displayMetrics
            val margin = dpToPx(context, 24f)
            val maxWidth = dpToPx(context, 360f)
            val width = min(maxWidth, displayMetrics.widthPixels - margin)
            setGravity(Gravity.CENTER)
            setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * 初始化登录方式view
     */
    private fun initView(context: Context) {

        val viewId = ResUtils.getResId(context, "yyxx_choose_login_dialog_0", "layout")
        val view = LayoutInflater.from(context).inflate(viewId, null)
        setContentView(view)

        typeGoogle = view.findViewById(ResUtils.getResId(context, "yyxx_tv_google", "id"))
        typeFacebook = view.findViewById(ResUtils.getResId(context, "yyxx_tv_facebook", "id"))
        typeNaver = view.findViewById(ResUtils.getResId(context, "yyxx_tv_naver", "id"))
        typeAccount = view.findViewById(ResUtils.getResId(context, "yyxx_tv_account", "id"))
        typeGuest = view.findViewById(ResUtils.getResId(context, "yyxx_tv_guest", "id"))
        typeAccount.text = ResUtils.getResString(context, "yyxx_login_type_account")
        typeGoogle.text = ResUtils.getResString(context, "yyxx_login_type_google")
        typeFacebook.text = ResUtils.getResString(context, "yyxx_login_type_facebook")
        typeNaver.text = ResUtils.getResString(context, "yyxx_login_type_naver")
        typeGuest.text = ResUtils.getResString(context, "yyxx_login_type_guest")
        cbAgreement = view.findViewById(ResUtils.getResId(context, "yyxx_cb_user_agreement", "id"))
        tvAgreement = view.findViewById(ResUtils.getResId(context, "yyxx_tv_user_agreement", "id"))
        // Assumes the checkbox sits inside a View parent that holds the whole agreement row.
        agreementView = cbAgreement.parent as View
        setupAgreement(context)

        // Codes map as 0 Guest, 1 Facebook, 3 Google and 5 Naver; any other code is ignored. Views
        // are only ever made VISIBLE here, so unlisted options keep their layout visibility, and a
        // null initBean or list leaves all of them as laid out.
        EYuanGameSdk.initBean?.loginTypeList?.forEach {
            when (it.toInt()) {
                0 -> typeGuest.visibility = View.VISIBLE
                1 -> typeFacebook.visibility = View.VISIBLE
                3 -> typeGoogle.visibility = View.VISIBLE
                5 -> typeNaver.visibility = View.VISIBLE
            }
        }


    }

    /**
     * 初始化用户协议，隐私协议勾选状态
     */
    private fun setupAgreement(context: Context) {
        val privacyCfg = EYuanGameSdk.initBean?.privacyCfg
        // A null initBean or privacyCfg also fails this check. The row is then hidden and no
        // checkbox listener is set, so isAgreementAccepted returns true.
        if (privacyCfg?.switchStatus != 1) {
            agreementView.visibility = View.GONE
            return
        }
        agreementView.visibility = View.VISIBLE
        tvAgreement.setTextColor(Color.parseColor("#6F6E6E"))
        tvAgreement.text = buildAgreementText(context)
        // LinkMovementMethod is needed for the ClickableSpans to receive taps, and the transparent
        // highlight suppresses the tap highlight.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvAgreement.highlightColor = Color.TRANSPARENT
        // The server default applies only until a choice is stored. Once "isAgreement" exists in
        // MMKV, the saved value wins even if the server default is 1.
        val defaultAgreed = EYuanGameSdk.initBean?.checkedUserAgreement == 1
        val eventKV = MMKVManager.getInstance().eventKV
        val agreed =
            if (eventKV.containsKey("isAgreement")) eventKV.decodeBool(
                "isAgreement",
                false
            ) else defaultAgreed
        cbAgreement.isChecked = agreed
        // Each toggle is written straight to MMKV, so a later instance of this dialog restores the
        // same state.
        cbAgreement.setOnCheckedChangeListener { _, isChecked ->
            MMKVManager.getInstance().eventKV.encode("isAgreement", isChecked)
        }
    }

    /**
     * 构建用户协议文本
     */
    private fun buildAgreementText(context: Context): SpannableString {
        val userServiceName = ResUtils.getResString(context, "yyxx_agreement_user_service")
        val privacyPolicyName = ResUtils.getResString(context, "yyxx_agreement_privacy_policy")
        val template = ResUtils.getResString(context, "yyxx_agreement_view_and_agree")
        // The template receives the user-service name first and the privacy-policy name second.
        val fullText = String.format(template, userServiceName, privacyPolicyName)
        val spannable = SpannableString(fullText)

        // A missing URL becomes an empty string. The link is still styled, but
        // AgreementLinkSpan.onClick ignores empty URLs.
        applyLinks(
            spannable,
            context,
            fullText,
            userServiceName,
            EYuanGameSdk.initBean?.userServiceLine ?: ""
        )
        applyLinks(
            spannable,
            context,
            fullText,
            privacyPolicyName,
            EYuanGameSdk.initBean?.privacyCfg?.url ?: ""
        )

        return spannable
    }

    /**
     * 应用协议链接
     */
    private fun applyLinks(
        spannable: SpannableString,
        context: Context,
        fullText: String,
        linkText: String,
        url: String
    ) {
        // Only the first occurrence of the name is linked. If the name does not appear in the
        // formatted text, no span is added.
        val start = fullText.indexOf(linkText)
        if (start < 0) return
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#0866FF")),
            start,
            start + linkText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            AgreementLinkSpan(url, this@LoginTypeDialog, context),
            start,
            start + linkText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Holds the agreement page that is currently open, if any.
     */
    private var webDialog: WebViewDialog? = null

    /**
     * 打开协议
     */
    private fun showWebDialog(context: Context, url: String) {
        // Dismisses any previous page before creating a new one, so only one page is open at a
        // time.
        webDialog?.let {
            it.dismiss()
            webDialog = null
        }

        webDialog = WebViewDialog(context, url, EYuanGameSdk.isLandscape)

        webDialog?.apply {
            // Inside apply, dismiss() resolves to the WebViewDialog, so the return icon closes
            // only the agreement page.
            ivReturn.setOnClickListener { _ -> dismiss() }
            show()
        }
    }

    /**
     * Converts dp to px with rounding, because adding 0.5 before toInt truncates to the nearest
     * integer; for example, 24dp at density 2.75 is 66 + 0.5, which gives 66.
     */
    private fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * This is a nested, not inner, class, so it takes the dialog explicitly and calls the private
     * showWebDialog through that reference.
     */
    class AgreementLinkSpan(
        private val url: String,
        private val dialog: LoginTypeDialog,
        private val context: Context
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            if (!TextUtils.isEmpty(url)) {
                dialog.showWebDialog(context, url)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#0866FF")
            ds.isUnderlineText = false
        }
    }

}
