/*
 * Runs the account-and-password login screen shown inside MagicLoginActivity. onCreateView
 * inflates a layout looked up by name and passes it to bindViews. bindViews wires the views,
 * applies the SDK init settings (agreement, account deletion, customer service, which social
 * buttons appear) and then fills the form from saved sessions through loadAccountList. Login taps
 * must pass the agreement checkbox and the input filters before they reach the activity's
 * userSignInImpl. The delete-account, agreement and password-recovery dialogs each hide the login
 * view while open and restore it on return or back. Most clickable views are disabled for one
 * second after a tap.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic.fragment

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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cn.evmevex.eyuancomm.comm.EYuanCommSdk
import cn.evmevex.eyuancomm.comm.ext.filterAccount
import cn.evmevex.eyuancomm.comm.ext.filterPhone
import cn.evmevex.eyuancomm.comm.ext.filterPwd
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.entity.Session
import cn.evmevex.eyuancomm.core.impl.skin.magic.MagicLoginActivity
import cn.evmevex.eyuancomm.core.impl.skin.magic.adapter.AccountListAdapter
import cn.evmevex.eyuancomm.core.impl.skin.magic.dialog.AgreementDialog
import cn.evmevex.eyuancomm.core.impl.skin.magic.dialog.DeleteAccountDialog
import cn.evmevex.eyuancomm.core.impl.skin.magic.dialog.ForgetPasswordDialog
import cn.evmevex.eyuancomm.core.network.SdkRequest
import cn.evmevex.eyuancomm.core.utils.LoginSessionStore
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import org.json.JSONObject

/**
 * The host must be a MagicLoginActivity: onCreateView casts it, and the dialogs and login buttons
 * call its hideLoginView, showLoginView and userSignInImpl.
 */
class MagicLoginFragment : Fragment() {

    private lateinit var rootView: View
    private lateinit var layoutInflater: LayoutInflater
    private lateinit var loginActivity: MagicLoginActivity

    private lateinit var customerServiceImage: ImageView
    private lateinit var accountInput: EditText
    private lateinit var pwdInput: EditText
    private lateinit var accountArrowImage: ImageView
    private lateinit var pwdImage: ImageView
    private lateinit var tvForget: TextView
    private lateinit var tvCloseAccount: TextView
    private lateinit var btnLauncher: Button
    private lateinit var agreeCheck: CheckBox
    private lateinit var tvAgreement: TextView
    private lateinit var ivGoogle: ImageView
    private lateinit var ivFacebook: ImageView
    private lateinit var ivGuest: ImageView
    private lateinit var rlAccountList: RelativeLayout
    private lateinit var rvAccountList: RecyclerView

    /**
     * At most one dialog of each kind is kept; each show method dismisses and drops the previous
     * instance before building a new one.
     */
    private var recoveryDialog: ForgetPasswordDialog? = null
    private var agreementDialog: AgreementDialog? = null
    private var deleteAccountDialog: DeleteAccountDialog? = null
    /**
     * Tracks whether the password is shown in plain text; flipped only by the pwdImage click
     * handler.
     */
    private var pwdVisible = false

    /**
     * Holds only saved sessions whose loginType is 4. loadAccountList appends to it without
     * clearing, so every caller except the first must clear it beforehand.
     */
    private val accountList = mutableListOf<Session>()
    /**
     * Assigned only by setupAccountAdapter, which runs only when more than one account session
     * exists, so it stays uninitialised otherwise.
     */
    lateinit var adapter: AccountListAdapter

    /**
     * Drawable ids resolved by name in bindViews; they stay 0 until bindViews runs.
     */
    private var packUpRes = 0
    private var packDownRes = 0
    private var eyeOpenRes = 0
    private var eyeCloseRes = 0
    private var checkedRes = 0
    private var uncheckedRes = 0

    /**
     * Replaces any open delete-account dialog with a new one built from the init config's deletion
     * link, or an empty link when the config is absent.
     */
    private fun showDeleteAccountDialog() {
        deleteAccountDialog?.run {
            dismiss()
            deleteAccountDialog = null
        }

        deleteAccountDialog = DeleteAccountDialog(
            requireContext(),
            EYuanGameSdk.initBean?.userDeleteLink ?: "",
            EYuanGameSdk.isLandscape
        ).apply {
            // The login view is hidden before show(), and each dismissal path below calls
            // showLoginView so the two are never visible together.
            loginActivity.hideLoginView()

            ivReturn.setOnClickListener {
                // Disables the return image until 1000 ms after the tap, so a double tap cannot
                // dismiss twice or call showLoginView twice.
                ivReturn.isClickable = false
                dismiss()
                loginActivity.showLoginView()
                ivReturn.postDelayed({
                    ivReturn.isClickable = true
                }, 1000)
            }
            // The Android back key closes the dialog and restores the login view
            // the same way the return image does. Other keys are not consumed.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss()
                    loginActivity.showLoginView()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
            show()
        }
    }

    /**
     * Persists the checkbox under the "isAgreement" key; bindViews reads that key back and prefers
     * it over the server default.
     */
    private fun saveAgreementState() {
        val eventKV = MMKVManager.getInstance().eventKV
        eventKV.encode("isAgreement", agreeCheck.isChecked)
    }

    /**
     * Collapses the dropdown only when there are accounts and the panel is VISIBLE, and returns
     * true only in that case; otherwise nothing changes and it returns false.
     */
    private fun hideAccountList(): Boolean {
        if (accountList.size > 0) {
            if (rlAccountList.visibility == View.VISIBLE) {
                accountArrowImage.setImageResource(packDownRes)
                rlAccountList.visibility = View.GONE
                return true
            }
        }
        return false
    }

    /**
     * Builds a new adapter over accountList each time it runs, including on every reload after a
     * deletion.
     */
    private fun setupAccountAdapter() {
        adapter = AccountListAdapter(accountList)
        rvAccountList.adapter = adapter

        adapter.setListener(object : AccountListAdapter.ItemActionListener {

            override fun onItemAction(actionType: Int, position: Int) {
                // Action 1 selects an account: the dropdown closes and both inputs are filled from
                // the chosen session.
                if (actionType == 1) {
                    accountArrowImage.setImageResource(packUpRes)
                    hideAccountList()
                    accountInput.setText(adapter.getItem(position).userName)
                    pwdInput.setText(adapter.getItem(position).pwd)
                } else {
                    LoginSessionStore.instance.removeSession(adapter.getItem(position).userId)
                    // After the reload, a list of one account hides the arrow and panel, and a
                    // list of several rebuilds the adapter. The inputs keep their old text unless
                    // at least one account remains.
                    accountList.clear()
                    loadAccountList()
                }
            }
        })
    }

    /**
     * Same pattern as showDeleteAccountDialog, but loads the privacy config URL, or an empty
     * string when it is missing.
     */
    private fun showAgreementDialog() {
        agreementDialog?.run {
            dismiss()
            agreementDialog = null
        }
        agreementDialog = AgreementDialog(
            requireContext(),
            EYuanGameSdk.initBean?.privacyCfg?.url ?: "",
            EYuanGameSdk.isLandscape
        ).apply {
            loginActivity.hideLoginView()

            ivReturn.setOnClickListener {
                ivReturn.isClickable = false
                dismiss()
                loginActivity.showLoginView()
                ivReturn.postDelayed({
                    ivReturn.isClickable = true
                }, 1000)
            }
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss()
                    loginActivity.showLoginView()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
            show()
        }
    }

    /**
     * Opens the password recovery dialog. Its two confirm buttons route to resetByPhone and
     * resetByEmail, which read their fields from recoveryDialog.
     */
    private fun showRecoveryDialog() {
        recoveryDialog?.run {
            dismiss()
            recoveryDialog = null
        }

        recoveryDialog = ForgetPasswordDialog(
            requireContext(),
            landscape = EYuanGameSdk.isLandscape
        ).apply {

            // Hidden before the dialog shows, and restored by the return image, the back key, or a
            // successful reset request.
            loginActivity.hideLoginView()

            returnImage.setOnClickListener {
                returnImage.isClickable = false
                dismiss()
                loginActivity.showLoginView()
                returnImage.postDelayed({
                    returnImage.isClickable = true
                }, 1000)
            }
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss()
                    loginActivity.showLoginView()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }

            // Each confirm button is disabled for 1000 ms whether validation passes or fails,
            // which limits repeated reset requests.
            phoneConfirmButton.setOnClickListener {
                it.isClickable = false
                resetByPhone()
                it.postDelayed(
                    {
                        it.isClickable = true
                    },
                    1000
                )
            }

            emailConfirmButton.setOnClickListener {
                it.isClickable = false
                resetByEmail()
                it.postDelayed(
                    {
                        it.isClickable = true
                    },
                    1000
                )
            }
            show()
        }
    }

    /**
     * Resolves the layout by name through ResUtils, inflates it without attaching it to the
     * container, and binds all views before returning it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Throws ClassCastException if the fragment is attached to any other activity type.
        loginActivity = requireActivity() as MagicLoginActivity
        this.layoutInflater = inflater
        this.rootView = inflater.inflate(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_login_launcher_magic",
                "layout"
            ), container, false
        )
        bindViews(this.rootView)
        return rootView
    }

    /**
     * Any visibility other than GONE, including INVISIBLE, is treated as open and collapses the
     * list; the arrow image tracks the state.
     */
    private fun toggleAccountList() {
        if (rlAccountList.visibility == View.GONE) {
            accountArrowImage.setImageResource(packUpRes)
            rlAccountList.visibility = View.VISIBLE
        } else {
            accountArrowImage.setImageResource(packDownRes)
            rlAccountList.visibility = View.GONE
        }
    }

    /**
     * All views and drawables are looked up by name through ResUtils. Binding order matters:
     * accountArrowImage, rvAccountList and rlAccountList must be assigned before loadAccountList runs
     * at the end.
     */
    private fun bindViews(rootView: View) {
        accountArrowImage = rootView.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_iv_account_right",
                "id"
            )
        )
        pwdImage = rootView.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_iv_pwd_right",
                "id"
            )
        )
        // The eye drawables use context, while the others use requireActivity(); both point to the
        // same host once attached.
        packUpRes = ResUtils.getResId(requireActivity(), "yyxx_pack_up_img", "drawable")
        packDownRes = ResUtils.getResId(requireActivity(), "yyxx_pack_down_img", "drawable")
        eyeOpenRes = ResUtils.getResId(context, "yyxx_eye_open_magic", "drawable")
        eyeCloseRes = ResUtils.getResId(context, "yyxx_eye_close_magic", "drawable")
        checkedRes = ResUtils.getResId(requireActivity(), "yyxx_checked_img_magic", "drawable")
        uncheckedRes = ResUtils.getResId(requireActivity(), "yyxx_check_img_magic", "drawable")
        rvAccountList = rootView.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_rv_account_list",
                "id"
            )
        )
        customerServiceImage = rootView.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_iv_gm",
                "id"
            )
        )
        // The customer service entry depends on the service line from the float config, which may
        // be null when any part of the init config is missing.
        val serviceLine = EYuanGameSdk.initBean?.floatCfg?.gmCfg?.serviceLine
        val hasCustomerEntry = EYuanGameSdk.getInstance().hasCustomerServiceEntry(requireActivity(),serviceLine)
        if (hasCustomerEntry) {
            customerServiceImage.setOnClickListener {
                customerServiceImage.isClickable = false
                EYuanGameSdk.getInstance().openCustomerService(requireActivity(),"login")
                customerServiceImage.postDelayed(
                    {
                        customerServiceImage.isClickable = true
                    },
                    1000
                )
            }
        }
        // The click listener is attached only when an entry exists; otherwise the image is hidden.
        customerServiceImage.visibility = if (!hasCustomerEntry) View.GONE else View.VISIBLE
        accountInput = rootView.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_eet_account",
                "id"
            )
        )
        accountInput.setHint(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_hint_account",
                "string"
            )
        )
        accountArrowImage.setOnClickListener {
            accountArrowImage.isClickable = false
            toggleAccountList()
            accountArrowImage.postDelayed(
                {
                    accountArrowImage.isClickable = true
                },
                1000
            )
        }
        pwdInput = rootView.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_eet_pwd",
                "id"
            )
        )
        pwdInput.setHint(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_hint_pwd",
                "string"
            )
        )
        // The password starts masked, with the eye-open icon; the toggle below swaps both
        // together.
        pwdInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        pwdImage.setImageResource(eyeOpenRes)
        pwdImage.visibility = View.VISIBLE
        pwdImage.setOnClickListener {
            pwdImage.isClickable = false
            // Switching inputType can move the cursor, so the selection is reset to the end of the
            // text after each switch.
            if (!pwdVisible) {
                pwdVisible = true
                pwdImage.setImageResource(eyeCloseRes)
                pwdInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                pwdVisible = false
                pwdImage.setImageResource(eyeOpenRes)
                pwdInput.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            pwdInput.setSelection(pwdInput.text.length)
            pwdImage.postDelayed(
                {
                    pwdImage.isClickable = true
                },
                1000
            )
        }
        // The close-account link is bound and shown only when the init config's userDelete equals
        // 1. Otherwise tvCloseAccount stays unassigned and nothing else reads it.
        if (EYuanGameSdk.initBean?.userDelete == 1) {
            tvCloseAccount = rootView.findViewById(
                ResUtils.getResId(
                    requireActivity(),
                    "yyxx_tv_close_account",
                    "id"
                )
            )
            tvCloseAccount.text = ResUtils.getResString(
                requireActivity(),
                "yyxx_tv_delet_account"
            )
            tvCloseAccount.setOnClickListener {
                it.isClickable = false
                showDeleteAccountDialog()
                it.postDelayed(
                    {
                        it.isClickable = true
                    },
                    1000
                )
            }
            tvCloseAccount.visibility = View.VISIBLE
        }
        tvForget = rootView.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_tv_forget",
                "id"
            )
        )
        tvForget.text = ResUtils.getResString(
            requireActivity(),
            "yyxx_tv_forget"
        )
        tvForget.setOnClickListener {
            it.isClickable = false
            showRecoveryDialog()
            it.postDelayed(
                {
                    it.isClickable = true
                },
                1000
            )
        }
        btnLauncher = rootView.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_btn_launcher",
                "id"
            )
        )
        // The listener reads agreeCheck only when tapped, so agreeCheck being assigned further
        // down is fine.
        btnLauncher.setOnClickListener {
            btnLauncher.isClickable = false
            // The event is recorded on every tap, before any validation, so rejected attempts are
            // counted too.
            EYuanCommSdk.getInstance().recordEvent(requireActivity(), "app_select_login", JSONObject().apply {
                put("login_type", 4)
            })
            // Checks run in order: agreement, then account format, then password format. The first
            // failure shows a toast and stops, and only full success calls userLogin.
            if (!agreeCheck.isChecked) {
                ToastUtils.toastInfo(
                    requireActivity(),
                    ResUtils.getResString(
                        requireActivity(),
                        "yyxx_tv_check_agreement"
                    )
                )
            } else {
                // Both values are trimmed, so leading or trailing spaces never reach the filters
                // or the login call.
                val account = accountInput.text.toString().trim()
                val passwd = pwdInput.text.toString().trim()
                if (!account.filterAccount()) {
                    ToastUtils.toastInfo(
                        requireActivity(),
                        ResUtils.getResString(
                            requireActivity(),
                            "yyxx_tips_account_format_error"
                        )
                    )
                } else if (!passwd.filterPwd()) {
                    ToastUtils.toastInfo(
                        requireActivity(),
                        ResUtils.getResString(
                            requireActivity(),
                            "yyxx_tips_pwd_format_error"
                        )
                    )
                } else {
                    loginActivity.userSignInImpl.userLogin(requireActivity(), account, passwd)
                }
            }
            // Re-enabled 1000 ms after the tap on every path, so a rejected attempt can be retried
            // after the delay.
            btnLauncher.postDelayed(
                {
                    btnLauncher.isClickable = true
                },
                1000
            )
        }
        agreeCheck = rootView.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_iv_check",
                "id"
            )
        )
        // Only user taps persist the state; the programmatic isChecked assignments below are not
        // saved.
        agreeCheck.setOnClickListener {
            agreeCheck.isClickable = false
            saveAgreementState()
            agreeCheck.postDelayed(
                {
                    agreeCheck.isClickable = true
                },
                1000
            )
        }
        // The default comes from checkedUserAgreement == 1 (a null config counts as false). A
        // stored choice overrides it: with a default of 1 and a stored false, the box starts
        // unchecked.
        var isChecked = EYuanGameSdk.initBean?.checkedUserAgreement == 1
        if (MMKVManager.getInstance().eventKV.containsKey("isAgreement")) {
            isChecked = MMKVManager.getInstance().eventKV.decodeBool("isAgreement", false)
        }
        agreeCheck.isChecked = isChecked
        tvAgreement = rootView.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_tv_agreement",
                "id"
            )
        )
        tvAgreement.text = ResUtils.getResString(
            requireActivity(),
            "yyxx_tv_agreement"
        )
        // A null switchStatus counts as not 0, so the agreement shows whenever the URL is
        // non-empty, unless switchStatus is exactly 0.
        val hasUserAgreement = EYuanGameSdk.initBean?.privacyCfg?.switchStatus != 0 &&
                !TextUtils.isEmpty(EYuanGameSdk.initBean?.privacyCfg?.url)
        if (hasUserAgreement) {
            agreeCheck.visibility = View.VISIBLE
            tvAgreement.visibility = View.VISIBLE
        } else {
            agreeCheck.visibility = View.GONE
            tvAgreement.visibility = View.GONE
            // When the agreement is hidden, the box is forced checked so the login buttons that
            // check it are not blocked by a control the user cannot see.
            agreeCheck.isChecked = true
        }
        tvAgreement.setOnClickListener {
            it.isClickable = false
            showAgreementDialog()
            it.postDelayed(
                {
                    it.isClickable = true
                },
                1000
            )
        }
        ivGoogle = rootView.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_iv_google",
                "id"
            )
        )
        // The Google, Facebook and guest buttons share one gate: they toast the agreement hint
        // while unchecked, otherwise start their sign-in, and are re-enabled after 1000 ms.
        ivGoogle.setOnClickListener {
            it.isClickable = false
            if (!agreeCheck.isChecked) {
                ToastUtils.toastInfo(
                    requireActivity(),
                    ResUtils.getResString(
                        requireActivity(),
                        "yyxx_tv_check_agreement"
                    )
                )
            } else {
                loginActivity.userSignInImpl.startGoogleSignIn(requireActivity())
            }
            it.postDelayed(
                {
                    it.isClickable = true
                },
                1000
            )
        }
        ivFacebook = rootView.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_iv_facebook",
                "id"
            )
        )
        ivFacebook.setOnClickListener {
            it.isClickable = false
            if (!agreeCheck.isChecked) {
                ToastUtils.toastInfo(
                    requireActivity(),
                    ResUtils.getResString(
                        requireActivity(),
                        "yyxx_tv_check_agreement"
                    )
                )
            } else {
                loginActivity.userSignInImpl.loginWithFacebook(requireActivity())
            }
            it.postDelayed(
                {
                    it.isClickable = true
                },
                1000
            )
        }
        ivGuest = rootView.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_iv_guest",
                "id"
            )
        )
        ivGuest.setOnClickListener {
            it.isClickable = false
            if (!agreeCheck.isChecked) {
                ToastUtils.toastInfo(
                    requireActivity(),
                    ResUtils.getResString(
                        requireActivity(),
                        "yyxx_tv_check_agreement"
                    )
                )
            } else {
                loginActivity.userSignInImpl.loginAsGuest(requireActivity())
            }
            it.postDelayed(
                {
                    it.isClickable = true
                },
                1000
            )
        }
        rlAccountList = rootView.findViewById(
            ResUtils.getResId(
                requireActivity(),
                "yyxx_rl_account_list",
                "id"
            )
        )
        // Starts collapsed. The dropdown is opened only through accountArrowImage.
        rlAccountList.visibility = View.GONE
        loadAccountList()

        // login types: 0 guest, 1 facebook, 3 google
        EYuanGameSdk.initBean?.loginTypeList?.forEach {
            // Each entry is parsed as an integer, so a non-numeric entry throws
            // NumberFormatException. Values other than 0, 1 and 3 are ignored, and unlisted
            // buttons keep the visibility set by the layout.
            when (Integer.parseInt(it)) {
                1 -> {
                    ivFacebook.visibility = View.VISIBLE
                }
                3 -> {
                    ivGoogle.visibility = View.VISIBLE
                }
                0 -> {
                    ivGuest.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Rebuilds accountList from the store's recent sessions and updates the form and dropdown to
     * match. It needs accountInput, pwdInput, accountArrowImage and rlAccountList to be bound
     * already.
     */
    private fun loadAccountList() {
        val sessionList = LoginSessionStore.instance.getRecentSessions()
        // With no sessions at all, only the arrow is hidden; the list, inputs and panel are left
        // as they were.
        if (sessionList.size == 0) {
            accountArrowImage.visibility = View.GONE
        } else {
            for (session in sessionList) {
                //account login
                if (session.loginType == 4) {
                    accountList.add(session)
                }
            }
            // The first matching session prefills both inputs. For example, with sessions of types
            // 0, 4, 4, the first type-4 session fills the form and the arrow appears, because two
            // accounts remain.
            if (accountList.size > 0) {
                val first = accountList.get(0)
                accountInput.setText(first.userName)
                pwdInput.setText(first.pwd)
            }
            // A dropdown is only worth showing for two or more accounts; with exactly one, the
            // form is already filled and the arrow and panel are hidden.
            if (accountList.size > 1) {
                setupAccountAdapter()
                accountArrowImage.visibility = View.VISIBLE
            } else {
                accountArrowImage.visibility = View.GONE
                rlAccountList.visibility = View.GONE
            }
            //若是当前列表为空，则隐藏下拉按钮
            if (accountList.size == 0){
                accountArrowImage.visibility = View.GONE
                rlAccountList.visibility = View.GONE
            }
        }
    }

    /**
     * Does nothing when no recovery dialog exists. A return inside the inline run block exits the
     * whole method.
     */
    private fun resetByEmail() {
        val dialog = recoveryDialog
        dialog?.run {
            val account = emailAccountInput.text.trim().toString()
            val email = emailInput.text.trim().toString()
            if (!account.filterAccount()) {
                ToastUtils.toastInfo(requireActivity(), ResUtils.getResString(requireActivity(), "yyxx_tips_account_format_error"))
                return
            }
            // The email is checked only for emptiness; the account must also pass filterAccount.
            if (TextUtils.isEmpty(email)) {
                ToastUtils.toastInfo(
                    requireActivity(),
                    ResUtils.getResString(
                        requireActivity(),
                        "yyxx_tips_email_format_error"
                    )
                )
                return
            }
            val jsonParams = JSONObject()
            jsonParams.put("uname", account)
            jsonParams.put("email", email)
            // A code of 1 shows the message, closes the dialog and restores the login view. Any
            // other code shows only the message and leaves the dialog open for correction.
            SdkRequest.instance.forgotPwdByEmail(requireActivity(), jsonParams) { resultInfo ->
                if (resultInfo.code == 1) {
                    ToastUtils.toastInfo(requireActivity(), resultInfo.msg)
                    dialog.dismiss()
                    this@MagicLoginFragment.loginActivity.showLoginView()
                } else {
                    ToastUtils.toastInfo(requireActivity(), resultInfo.msg)
                }
            }
        }
    }

    /**
     * Mirrors resetByEmail, but reads the phone tab fields and the dialog's areaCode property, and
     * checks three fields in order.
     */
    private fun resetByPhone() {
        val dialog = recoveryDialog
        dialog?.run {
            val account = phoneAccountInput.text.trim().toString()
            val areaCode = areaCode
            val phone = phoneInput.text.trim().toString()
            if (!account.filterAccount()) {
                ToastUtils.toastInfo(requireActivity(),ResUtils.getResString(requireActivity(),"yyxx_tips_account_format_error"))
                return
            }
            // An area code equal to the yyxx_tv_area_code resource string is rejected the same way
            // as an empty one.
            if (TextUtils.isEmpty(areaCode) || areaCode == ResUtils.getResString(requireActivity(), "yyxx_tv_area_code")) {
                ToastUtils.toastInfo(
                    requireActivity(),
                    ResUtils.getResString(
                        requireActivity(),
                        "yyxx_tips_area_code_format_error"
                    )
                )
                return
            }
            // The phone number must pass filterPhone after trimming.
            if (!phone.filterPhone()) {
                ToastUtils.toastInfo(
                    requireActivity(),
                    ResUtils.getResString(
                        requireActivity(),
                        "yyxx_tips_phone_format_error"
                    )
                )
                return
            }
            val jsonParams = JSONObject()
            jsonParams.put("uname", account)
            jsonParams.put("area_code", areaCode)
            jsonParams.put("phone_number", phone)
            // Sends uname, area_code and phone_number. The result is handled as for email: only
            // code 1 closes the dialog and restores the login view.
            SdkRequest.instance.forgotPwdByPhone(requireActivity(), jsonParams) { resultInfo ->
                if (resultInfo.code == 1) {
                    ToastUtils.toastInfo(requireActivity(), resultInfo.msg)
                    dialog.dismiss()
                    this@MagicLoginFragment.loginActivity.showLoginView()
                } else {
                    ToastUtils.toastInfo(requireActivity(), resultInfo.msg)
                }
            }
        }
    }
}
