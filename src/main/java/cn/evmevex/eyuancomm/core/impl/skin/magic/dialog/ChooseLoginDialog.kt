/*
 * Presents the login choices (Google, Facebook, account and guest) together with a user agreement
 * checkbox, with all texts taken from string resources found by name. The checkbox starts from a
 * persisted value when one exists and otherwise from the SDK init settings. Every later toggle is
 * written back, so the choice carries across openings. The login type list in the SDK init data
 * decides which of the Google, Facebook and guest entries become visible. The entry views and
 * labels are public properties for other code to use.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.support.ResUtils

/**
 * @Description 登录 Dialog
 */
class ChooseLoginDialog(context: Context) : Dialog(
    context
) {
    /**
     * The four type views are the selectable entries. Their setters are private, so only this
     * class assigns them.
     */
    lateinit var typeGoogle: View
        private set
    lateinit var typeFacebook: View
        private set
    lateinit var typeAccount: View
        private set
    lateinit var typeGuest: View
        private set
    lateinit var cbAgreement: CheckBox
    lateinit var tvAccount: TextView
    lateinit var tvGuest: TextView
    lateinit var tvGoogle: TextView
    lateinit var tvfb: TextView
    lateinit var tvAgreement: TextView

    init {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initView(context)
    }

    private fun initView(context: Context) {
        val rootView = LayoutInflater.from(context).inflate(
            ResUtils.getResId(
                context,
                "yyxx_choose_login_dialog_magic",
                "layout"
            ), null
        )
        setContentView(rootView)
        typeGoogle = rootView.findViewById(ResUtils.getResId(context, "yyxx_rl_google_list", "id"))
        typeFacebook = rootView.findViewById(ResUtils.getResId(context, "yyxx_rl_fb_list", "id"))
        typeAccount = rootView.findViewById(ResUtils.getResId(context, "yyxx_rl_account_list", "id"))
        // typeGuest and tvGuest both resolve the id yyxx_tv_guest, so they are one view reached
        // through two properties. The guest text and the guest visibility both act on that same
        // view.
        typeGuest = rootView.findViewById(ResUtils.getResId(context, "yyxx_tv_guest", "id"))
        cbAgreement =
            rootView.findViewById(ResUtils.getResId(context, "yyxx_cb_user_agreement", "id"))

        tvAccount =
            rootView.findViewById(ResUtils.getResId(context, "yyxx_tv_account_login", "id"))
        tvGuest = rootView.findViewById(ResUtils.getResId(context, "yyxx_tv_guest", "id"))
        tvGoogle = rootView.findViewById(ResUtils.getResId(context, "yyxx_iv_google_login", "id"))
        tvfb = rootView.findViewById(ResUtils.getResId(context, "yyxx_tv_fb_login", "id"))

        tvGuest.text = ResUtils.getResString(context, "yyxx_tv_login_guest_login")
        tvAccount.text = ResUtils.getResString(context, "yyxx_login_type_account")
        tvGoogle.text = ResUtils.getResString(context, "yyxx_sign_in_with_google")
        tvfb.text = ResUtils.getResString(context, "yyxx_sign_in_with_facebook")

        tvAgreement =
            rootView.findViewById(ResUtils.getResId(context, "yyxx_tv_user_agreement", "id"))
        tvAgreement.text = ResUtils.getResString(context, "yyxx_read_user_agreement_privacy_policy")

        // The default is checked only when checkedUserAgreement equals 1. A null initBean gives
        // false.
        var isAgreement = EYuanGameSdk.initBean?.checkedUserAgreement == 1
        // Once any toggle has stored a value, that value overrides the init default. For example,
        // if the init value is 1 and the stored value is false, the box opens unchecked.
        if (MMKVManager.getInstance().eventKV.containsKey("isAgreement")) {
            isAgreement = MMKVManager.getInstance().eventKV.decodeBool("isAgreement", false)
        }

        cbAgreement.setChecked(isAgreement)
        // The listener is registered after the initial setChecked, so opening the dialog writes
        // nothing. Only later changes are stored, under the key isAgreement.
        cbAgreement.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            MMKVManager.getInstance().eventKV.encode(
                "isAgreement",
                isChecked
            )
        }

        // Entries are only ever made visible here and never hidden, so types missing from the list
        // keep the visibility the layout gives them. The account entry is not touched. A null
        // initBean or null list skips the loop.
        EYuanGameSdk.initBean?.loginTypeList?.let {
            for (type in it) {
                // Each entry is converted with toInt. A value of 0 shows guest, 1 shows Facebook,
                // 3 shows Google, and any other value, such as 2, is ignored. Repeated values just
                // set VISIBLE again.
                when (type.toInt()) {
                    0 -> typeGuest.setVisibility(View.VISIBLE)
                    1 -> typeFacebook.setVisibility(View.VISIBLE)
                    3 -> typeGoogle.setVisibility(View.VISIBLE)
                    else -> {}
                }
            }
        }
    }

    companion object
}
