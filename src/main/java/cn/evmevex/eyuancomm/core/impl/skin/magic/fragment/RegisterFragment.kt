/*
 * Builds the account-registration screen shown inside MagicLoginActivity, with a password field
 * that can be shown or hidden, an agreement checkbox and link, and a register button. Views and
 * drawables are looked up by resource name at runtime in bindViews. Each click handler is a nested
 * class that holds the fragment, disables its view, acts, then posts a Runnable that makes the
 * view clickable again after the delay it was given. The agreement flag starts from the init
 * config, is overridden by a stored "isAgreement" value, and is written back on each checkbox tap.
 * Opening the agreement dialog hides the login view, and both ways of closing it show the login
 * view again.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.evmevex.eyuancomm.comm.EYuanCommSdk
import cn.evmevex.eyuancomm.comm.ext.filterAccount
import cn.evmevex.eyuancomm.comm.ext.filterPwd
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.impl.skin.magic.MagicLoginActivity
import cn.evmevex.eyuancomm.core.impl.skin.magic.dialog.AgreementDialog
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils

import org.json.JSONObject

class RegisterFragment : Fragment() {
    private lateinit var rootView: View
    private lateinit var loginActivity: MagicLoginActivity

    private lateinit var accountInput: EditText
    private lateinit var pwdInput: EditText
    private lateinit var pwdImage: ImageView
    private lateinit var agreementText: TextView
    private lateinit var agreeCheck: CheckBox
    private lateinit var registerButton: Button

    /**
     * Drawable ids resolved in bindViews; they stay 0 until then, so the listeners must not run
     * before onCreateView.
     */
    private var eyeCloseRes: Int = 0
    private var eyeOpenRes: Int = 0
    private var checkedRes: Int = 0
    private  var uncheckedRes: Int = 0

    /**
     * Holds at most one open agreement dialog; showAgreementDialog dismisses the previous one
     * before creating another.
     */
    private var agreementDialog: AgreementDialog?=null

    /**
     * Starts false to match the hidden-password input type set in bindViews;
     * PasswordVisibilityListener flips it together with the icon and input type.
     */
    private var passwordVisible=false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The cast throws if the fragment is hosted by any other activity, and the listeners
        // depend on loginActivity for showing and hiding the login view and for registering.
        loginActivity = requireActivity() as MagicLoginActivity
        rootView = inflater.inflate(
            ResUtils.getResId(requireActivity(), "yyxx_login_register_magic", "layout"),
            container,
            false
        )
        // Must run before returning, because every lateinit view field and every listener is set
        // up there.
        bindViews(rootView)
        return rootView
    }
    private fun showAgreementDialog() {
        if (agreementDialog != null) {
            agreementDialog!!.dismiss()
            agreementDialog = null
        }
        // Falls back to an empty URL when initBean or privacyCfg is null.
        val agreementUrl =
            EYuanGameSdk.initBean?.privacyCfg?.url?:""
        agreementDialog = AgreementDialog(requireContext(), agreementUrl, EYuanGameSdk.isLandscape)
        // Paired with showLoginView in DialogCloseClickListener and DialogBackKeyListener, so the
        // login view stays hidden only while the dialog is open.
        loginActivity.hideLoginView()
        agreementDialog!!.ivReturn.setOnClickListener(
            DialogCloseClickListener(
                agreementDialog!!.ivReturn, 1000, agreementDialog!!, this@RegisterFragment
            )
        )
        agreementDialog!!.setOnKeyListener(
            DialogBackKeyListener(agreementDialog!!, this@RegisterFragment)
        )

        agreementDialog!!.show()
    }

    private fun bindViews(root: View) {
        // The eye icons resolve through the nullable context, while the other lookups use
        // requireActivity.
        eyeOpenRes = ResUtils.getResId(context, "yyxx_eye_open_magic","drawable")
        eyeCloseRes = ResUtils.getResId(context, "yyxx_eye_close_magic", "drawable")
        checkedRes = ResUtils.getResId(requireActivity(), "yyxx_checked_img_magic","drawable")
        uncheckedRes = ResUtils.getResId(requireActivity(), "yyxx_check_img_magic","drawable")
        pwdImage = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_pwd_image", "id"))

        accountInput = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_eet_account", "id"))
        accountInput.setHint(ResUtils.getResId(requireActivity(), "yyxx_hint_register_account", "string"))
        pwdInput = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_eet_pwd", "id"))
        pwdInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        pwdInput.setHint(ResUtils.getResId(requireActivity(), "yyxx_hint_register_pwd", "string"))
        // The open-eye icon goes with a hidden password; the closed-eye icon goes with visible
        // text.
        pwdImage.setImageResource(eyeOpenRes)
        pwdImage.visibility = View.VISIBLE
        pwdImage.setOnClickListener(PasswordVisibilityListener(pwdImage, 1000, this@RegisterFragment, pwdInput))

        registerButton = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_btn_register", "id"))
        registerButton.text = ResUtils.getResString(requireActivity(), "yyxx_tv_register")
        registerButton.setOnClickListener(
            RegisterClickListener(
                registerButton, 1000, this@RegisterFragment
            )
        )

        agreeCheck = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_iv_check", "id"))
        // Default comes from the init config: checked only when checkedUserAgreement is 1.
        var agreed = (EYuanGameSdk.initBean != null) && (EYuanGameSdk.initBean!!
            .checkedUserAgreement == 1)
        // A stored flag wins whenever the key exists, even when it is false. For example, with
        // checkedUserAgreement 1 but a stored false, the box starts unchecked.
        if (MMKVManager.getInstance().getEventKV().containsKey("isAgreement")) {
            agreed = MMKVManager.getInstance().getEventKV().decodeBool("isAgreement", false)
        }
        agreeCheck.isChecked = agreed
        agreeCheck.setOnClickListener(CheckClickListener(agreeCheck, 1000, this@RegisterFragment))

        agreementText = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_tv_agreement", "id"))
        agreementText.text = ResUtils.getResString(requireActivity(), "yyxx_tv_membership_terms")
        agreementText.setOnClickListener(AgreementClickListener(agreementText, 1000, this@RegisterFragment))

        val privacyCfg =
            EYuanGameSdk.initBean?.privacyCfg
        val agreementUrl = privacyCfg?.url ?: ""
        // The agreement row is shown only when it is not switched off and has a URL
        if (((privacyCfg == null) || (privacyCfg.switchStatus != 0)) && !TextUtils.isEmpty(agreementUrl)) {
            agreeCheck.visibility = View.VISIBLE
            agreementText.visibility = View.VISIBLE
        } else {
            agreeCheck.visibility = View.GONE
            agreementText.visibility = View.GONE
            // When the agreement row is hidden, the box is forced checked so the register check
            // cannot block the user; this value is not persisted here.
            agreeCheck.isChecked = true
        }
    }
    /**
     * Writes the box's current state. By the time the click listener calls this, a CheckBox has
     * already toggled itself, so the new state is what gets stored.
     */
    private fun persistAgreement() {
        val eventKV = MMKVManager.getInstance().getEventKV()
        eventKV.encode("isAgreement", agreeCheck.isChecked())
    }
    private class PasswordVisibilityListener(
        private val target: View, private val delayMs: Long,
        private val fragment: RegisterFragment, private val pwdField: EditText
    ) :
        View.OnClickListener {
        /**
         * Clicks are dropped for delayMs (1000 ms as wired in bindViews) so rapid taps cannot flip
         * the state twice.
         */
        override fun onClick(v: View?) {
            target.isClickable = false
            if (!fragment.passwordVisible) {
                fragment.passwordVisible = true
                fragment.pwdImage.setImageResource(fragment.eyeCloseRes)
                // The visible-password variation shows the text while keeping the password
                // keyboard behaviour.
                pwdField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                fragment.passwordVisible = false
                fragment.pwdImage.setImageResource(fragment.eyeOpenRes)
                pwdField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Puts the cursor back at the end of the text after the input type change.
            pwdField.setSelection(pwdField.length())
            // Re-enables only the tapped view; the fragment's state has already been updated.
            target.postDelayed(PasswordEnableRunnable(target), delayMs)
        }

        private class PasswordEnableRunnable(private val v: View) : Runnable {
            override fun run() {
                v.isClickable = true
            }
        }
    }

    private class CheckClickListener(
        private val target: View, private val delayMs: Long,
        private val fragment: RegisterFragment
    ) :
        View.OnClickListener {
        /**
         * Debounced like the other listeners; the only work done is persisting the new checked
         * state.
         */
        override fun onClick(v: View?) {
            target.isClickable = false
            fragment.persistAgreement()
            target.postDelayed(CheckEnableRunnable(target), delayMs)
        }

        private class CheckEnableRunnable(private val v: View) : Runnable {
            override fun run() {
                v.isClickable = true
            }
        }
    }

    private class AgreementClickListener(
        private val target: View, private val delayMs: Long,
        private val fragment: RegisterFragment
    ) :
        View.OnClickListener {
        /**
         * Opens the agreement dialog and blocks repeat taps on the link for delayMs, so a fast
         * double tap does not build two dialogs.
         */
        override fun onClick(v: View?) {
            target.isClickable = false
            fragment.showAgreementDialog()
            target.postDelayed(AgreementEnableRunnable(target), delayMs)
        }

        private class AgreementEnableRunnable(private val v: View) : Runnable {
            override fun run() {
                v.isClickable = true
            }
        }
    }

    private class RegisterClickListener(
        private val target: View, private val delayMs: Long,
        private val fragment: RegisterFragment
    ) :
        View.OnClickListener {
        /**
         * The button stays unclickable until the posted Runnable runs, whichever branch below is
         * taken.
         */
        override fun onClick(v: View?) {
            target.isClickable=false
            // The event is recorded on every tap, before any validation, with login_type 4.
            EYuanCommSdk.getInstance()
                .recordEvent(fragment.requireActivity(), "app_select_login",
                    JSONObject().put("login_type", 4))
            // The agreement must be checked first; the account and password are only read and
            // checked after that.
            if (!fragment.agreeCheck.isChecked) {
                ToastUtils.toastInfo(
                    fragment.requireActivity(),
                    ResUtils.getResString(fragment.requireActivity(), "yyxx_tv_check_agreement")
                )
            } else {
                // Leading and trailing spaces are trimmed before validation and are not sent to
                // userRegister.
                val acc = fragment.accountInput.getText().trim().toString()
                val pwd = fragment.pwdInput.getText().trim().toString()
                // The account format is checked before the password, so only one error toast shows
                // per tap.
                if (!acc.filterAccount()) {
                    ToastUtils.toastInfo(
                        fragment.requireActivity(),
                        ResUtils.getResString(
                            fragment.requireActivity(),
                            "yyxx_tips_account_format_error"
                        )
                    )
                } else if (!pwd.filterPwd()) {
                    ToastUtils.toastInfo(
                        fragment.requireActivity(),
                        ResUtils.getResString(
                            fragment.requireActivity(),
                            "yyxx_tips_pwd_format_error"
                        )
                    )
                } else {
                    // Only reached when the agreement, account and password checks all pass; the
                    // result is handled by the activity's userSignInImpl.
                    fragment.loginActivity
                        .userSignInImpl
                        .userRegister(fragment.requireActivity(), acc, pwd)
                }
            }
            // Re-enabled after delayMs whether or not registration was attempted.
            target.postDelayed(RegisterEnableRunnable(target), delayMs)
        }

        private class RegisterEnableRunnable(private val v: View) : Runnable {
            override fun run() {
                v.isClickable = true
            }
        }
    }

    private class DialogBackKeyListener(
        private val dialog: AgreementDialog, private val fragment: RegisterFragment
    ) :
        DialogInterface.OnKeyListener {
        override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent?): Boolean {
            // Only the back key is consumed: it closes the dialog and restores the login view. Any
            // other key returns false and is left to the dialog's default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                fragment.loginActivity.showLoginView()
                return true
            }
            return false
        }
    }

    private class DialogCloseClickListener(
        private val target: View, private val delayMs: Long,
        private val dialog: AgreementDialog, private val fragment: RegisterFragment
    ) :
        View.OnClickListener {
        /**
         * Does the same as the back-key path for the dialog's return icon, with the usual click
         * debounce on that icon.
         */
        override fun onClick(v: View?) {
            target.isClickable=false
            dialog.dismiss()
            fragment.loginActivity.showLoginView()
            target.postDelayed(EnableClickRunnable(target), delayMs)
        }

        private class EnableClickRunnable(private val v: View) : Runnable {
            override fun run() {
                v.isClickable = true
            }
        }
    }

}
