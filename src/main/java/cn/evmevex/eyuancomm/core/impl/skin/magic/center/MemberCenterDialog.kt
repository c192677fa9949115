/*
 * Builds a member-centre dialog with four rows (bind account, bind phone, bind email, modify
 * password), each opening its own child dialog. The layout, views and strings are looked up by
 * resource name through ResUtils when the dialog is constructed. Which rows show depends on
 * SdkLoginInfo.instance loginType and hasBindAccount. The refresh methods run once at setup and
 * again when a bind dialog's callback reports status 0. refreshAccountVisibility must run before
 * the phone and email refreshes, because those two read the bind-account row's visibility.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic.center

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils

/**
 * 用户中心
 */
class MemberCenterDialog(context: Context) : Dialog(context) {

    private lateinit var ivReturn: ImageView
    private lateinit var tvTitle: TextView

    private lateinit var llBindAccount: LinearLayout
    private lateinit var llBindPhone: LinearLayout
    private lateinit var llBindEmail: LinearLayout
    private lateinit var llModifyPwd: LinearLayout

    private lateinit var ivAccountIcon: ImageView
    private lateinit var tvAccountDesc: TextView
    private lateinit var tvPhoneDesc: TextView
    private lateinit var tvEmailDesc: TextView
    private lateinit var tvModifyPwdDesc: TextView

    /**
     * Each child dialog field holds the latest instance for its row. A new click dismisses the
     * previous one and replaces it, so each row keeps at most one of its dialogs open.
     */
    private var bindAccountDialog: BindAccountDialog? = null
    private var bindPhoneDialog: BindPhoneDialog? = null
    private var bindEmailDialog: BindEmailDialog? = null
    private var modifyPwdDialog: ModifyPwdMagicDialog? = null

    init {
        setCanceledOnTouchOutside(true)
        // A fully transparent colour replaces the default dialog window background.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestWindowFeature must be called before content is added, so it has to stay ahead of
        // initViews, which calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.initViews(context)
    }

    private fun initViews(context: Context) {
        // The layout is resolved by name at runtime. The window height is then set to 250 dp,
        // converted to pixels for the device density.
        setContentView(ResUtils.getResId(context, "yyxx_member_center_magic" ,"layout"))
        (window?.attributes as WindowManager.LayoutParams).height = DensityUtils.dip2px(context, 250f)

        ivReturn = findViewById(ResUtils.getResId(context, "yyxx_iv_return" ,"id"))
        ivReturn.setOnClickListener {
            // The tapped view stays unclickable for 1000 ms, so a quick double tap cannot trigger
            // the action twice.
            it.isClickable = false
            dismiss()
            it.postDelayed({
                it.isClickable = true
            }, 1000)
        }

        tvTitle = findViewById(ResUtils.getResId(context, "yyxx_tv_title" ,"id"))
        tvTitle.text = ResUtils.getResString(context, "yyxx_tv_member_center_title")

        llBindAccount = findViewById(ResUtils.getResId(context, "yyxx_ll_bind_account" ,"id"))
        llBindAccount.setOnClickListener {
            it.isClickable = false
            // Any earlier bind-account dialog is dismissed before a fresh one is built, so two
            // copies never stack.
            bindAccountDialog?.let { dialog ->
                dialog.dismiss()
                bindAccountDialog = null
            }
            bindAccountDialog = BindAccountDialog(context, callback = { status, _ ->
                if (status == 0) {
                    // Only status 0 triggers a refresh, and the callback's second argument is
                    // ignored. Account is refreshed first because phone and email read its new
                    // visibility.
                    refreshAccountVisibility()
                    refreshPhoneVisibility()
                    refreshEmailVisibility()
                    refreshModifyPwdVisibility()
                }
            })
            bindAccountDialog?.show()
            it.postDelayed({
                it.isClickable = true
            }, 1000)
        }

        llBindPhone = findViewById(ResUtils.getResId(context, "yyxx_ll_bind_phone" ,"id"))
        llBindPhone.setOnClickListener {
            it.isClickable = false
            bindPhoneDialog?.let { dialog ->
                dialog.dismiss()
                bindPhoneDialog = null
            }
            // Works like the bind-account row: it dismisses any earlier instance, then refreshes
            // every row when the callback reports status 0.
            bindPhoneDialog = BindPhoneDialog(context, callback = { status, _ ->
                if (status == 0) {
                    refreshAccountVisibility()
                    refreshPhoneVisibility()
                    refreshEmailVisibility()
                    refreshModifyPwdVisibility()
                }
            })
            bindPhoneDialog?.show()
            it.postDelayed({
                it.isClickable = true
            }, 1000)
        }

        llBindEmail = findViewById(ResUtils.getResId(context, "yyxx_ll_bind_email" ,"id"))
        llBindEmail.setOnClickListener {
            it.isClickable = false
            bindEmailDialog?.let { dialog ->
                dialog.dismiss()
                bindEmailDialog = null
            }
            bindEmailDialog = BindEmailDialog(context, callback = { status, _ ->
                if (status == 0) {
                    refreshAccountVisibility()
                    refreshPhoneVisibility()
                    refreshModifyPwdVisibility()
                }
            })
            bindEmailDialog?.show()
            it.postDelayed({
                it.isClickable = true
            }, 1000)
        }

        llModifyPwd = findViewById(ResUtils.getResId(context, "yyxx_ll_modify_pwd" ,"id"))
        llModifyPwd.setOnClickListener {
            it.isClickable = false
            modifyPwdDialog?.let { dialog ->
                dialog.dismiss()
                modifyPwdDialog = null
            }
            // ModifyPwdMagicDialog gets no callback, so changing the password never re-runs the
            // visibility refreshes.
            modifyPwdDialog = ModifyPwdMagicDialog(context)
            modifyPwdDialog?.show()
            it.postDelayed({
                it.isClickable = true
            }, 1000)
        }

        ivAccountIcon = findViewById(ResUtils.getResId(context, "yyxx_iv_bind_account_icon" ,"id"))
        // Login type picks the account icon: 0 is quick login, 1 is Facebook and 3 is Google. Any
        // other value, such as 2, yields 0, so no named drawable is chosen.
        val accountIconResId = when (SdkLoginInfo.instance.loginType) {
            // quick login
            0 -> {
                ResUtils.getResId(context, "yyxx_member_quick_icon_magic" ,"drawable")
            }

            // Facebook login
            1 -> {
                ResUtils.getResId(context, "yyxx_facebook_big_img_magic" ,"drawable")
            }

            // Google login
            3 -> {
                ResUtils.getResId(context, "yyxx_google_big_img_magic" ,"drawable")
            }

            else -> 0
        }
        ivAccountIcon.setImageResource(accountIconResId)

        tvAccountDesc = findViewById(ResUtils.getResId(context, "yyxx_tv_bind_account_desc" ,"id"))
        tvAccountDesc.text = ResUtils.getResString(context, "yyxx_tv_bind_account")
        tvPhoneDesc = findViewById(ResUtils.getResId(context, "yyxx_tv_bind_phone_desc" ,"id"))
        tvPhoneDesc.text = ResUtils.getResString(context, "yyxx_tv_bind_phone")
        tvEmailDesc = findViewById(ResUtils.getResId(context, "yyxx_tv_bind_email_desc" ,"id"))
        tvEmailDesc.text = ResUtils.getResString(context, "yyxx_tv_bind_email")
        tvModifyPwdDesc = findViewById(ResUtils.getResId(context, "yyxx_tv_modify_pwd_desc" ,"id"))
        tvModifyPwdDesc.text = ResUtils.getResString(context, "yyxx_tv_modify_pwd")

        // Sets the initial row state. The account row must come first, since phone and email copy
        // the inverse of its visibility.
        refreshAccountVisibility()
        refreshPhoneVisibility()
        refreshEmailVisibility()
        refreshModifyPwdVisibility()
    }

    /**
     * The bind-account row shows only for quick login without a bound account. For example,
     * loginType 0 with hasBindAccount false gives VISIBLE, while the same type with hasBindAccount
     * true gives GONE.
     */
    private fun refreshAccountVisibility() {
        llBindAccount.visibility =
            if (SdkLoginInfo.instance.loginType == 0 && !SdkLoginInfo.instance.hasBindAccount) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    private fun refreshEmailVisibility() {
        // The email row is the inverse of the bind-account row. A Facebook login (type 1) hides
        // the account row, so email becomes VISIBLE. This reads a stale value if the account row
        // has not been refreshed first.
        llBindEmail.visibility = if (llBindAccount.visibility == View.GONE) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun refreshPhoneVisibility() {
        // Same rule as the email row. Phone binding is offered exactly when bind-account is
        // hidden.
        llBindPhone.visibility = if (llBindAccount.visibility == View.GONE) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * The password row needs a bound account and a login type other than 1 or 3. For example, type
     * 0 with a bound account gives VISIBLE, while type 3 with a bound account gives GONE.
     */
    private fun refreshModifyPwdVisibility() {
        llModifyPwd.visibility = if (
            SdkLoginInfo.instance.hasBindAccount
            && SdkLoginInfo.instance.loginType != 3
            && SdkLoginInfo.instance.loginType != 1
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
