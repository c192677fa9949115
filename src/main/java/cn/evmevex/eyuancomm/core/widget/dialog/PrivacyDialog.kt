/*
 * Shows a modal consent dialog for terms of service, privacy policy and push options, and records
 * agreement as the device-level flag "has_agreed_native_privacy". All views and strings are
 * resolved by resource name at runtime through ResUtils. The start button is usable only while
 * both the terms and privacy boxes are ticked, while "agree all" ticks every box and closes at
 * once. The terms and privacy links open a single WebViewDialog on top, and the close icon
 * replaces this dialog with a fresh instance rather than closing it, passing on the dismiss
 * listener stored by setOnDismissListener.
 */
package cn.evmevex.eyuancomm.core.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.impl.skin.default_.dialog.WebViewDialog
import cn.evmevex.support.ResUtils

class PrivacyDialog(private val activity: Activity) : Dialog(activity) {
    /**
     * Copy of the listener given to setOnDismissListener, kept so recreate can hand it to the
     * replacement dialog.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * At most one web page dialog is open at a time; showWebDialog and recreate dismiss and clear
     * it.
     */
    private var webDialog: WebViewDialog? = null

    init {
        // Neither outside touches nor the back key close the dialog, so it ends only through the
        // start or agree-all buttons or by being replaced.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestWindowFeature must run before the setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view = LayoutInflater.from(context).inflate(
            ResUtils.getResId(context, "yyxx_dialog_native_privacy", "layout"),
            null,
        )
        setContentView(view)

        val ivClose = view.findViewById<ImageView>(ResUtils.getResId(context, "yyxx_iv_close", "id"))
        val tvTitle = view.findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_title", "id"))
        val cbTerm = view.findViewById<CheckBox>(ResUtils.getResId(context, "yyxx_cb_term", "id"))
        val tvViewTerm = view.findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_view_term", "id"))
        val tvTermOfService =
            view.findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_term_of_service", "id"))
        val cbPrivacy = view.findViewById<CheckBox>(ResUtils.getResId(context, "yyxx_cb_privacy", "id"))
        val tvViewPrivacy =
            view.findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_view_privacy", "id"))
        val tvPrivacyPolicy =
            view.findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_privacy_policy", "id"))
        val cbPush = view.findViewById<CheckBox>(ResUtils.getResId(context, "yyxx_cb_push", "id"))
        val tvPush = view.findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_push", "id"))
        val cbPushNight = view.findViewById<CheckBox>(ResUtils.getResId(context, "yyxx_cb_push_night", "id"))
        val tvPushNight =
            view.findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_push_night", "id"))
        val btnStart = view.findViewById<Button>(ResUtils.getResId(context, "yyxx_btn_start", "id"))
        val btnAgreeAll =
            view.findViewById<Button>(ResUtils.getResId(context, "yyxx_btn_agree_all", "id"))
        tvTitle.text = ResUtils.getResString(context, "yyxx_native_privacy_title")
        tvViewTerm.text = ResUtils.getResString(context, "yyxx_native_privacy_view")
        tvTermOfService.text = ResUtils.getResString(context, "yyxx_native_privacy_term_of_service")
        tvViewPrivacy.text = ResUtils.getResString(context, "yyxx_native_privacy_view")
        tvPrivacyPolicy.text = ResUtils.getResString(context, "yyxx_native_privacy_policy")
        tvPush.text = ResUtils.getResString(context, "yyxx_native_privacy_push")
        tvPushNight.text = ResUtils.getResString(context, "yyxx_native_privacy_push_night")
        btnStart.text = ResUtils.getResString(context, "yyxx_native_privacy_start")
        btnAgreeAll.text = ResUtils.getResString(context, "yyxx_native_privacy_agree_all")

        // Tapping close does not dismiss the dialog; it rebuilds it, which clears every checkbox.
        // Each click handler here disables its view for 1000 ms to ignore repeated taps.
        ivClose.setOnClickListener { v ->
            v.isClickable = false
            recreate()
            v.postDelayed({ v.isClickable = true }, 1000)
        }

        tvViewTerm.setOnClickListener { v ->
            v.isClickable = false
            // Falls back to an empty URL when the SDK's init data or its terms link is absent.
            val url = EYuanGameSdk.initBean?.userServiceLine ?: ""
            showWebDialog(url)
            v.postDelayed({ v.isClickable = true }, 1000)
        }
        // A privacy switch status of 0 hides the privacy link and its divider; any other value,
        // including missing config, keeps the link active.
        if (EYuanGameSdk.initBean?.privacyCfg?.switchStatus == 0) {
            tvViewPrivacy.visibility = View.GONE
            val vViewPrivacyLine =
                view.findViewById<View>(ResUtils.getResId(context, "yyxx_v_view_privacy_line", "id"))
            vViewPrivacyLine?.visibility = View.GONE
        } else {
            tvViewPrivacy.setOnClickListener { v ->
                v.isClickable = false
                val url: String = EYuanGameSdk.initBean?.privacyCfg?.url ?: ""
                showWebDialog(url)
                v.postDelayed({ v.isClickable = true }, 1000)
            }
        }

        // Both boxes share one handler, so the start button follows the pair whichever box
        // changed.
        cbTerm.setOnCheckedChangeListener { buttonView, isChecked ->
            updateStartButton(
                btnStart,
                cbTerm,
                cbPrivacy,
                buttonView,
                isChecked,
            )
        }
        cbPrivacy.setOnCheckedChangeListener { buttonView, isChecked ->
            updateStartButton(
                btnStart,
                cbTerm,
                cbPrivacy,
                buttonView,
                isChecked,
            )
        }

        btnStart.setOnClickListener { v ->
            v.isClickable = false
            // Checked again here, so a tap while either box is clear does nothing beyond the click
            // debounce.
            if (cbTerm.isChecked && cbPrivacy.isChecked) {
                MMKVManager.getInstance().deviceKV.encode("has_agreed_native_privacy", true)
                dismiss()
            }
            v.postDelayed({ v.isClickable = true }, 1000)
        }

        btnAgreeAll.setOnClickListener { v ->
            v.isClickable = false
            // Setting these fires the checkbox listeners, so the start button is enabled as well
            // before the dialog closes.
            cbTerm.isChecked = true
            cbPrivacy.isChecked = true
            cbPush.isChecked = true
            cbPushNight.isChecked = true
            MMKVManager.getInstance().deviceKV.encode("has_agreed_native_privacy", true)
            dismiss()
            v.postDelayed({ v.isClickable = true }, 1000)
        }
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        this.dismissListener = listener
        super.setOnDismissListener(listener)
    }

    private fun updateStartButton(
        btnStart: Button,
        cbTerm: CheckBox,
        cbPrivacy: CheckBox,
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        // Enabled only when both terms and privacy are ticked; the push boxes play no part.
        btnStart.isEnabled = (cbTerm.isChecked && cbPrivacy.isChecked)
    }

    // Closes this dialog and shows a fresh copy carrying over the dismiss listener
    private fun recreate() {
        var dismissListener = this.dismissListener
        webDialog?.apply {
            dismiss()
            webDialog = null
        }
        // Clearing the listener first keeps the caller's dismiss callback from firing for this
        // swap; only the new dialog will report its dismissal.
        super.setOnDismissListener(null)
        dismiss()

        val dialog = PrivacyDialog(activity)
        dialog.setOnDismissListener(dismissListener)
        dialog.show()
    }

    private fun showWebDialog(url: String) {
        webDialog?.apply {
            dismiss()
            webDialog = null
        }

        // The return icon and the back key both close only the web dialog, leaving this dialog
        // open beneath it.
        webDialog = WebViewDialog(activity, url, EYuanGameSdk.isLandscape).apply {
            ivReturn.setOnClickListener { v ->
                v.isClickable = false
                dismiss()
                v.postDelayed({ v.isClickable = true }, 1000)
            }

            setOnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss()
                    true
                } else {
                    false
                }
            }
            show()
        }
    }
}
