/*
 * Dialog that collects an account name and password and binds them to the current login. A confirm
 * tap trims and validates both fields, sends them with the current user id and login type to
 * SdkRequest.bindMemberUser, and handles the reply in onBindResult. On success it marks
 * SdkLoginInfo as bound, shows the server message, calls the callback with code 0 and closes the
 * dialog. Any other result code only shows the message and leaves the dialog open for another try.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic.center

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.evmevex.eyuancomm.comm.entity.ResultInfo
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.ext.filterAccount
import cn.evmevex.eyuancomm.comm.ext.filterPwd
import cn.evmevex.eyuancomm.core.network.SdkRequest
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import org.json.JSONObject

/**
 * 绑定平台账号的弹窗
 */
class BindAccountDialog(
    context: Context,
    private val callback: (code: Int, msg: String) -> Unit
) :
    Dialog(context) {

    private var showIconRes = 0

    private var hideIconRes = 0

    private lateinit var returnView: ImageView

    private lateinit var titleView: TextView

    private lateinit var accountEditText: EditText

    private lateinit var pwdEditText: EditText

    private lateinit var tipsView: TextView

    private lateinit var confirmButton: Button

    init {
        // The transparent window background lets the layout's own background show, and the
        // no-title feature must be requested before initViews sets the content view.
        setCanceledOnTouchOutside(true)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initViews(context)
    }

    private fun initViews(context: Context) {
        setContentView(ResUtils.getResId(context, "yyxx_member_bind_account_magic", "layout"))
        showIconRes = ResUtils.getResId(context, "yyxx_show_img", "drawable")
        hideIconRes = ResUtils.getResId(context, "yyxx_hide_img", "drawable")

        returnView = findViewById(ResUtils.getResId(context, "yyxx_iv_return", "id"))
        returnView.setOnClickListener {
            // Clicks are disabled for one second after each tap, so quick repeat taps are ignored;
            // the re-enable does not wait for anything else to finish.
            it.isClickable = false
            dismiss()
            it.postDelayed({ it.isClickable = true }, 1000)
        }

        titleView = findViewById(ResUtils.getResId(context, "yyxx_tv_title", "id"))
        titleView.text = ResUtils.getResString(context, "yyxx_tv_bind_account")

        accountEditText = findViewById(ResUtils.getResId(context, "yyxx_eet_account", "id"))
        accountEditText.setHint(ResUtils.getResId(context, "yyxx_hint_bind_account_uname", "string"))

        pwdEditText = findViewById(ResUtils.getResId(context, "yyxx_eet_pwd", "id"))
        // The password variation masks the typed characters.
        pwdEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        pwdEditText.setHint(ResUtils.getResId(context, "yyxx_hint_bind_account_pwd", "string"))

        tipsView = findViewById(ResUtils.getResId(context, "yyxx_tv_tips", "id"))
        tipsView.text = ResUtils.getResString(context, "yyxx_tv_bind_account_tips")

        confirmButton = findViewById(ResUtils.getResId(context, "yyxx_btn_confirm", "id"))
        confirmButton.text = ResUtils.getResString(context, "yyxx_tv_confirm")
        confirmButton.setOnClickListener {
            // This is the same one-second guard, so a double tap sends at most one bind request
            // within a second.
            it.isClickable = false
            submitBind()
            it.postDelayed({ it.isClickable = true }, 1000)
        }
    }

    private fun submitBind() {
        // Leading and trailing whitespace is removed before validation, so the trimmed text is
        // what gets sent.
        val uname = accountEditText.text.trim().toString()
        val pwd = pwdEditText.text.trim().toString()

        // Each failed check shows its own toast and returns before any request is built.
        if (!uname.filterAccount()) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_account_format_error"))
            return
        }
        if (!pwd.filterPwd()) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_pwd_format_error"))
            return
        }

        try {
            val jsonObject = JSONObject().apply {
                put("uid", SdkLoginInfo.instance.userId)
                put("login_type", SdkLoginInfo.instance.loginType)
                put("uname", uname)
                put("pwd", pwd)
            }
            SdkRequest.instance.bindMemberUser(context, jsonObject) {
                onBindResult(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onBindResult(resultInfo: ResultInfo) {
        // A code of 1 is the only success value checked, and the callback fires only on success.
        if (resultInfo.code == 1) {
            SdkLoginInfo.instance.hasBindAccount = true
            ToastUtils.toastInfo(context, resultInfo.msg)
            callback.invoke(0, resultInfo.msg)
            dismiss()
        } else {
            ToastUtils.toastInfo(context, resultInfo.msg)
        }
    }

}
