/*
 * Shows a dialog for changing the current user's password: it checks the old and new passwords
 * locally, then sends both to the server. At construction the dialog loads a layout found by
 * resource name, binds its views and attaches four listener classes: return, two eye toggles and
 * confirm. Each listener disables its view, does its work, then posts a runnable that re-enables
 * the view after SAFE_CLICK_INTERVAL, so repeat taps within that window are ignored. The eye
 * listeners read and write the dialog's visibility flags, eye views and drawable ids directly.
 * Confirm runs submitPwdChange, which closes the dialog only when the server returns code 1.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic.center

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.ext.filterPwd
import cn.evmevex.eyuancomm.core.network.SdkRequest
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import org.json.JSONObject

class ModifyPwdMagicDialog(context: Context) : Dialog(context) {
    private lateinit var returnButton: ImageView
    private lateinit var titleText: TextView
    private lateinit var accountInput: EditText
    private lateinit var oldPwdInput: EditText
    private lateinit var newPwdInput: EditText
    private lateinit var confirmButton: Button
    private lateinit var oldPwdEye: ImageView
    private lateinit var newPwdEye: ImageView
    /**
     * Starts false to match the masked input type set in bindViews. Only the matching eye listener
     * flips it.
     */
    private var oldPwdVisible: Boolean = false
    private var newPwdVisible: Boolean = false
    /**
     * Stays 0 until bindViews resolves the drawables. The open-eye image is shown while the field
     * is masked and the closed-eye image while it is visible.
     */
    private var openEyeResId: Int = 0
    private var closeEyeResId: Int = 0

    class ReturnClickListener(
        private val returnButton: View,
        private val safeClickInterval: Long,
        private val dialog: ModifyPwdMagicDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // Blocking clicks before dismissing means a second tap inside the interval does
            // nothing. The posted runnable turns clicking back on after 1000 ms.
            returnButton.isClickable = false
            dialog.dismiss()
            returnButton.postDelayed(ReturnEnableRunnable(returnButton), safeClickInterval)
        }

        class ReturnEnableRunnable(private val returnButton: View) : Runnable {
            override fun run() {
                returnButton.isClickable = true
            }
        }
    }

    class OldPwdEyeClickListener(
        private val eye: View,
        private val safeClickInterval: Long,
        private val dialog: ModifyPwdMagicDialog,
        private val oldPwdInput: EditText
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            eye.isClickable = false
            // Toggles between showing and masking the old password
            if (!dialog.oldPwdVisible) {
                dialog.oldPwdVisible = true
                dialog.oldPwdEye.setImageResource(dialog.closeEyeResId)
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD only takes effect when combined with a
                // class, so it is ORed with TYPE_CLASS_TEXT.
                oldPwdInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                dialog.oldPwdVisible = false
                dialog.oldPwdEye.setImageResource(dialog.openEyeResId)
                oldPwdInput.inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Moves the cursor after the last character, so after toggling, typing continues at
            // the end of the text.
            oldPwdInput.setSelection(oldPwdInput.length())
            eye.postDelayed(OldPwdEyeEnableRunnable(eye), safeClickInterval)
        }

        class OldPwdEyeEnableRunnable(private val eye: View) : Runnable {
            override fun run() {
                eye.isClickable = true
            }
        }
    }

    class NewPwdEyeClickListener(
        private val eye: View,
        private val safeClickInterval: Long,
        private val dialog: ModifyPwdMagicDialog,
        private val newPwdInput: EditText
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            eye.isClickable = false
            // Toggles between showing and masking the new password
            if (!dialog.newPwdVisible) {
                // Same toggle as the old-password listener, but it uses newPwdVisible and
                // newPwdEye. The two fields switch independently.
                dialog.newPwdVisible = true
                dialog.newPwdEye.setImageResource(dialog.closeEyeResId)
                newPwdInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                dialog.newPwdVisible = false
                dialog.newPwdEye.setImageResource(dialog.openEyeResId)
                newPwdInput.inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            newPwdInput.setSelection(newPwdInput.length())
            eye.postDelayed(NewPwdEyeEnableRunnable(eye), safeClickInterval)
        }

        class NewPwdEyeEnableRunnable(private val eye: View) : Runnable {
            override fun run() {
                eye.isClickable = true
            }
        }
    }

    class ConfirmClickListener(
        private val confirmButton: View,
        private val safeClickInterval: Long,
        private val dialog: ModifyPwdMagicDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // Clicking comes back on a timer, not when the request finishes. A tap more than 1000
            // ms later can start another request while the first is still pending.
            confirmButton.isClickable = false
            dialog.submitPwdChange()
            confirmButton.postDelayed(ConfirmEnableRunnable(confirmButton), safeClickInterval)
        }

        class ConfirmEnableRunnable(private val confirmButton: View) : Runnable {
            override fun run() {
                confirmButton.isClickable = true
            }
        }
    }

    init {
        // A tap outside the content cancels the dialog, the same as the return button.
        setCanceledOnTouchOutside(true)
        // The colour is fully transparent, so only the layout's own background shows instead of
        // the default window frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android requires window features to be requested before content is set. bindViews calls
        // setContentView, so this call must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        bindViews(context)
    }

    private fun bindViews(context: Context) {
        // Layouts, views, drawables and strings are all looked up by name and type string rather
        // than by generated resource constants.
        val layoutResId = ResUtils.getResId(context, "yyxx_member_modify_pwd_magic", "layout")
        setContentView(layoutResId)

        // Both ids are resolved before any eye listener is attached, so a toggle never sets image
        // resource 0.
        openEyeResId = ResUtils.getResId(context, "yyxx_eye_open_magic", "drawable")
        closeEyeResId = ResUtils.getResId(context, "yyxx_eye_close_magic", "drawable")

        returnButton = findViewById(ResUtils.getResId(context, "yyxx_iv_return", "id"))
        returnButton.setOnClickListener(
            ReturnClickListener(returnButton, SAFE_CLICK_INTERVAL, this)
        )

        oldPwdEye = findViewById(ResUtils.getResId(context, "yyxx_iv_old_pwd_right", "id"))
        newPwdEye = findViewById(ResUtils.getResId(context, "yyxx_iv_new_pwd_right", "id"))

        titleText = findViewById(ResUtils.getResId(context, "yyxx_tv_title", "id"))
        titleText.setText(ResUtils.getResString(context, "yyxx_tv_modify_pwd"))

        accountInput = findViewById(ResUtils.getResId(context, "yyxx_et_account", "id"))
        // setHint receives a string resource id here, not text.
        accountInput.setHint(ResUtils.getResId(context, "yyxx_please_input_account", "string"))

        oldPwdInput = findViewById(ResUtils.getResId(context, "yyxx_eet_old_pwd", "id"))
        oldPwdInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        oldPwdInput.setHint(ResUtils.getResId(context, "yyxx_hint_modify_pwd_old", "string"))
        // Both fields start masked, so each eye starts on the open image, matching the false
        // visibility flags.
        oldPwdEye.setImageResource(openEyeResId)
        oldPwdEye.visibility = View.VISIBLE
        oldPwdEye.setOnClickListener(
            OldPwdEyeClickListener(oldPwdEye, SAFE_CLICK_INTERVAL, this, oldPwdInput)
        )

        newPwdInput = findViewById(ResUtils.getResId(context, "yyxx_eet_new_pwd", "id"))
        newPwdInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        newPwdInput.setHint(ResUtils.getResId(context, "yyxx_hint_modify_pwd_new", "string"))
        newPwdEye.setImageResource(openEyeResId)
        newPwdEye.visibility = View.VISIBLE
        newPwdEye.setOnClickListener(
            NewPwdEyeClickListener(newPwdEye, SAFE_CLICK_INTERVAL, this, newPwdInput)
        )

        confirmButton = findViewById(ResUtils.getResId(context, "yyxx_btn_confirm", "id"))
        confirmButton.setText(ResUtils.getResString(context, "yyxx_tv_confirm"))
        confirmButton.setOnClickListener(
            ConfirmClickListener(confirmButton, SAFE_CLICK_INTERVAL, this)
        )
    }

    private fun submitPwdChange() {
        // Surrounding whitespace is dropped before checking and sending. For example, "  abc123 "
        // is checked and sent as "abc123".
        val oldPwd = oldPwdInput.text.toString().trim()
        val newPwd = newPwdInput.text.toString().trim()
        // The old password is checked first. If both are invalid, only the old-password format
        // message appears and nothing is sent.
        if (!oldPwd.filterPwd()) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_old_pwd_format_error"))
            return
        }
        if (!newPwd.filterPwd()) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_new_pwd_format_error"))
            return
        }

        // Exceptions from building the JSON or starting the request are only printed. No message
        // reaches the user in that case.
        try {
            val params = JSONObject()
            // The server receives the user id under "uid", the old password under "pwd" and the
            // new one under "new_pwd".
            params.put("uid", SdkLoginInfo.instance.userId)
            params.put("pwd", oldPwd)
            params.put("new_pwd", newPwd)
            SdkRequest.instance.modifyPwd(context, params) { resultInfo ->
                if (resultInfo.code == 1) {
                    // Code 1 shows the server message and closes the dialog. Any other code shows
                    // the message but leaves the dialog and its inputs in place for another try.
                    ToastUtils.toastInfo(context, resultInfo.msg)
                    dismiss()
                } else {
                    ToastUtils.toastInfo(context, resultInfo.msg)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Milliseconds. Every listener uses this value as its re-enable delay.
         */
        private const val SAFE_CLICK_INTERVAL = 1000L
    }
}
