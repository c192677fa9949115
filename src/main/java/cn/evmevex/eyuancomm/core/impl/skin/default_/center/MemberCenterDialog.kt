/*
 * Builds the member-center dialog, a list of rows that each open a child dialog to bind an
 * account, phone, email or third-party account, or to change the password. At construction it
 * inflates the layout, gives each row its own click listener, fills in the login-type icon and
 * labels, then sets each row's visibility from SdkLoginInfo.instance and EYuanGameSdk.initBean.
 * Each listener keeps its child dialog in a field on this dialog, dismissing the earlier one
 * before showing a new one, and disables its row for a short time against repeat taps. When the
 * account, phone or email child reports status 0, its callback re-runs the visibility updates, so
 * rows appear or vanish while the center stays open.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_.center

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.support.ResUtils

class MemberCenterDialog(context: Context) : Dialog(context) {

    /**
     * All lateinit views are assigned only in initViews, which runs from init, so every update
     * method must run after it or reading a view throws UninitializedPropertyAccessException.
     */
    private lateinit var ivReturn: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var llBindAccount: LinearLayout
    private lateinit var llBindPhone: LinearLayout
    private lateinit var llBindEmail: LinearLayout
    private lateinit var llBindThird: LinearLayout
    private lateinit var llModifyPwd: LinearLayout

    private lateinit var ivAccountIcon: ImageView
    private lateinit var tvAccountTips: TextView
    private lateinit var tvAccountDesc: TextView
    private lateinit var tvPhoneDesc: TextView
    private lateinit var tvEmailDesc: TextView
    private lateinit var tvModifyPwdDesc: TextView

    /**
     * One slot per kind of child dialog; the nested listener classes read and write these private
     * fields through their dialog reference, so a second tap on a row replaces the instance stored
     * here.
     */
    private var accountDialog: BindAccountDialog? = null
    private var phoneDialog: BindPhoneDialog? = null
    private var emailDialog: BindEmailDialog? = null
    private var thirdDialog: BindThirdAccountDialog? = null
    private var modifyPwdDialog: ModifyPwdDialog? = null

    init {
        setCanceledOnTouchOutside(true)
        // Transparent window background, so only what the layout itself draws is visible around
        // the content.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android only accepts a window feature request before content is added, so this must stay
        // ahead of initViews, which calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initViews(context)
    }

    /** Show bind-account row only while no account is bound. */
    private fun updateBindAccount() {
        val loginInfo = SdkLoginInfo.instance
        // Example: with hasBindAccount false this row is visible while the phone, email and
        // modify-password rows are gone; once it turns true, the visibility of this row and those
        // others flips.
        llBindAccount.visibility = if (loginInfo.hasBindAccount) View.GONE else View.VISIBLE
    }

    /** Show bind-phone row only after account is bound. */
    private fun updateBindPhone() {
        val loginInfo = SdkLoginInfo.instance
        // The phone and email rows follow the opposite rule to the bind-account row, so at most
        // one of the two groups is ever shown.
        llBindPhone.visibility = if (loginInfo.hasBindAccount) View.VISIBLE else View.GONE
    }

    /** Show bind-email row only after account is bound. */
    private fun updateBindEmail() {
        val loginInfo = SdkLoginInfo.instance
        llBindEmail.visibility = if (loginInfo.hasBindAccount) View.VISIBLE else View.GONE
    }

    /** Show third-account row when the init config enables the feature. */
    private fun updateBindThird() {
        val initBean = EYuanGameSdk.initBean
        // initBean can be null, and a null bean or any status other than exactly 1 hides the row.
        llBindThird.visibility =
            if (initBean != null && initBean.bindThirdAccountStatus == 1) View.VISIBLE else View.GONE
    }

    /** Show modify-password row only for bound accounts that have phone or email. */
    private fun updateModifyPwd() {
        val loginInfo = SdkLoginInfo.instance
        // isNullOrEmpty treats null and empty alike. For example, phoneNum "" and email null give
        // hasContact false, so the row stays hidden even for a bound account.
        val hasContact = !loginInfo.phoneNum.isNullOrEmpty() || !loginInfo.email.isNullOrEmpty()
        llModifyPwd.visibility =
            if (loginInfo.hasBindAccount && hasContact) View.VISIBLE else View.GONE
    }

    private fun initViews(context: Context) {
        // Layouts, ids, strings and drawables are looked up by name and type through ResUtils
        // rather than through generated R constants.
        setContentView(ResUtils.getResId(context, "yyxx_member_center_0", "layout"))

        ivReturn = findViewById(ResUtils.getResId(context, "yyxx_iv_return", "id"))
        // Each row gets its listener with a delay of 1000 ms before the row can be clicked again.
        ivReturn.setOnClickListener(DismissClickListener(ivReturn, 1000L, this))

        tvTitle = findViewById(ResUtils.getResId(context, "yyxx_tv_title", "id"))
        tvTitle.text = ResUtils.getResString(context, "yyxx_tv_member_center_title")

        llBindAccount = findViewById(ResUtils.getResId(context, "yyxx_ll_bind_account", "id"))
        llBindAccount.setOnClickListener(AccountClickListener(llBindAccount, 1000L, this, context))

        llBindPhone = findViewById(ResUtils.getResId(context, "yyxx_ll_bind_phone", "id"))
        llBindPhone.setOnClickListener(PhoneClickListener(llBindPhone, 1000L, this, context))

        llBindEmail = findViewById(ResUtils.getResId(context, "yyxx_ll_bind_email", "id"))
        llBindEmail.setOnClickListener(EmailClickListener(llBindEmail, 1000L, this, context))

        llBindThird = findViewById(ResUtils.getResId(context, "yyxx_ll_bind_third", "id"))
        llBindThird.setOnClickListener(ThirdClickListener(llBindThird, 1000L, this, context))

        llModifyPwd = findViewById(ResUtils.getResId(context, "yyxx_ll_modify_pwd", "id"))
        llModifyPwd.setOnClickListener(ModifyPwdClickListener(llModifyPwd, 1000L, this, context))

        // Login type icon and label
        ivAccountIcon = findViewById(ResUtils.getResId(context, "yyxx_iv_bind_account_icon", "id"))
        tvAccountTips = findViewById(ResUtils.getResId(context, "yyxx_tv_bind_account_tips", "id"))

        // The login type picks the icon and label: 1 gives the facebook resources, 3 google, 5
        // naver and 0 guest.
        val loginType = SdkLoginInfo.instance.loginType
        val iconRes: Int
        val labelText: String
        when (loginType) {
            1 -> {
                iconRes = ResUtils.getResId(context, "yyxx_facebook_img", "drawable")
                labelText = ResUtils.getResString(context, "yyxx_login_type_facebook")
            }
            3 -> {
                iconRes = ResUtils.getResId(context, "yyxx_google_img", "drawable")
                labelText = ResUtils.getResString(context, "yyxx_login_type_google")
            }
            5 -> {
                iconRes = ResUtils.getResId(context, "yyxx_naver_icon", "drawable")
                labelText = ResUtils.getResString(context, "yyxx_login_type_naver")
            }
            0 -> {
                iconRes = ResUtils.getResId(context, "yyxx_guest_img", "drawable")
                labelText = ResUtils.getResString(context, "yyxx_login_type_guest")
            }
            else -> {
                // Any other login type gets resource id 0 and an empty label instead of a named
                // resource.
                iconRes = 0
                labelText = ""
            }
        }
        ivAccountIcon.setImageResource(iconRes)
        tvAccountTips.text = labelText

        tvAccountDesc = findViewById(ResUtils.getResId(context, "yyxx_tv_bind_account_desc", "id"))
        tvAccountDesc.text = ResUtils.getResString(context, "yyxx_tv_bind_account")

        tvPhoneDesc = findViewById(ResUtils.getResId(context, "yyxx_tv_bind_phone_desc", "id"))
        tvPhoneDesc.text = ResUtils.getResString(context, "yyxx_tv_bind_phone")

        tvEmailDesc = findViewById(ResUtils.getResId(context, "yyxx_tv_bind_email_desc", "id"))
        tvEmailDesc.text = ResUtils.getResString(context, "yyxx_tv_bind_email")

        tvModifyPwdDesc = findViewById(ResUtils.getResId(context, "yyxx_tv_modify_pwd_desc", "id"))
        tvModifyPwdDesc.text = ResUtils.getResString(context, "yyxx_tv_modify_pwd")

        // Runs last, once all views are bound; each update reads shared SDK state on its own, so
        // their order among themselves does not change the result.
        updateBindAccount()
        updateBindPhone()
        updateBindEmail()
        updateBindThird()
        updateModifyPwd()
    }

    /**
     * Closes the member center from the return button, with the same tap guard as the row
     * listeners.
     */
    class DismissClickListener(
        private val owner: View,
        private val clickDelay: Long,
        private val dialog: MemberCenterDialog,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // The row stops taking clicks until the posted task runs clickDelay ms later, so a
            // double tap cannot dismiss or open twice.
            owner.isClickable = false
            dialog.dismiss()
            owner.postDelayed(ReenableClickTask(owner), clickDelay)
        }

        /**
         * Each listener class declares its own copy of this task; all copies only make the view
         * clickable again.
         */
        class ReenableClickTask(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

    class AccountClickListener(
        private val owner: View,
        private val clickDelay: Long,
        private val dialog: MemberCenterDialog,
        private val context: Context,
    ) : View.OnClickListener {
        /**
         * Same order in every row listener: block clicks, dismiss any earlier child, create and
         * store a new one, show it, then post the re-enable task.
         */
        override fun onClick(v: View) {
            owner.isClickable = false
            dialog.accountDialog?.dismiss()
            // The second callback argument is ignored. Only status 0 refreshes, and this is the
            // one callback that also refreshes the email row, since binding the account reveals
            // both phone and email.
            dialog.accountDialog = BindAccountDialog(context) { status, _ ->
                if (status == 0) {
                    dialog.updateBindAccount()
                    dialog.updateBindPhone()
                    dialog.updateModifyPwd()
                    dialog.updateBindEmail()
                }
            }
            dialog.accountDialog?.show()
            owner.postDelayed(ReenableClickTask(owner), clickDelay)
        }

        class ReenableClickTask(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

    class PhoneClickListener(
        private val owner: View,
        private val clickDelay: Long,
        private val dialog: MemberCenterDialog,
        private val context: Context,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            owner.isClickable = false
            dialog.phoneDialog?.dismiss()
            // A successful phone bind refreshes the account, phone and modify-password rows; the
            // last one can become visible once a phone number is present.
            dialog.phoneDialog = BindPhoneDialog(context) { status, _ ->
                if (status == 0) {
                    dialog.updateBindAccount()
                    dialog.updateBindPhone()
                    dialog.updateModifyPwd()
                }
            }
            dialog.phoneDialog?.show()
            owner.postDelayed(ReenableClickTask(owner), clickDelay)
        }

        class ReenableClickTask(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

    class EmailClickListener(
        private val owner: View,
        private val clickDelay: Long,
        private val dialog: MemberCenterDialog,
        private val context: Context,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            owner.isClickable = false
            dialog.emailDialog?.dismiss()
            // Mirrors the phone callback: status 0 refreshes the account, phone and
            // modify-password rows but not the email row.
            dialog.emailDialog = BindEmailDialog(context) { status, _ ->
                if (status == 0) {
                    dialog.updateBindAccount()
                    dialog.updateBindPhone()
                    dialog.updateModifyPwd()
                }
            }
            dialog.emailDialog?.show()
            owner.postDelayed(ReenableClickTask(owner), clickDelay)
        }

        class ReenableClickTask(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

    class ThirdClickListener(
        private val owner: View,
        private val clickDelay: Long,
        private val dialog: MemberCenterDialog,
        private val context: Context,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            owner.isClickable = false
            dialog.thirdDialog?.dismiss()
            // The third-party child gets the shared no-op callback, so finishing it changes no row
            // here.
            dialog.thirdDialog = BindThirdAccountDialog(context, NoOpResultCallback)
            dialog.thirdDialog?.show()
            owner.postDelayed(ReenableClickTask(owner), clickDelay)
        }

        class ReenableClickTask(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

    class ModifyPwdClickListener(
        private val owner: View,
        private val clickDelay: Long,
        private val dialog: MemberCenterDialog,
        private val context: Context,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            owner.isClickable = false
            dialog.modifyPwdDialog?.dismiss()
            // Created without a result callback, so closing it never refreshes the center's rows.
            dialog.modifyPwdDialog = ModifyPwdDialog(context)
            dialog.modifyPwdDialog?.show()
            owner.postDelayed(ReenableClickTask(owner), clickDelay)
        }

        class ReenableClickTask(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

    /**
     * A single shared object implementing the (Int, String) callback type, used where a result
     * callback is required but nothing should happen.
     */
    private object NoOpResultCallback : (Int, String) -> Unit {
        override fun invoke(type: Int, platformName: String) {}
    }
}
