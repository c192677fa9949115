/*
 * Shows a dialog that binds an email address to the logged-in account. When no email is stored, it
 * shows the input form; otherwise it shows the stored address partly masked. Requesting a captcha
 * sends the trimmed email to the server, and a response code of 1 starts a 60-second countdown on
 * the captcha button. Confirming sends the uid, email and captcha; a code of 1 stores the email in
 * SdkLoginInfo, reports success through the callback and dismisses. The countdown job is shared
 * state: it is cancelled on every restart and on dismiss.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_.center

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.ext.countDownCoroutines
import cn.evmevex.eyuancomm.core.impl.skin.default_.EventEditText
import cn.evmevex.eyuancomm.core.network.SdkRequest
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * The callback is invoked only after a successful binding, with 0 and the server's message.
 */
class BindEmailDialog(context: Context, private val callback: ((Int, String)->Unit))
    : Dialog(context) {

    private lateinit var returnIcon:        ImageView
    private lateinit var titleView:         TextView
    private lateinit var groupLayout:       LinearLayout
    private lateinit var tipsLayout:        LinearLayout
    private lateinit var emailInput:        EventEditText
    private lateinit var captchaButton:     Button
    private lateinit var confirmButton:     Button
    private lateinit var tipsView1:         TextView
    private lateinit var tipsView2:         TextView
    private lateinit var captchaInput:      EventEditText


    /**
     * Holds the running countdown so a restart or a dismiss can cancel it; it is null when no
     * countdown is running.
     */
    private var countdownJob: Job? = null
    // 60 秒倒计时，期间验证码按钮不可用
    private fun startCountdown() {
        // Cancels any earlier countdown first, so two countdowns never write to the button text at
        // once.
        countdownJob?.cancel()
        countdownJob = countDownCoroutines(
            60,
            { second ->
                captchaButton.isEnabled = false
                // Each tick disables the button and shows the remaining seconds passed in by
                // countDownCoroutines.
                captchaButton.text = "${second}s"
            },
            {
                // When the countdown finishes, the button is enabled again and gets back its
                // original label.
                captchaButton.isEnabled = true
                captchaButton.text = ResUtils.getResString(captchaButton.context, "yyxx_tv_get_captcha")
            }
        )
    }

    // 更新绑定账号View状态
    private fun updateBindViewState() {
        // The layout is chosen by the stored email: if it is empty, the form is shown; if not,
        // only the tips with the masked address are shown.
        if(TextUtils.isEmpty(SdkLoginInfo.instance.email)) {
            groupLayout.visibility  = View.VISIBLE
            emailInput.visibility   = View.VISIBLE
            confirmButton.visibility= View.VISIBLE
            tipsLayout.visibility   = View.GONE
        } else {
            groupLayout.visibility  = View.GONE
            emailInput.visibility   = View.GONE
            confirmButton.visibility= View.GONE
            tipsLayout.visibility   = View.VISIBLE
        }
    }

    override fun dismiss() {
        // Cancels the countdown after the window closes, so its ticks stop touching the button; a
        // successful binding also ends up here.
        super.dismiss()
        countdownJob?.cancel()
        countdownJob = null
    }

    private fun initViews(context: Context) {
        setContentView(ResUtils.getResId(context, "yyxx_member_bind_email_0","layout"))

        returnIcon= findViewById(ResUtils.getResId(context, "yyxx_iv_return", "id"))
        returnIcon.setOnClickListener {
            // Every click handler in this dialog ignores taps for 1000 ms by turning off
            // clickability, then turns it back on with postDelayed.
            returnIcon.isClickable = false
            dismiss()
            returnIcon.postDelayed(Runnable { returnIcon.isClickable = true }, 1000)
        }
        titleView = findViewById(ResUtils.getResId(context, "yyxx_tv_title", "id"))
        titleView.text = ResUtils.getResString(context, "yyxx_tv_bind_email")

        groupLayout = findViewById(ResUtils.getResId(context, "yyxx_ll_group", "id"))
        tipsLayout  = findViewById(ResUtils.getResId(context, "yyxx_ll_tips", "id"))

        emailInput  = findViewById(ResUtils.getResId(context, "yyxx_eet_email", "id"))
        emailInput.editText.setHint(ResUtils.getResString(context, "yyxx_hint_email"))
        val leftImageView = emailInput.leftImageView
        leftImageView.visibility = View.VISIBLE
        leftImageView.setBackgroundResource(ResUtils.getResId(context, "yyxx_email2_img", "drawable"))

        captchaInput   = findViewById(ResUtils.getResId(context, "yyxx_eet_captcha", "id"))
        captchaInput.editText.setHint(ResUtils.getResString(context, "yyxx_hint_bind_phone_captcha"))

        captchaButton = findViewById(ResUtils.getResId(context, "yyxx_btn_captcha", "id"))
        captchaButton.text = ResUtils.getResString(context, "yyxx_tv_get_captcha")
        captchaButton.setOnClickListener {
            captchaButton.isClickable = false
            requestCaptcha()
            captchaButton.postDelayed(Runnable { captchaButton.isClickable = true }, 1000)
        }

        confirmButton = findViewById(ResUtils.getResId(context, "yyxx_btn_confirm", "id"))
        confirmButton.text = ResUtils.getResString(context, "yyxx_tv_confirm")
        confirmButton.setOnClickListener {
            confirmButton.isClickable = false
            submitEmailBinding()
            confirmButton.postDelayed(Runnable { confirmButton.isClickable = true }, 1000)
        }

        tipsView1 = findViewById(ResUtils.getResId(context, "yyxx_tv_tips1", "id"))
        tipsView1.text = ResUtils.getResString(context, "yyxx_iv_bind_email_tips")

        tipsView2 = findViewById(ResUtils.getResId(context, "yyxx_tv_tips2", "id"))
        tipsView2.text = if(SdkLoginInfo.instance.email.length > 6 && SdkLoginInfo.instance.email.indexOf("@") >= 3) {
            SdkLoginInfo.instance.email.substring(0, 3)        +
            "xxxx" +
                    SdkLoginInfo.instance.email.substring(SdkLoginInfo.instance.email.indexOf("@"), SdkLoginInfo.instance.email.length)
        } else {
            SdkLoginInfo.instance.email
        }

        // This must run after every view lookup above, because it sets the visibility of those
        // views; the layout is chosen only once, when the dialog is built.
        updateBindViewState()
    }

    // 获取验证码
    private fun requestCaptcha() {
        // The email is checked only for being empty; its format is not validated before the
        // request.
        val email = emailInput.editText.text.toString().trim(); // 去除首尾空白符
        if (TextUtils.isEmpty(email)) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_email_format_error"))
            return
        }

        try {
            val requestParam = JSONObject()
            requestParam.put("sms_type", "bind")
            requestParam.put("email", email)
            // 发送请求
            SdkRequest.instance.getEmailCaptcha(context, requestParam) {
                // Both outcomes show the server message, but only code 1 starts the countdown.
                if  (it.code == 1) {
                    ToastUtils.toastInfo(context, it.msg)
                    startCountdown()
                } else {
                    ToastUtils.toastInfo(context, it.msg)
                }
            }

        } catch (e: Exception) {
            // Only exceptions thrown while building or sending the request are caught here, and
            // they are just printed.
            e.printStackTrace()
        }
    }

    // 绑定邮箱
    private fun submitEmailBinding() {
        val email   = emailInput.editText.text.toString().trim(); // 去除首尾空白符
        val captcha = captchaInput.editText.text.toString().trim(); // 去除首尾空白符
        // The captcha is checked before the email, so when both fields are empty the captcha error
        // is shown.
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_captcha_format_error"))
            return
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_email_format_error"))
            return
        }

        try {
            val requestParam = JSONObject()
            requestParam.put("uid", SdkLoginInfo.instance.userId)
            requestParam.put("email", email)
            requestParam.put("sms_code", captcha)
            // 发送请求
            SdkRequest.instance.bindEmail(context, requestParam) { resultInfo ->
                if  (resultInfo.code == 1) {
                    // The stored email is updated before the callback runs, so the caller already
                    // sees the new address in SdkLoginInfo.
                    SdkLoginInfo.instance.email = email
                    ToastUtils.toastInfo(context, resultInfo.msg)
                    callback(0, resultInfo.msg)
                    dismiss()
                } else {
                    ToastUtils.toastInfo(context, resultInfo.msg)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Window setup, including requestWindowFeature, must come before initViews, because Android
     * requires window features to be requested before setContentView adds content. The transparent
     * background lets only the layout's own drawing show.
     */
    init {
        setCanceledOnTouchOutside(true);
        getWindow()
            ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews(context)
    }
}
