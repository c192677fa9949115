/*
 * Lets the signed-in player bind an email address to the account. If `SdkLoginInfo` already holds
 * an email, the dialog only shows that address. Otherwise it shows a form with an email field and
 * a captcha field. Tapping the captcha button sends a request, and a successful reply starts a
 * 60-step countdown that keeps the button disabled. Tapping confirm shows a loading dialog and
 * calls `bindEmailReq`. Every reply is passed to the constructor callback, and the dialog closes
 * only on code 0. Closing the dialog also cancels any running countdown.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic.center

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.evmevex.eyuancomm.comm.entity.MemberEmailInfo
import cn.evmevex.eyuancomm.comm.entity.ResultInfo
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.ext.countDownCoroutines
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.widget.ScaleLoadingDialog
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.network.SdkRequest
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * `callback` receives the code and message of every bind response, whether it succeeded or failed.
 * It is never called for captcha requests.
 */
internal class BindEmailDialog(
    context: Context, private val callback: (Int, String) -> Unit
) : Dialog(context) {

    /**
     * The form fields are assigned only when no email is bound, and `bindInfoView` only when one
     * is. Code that runs in one branch must not touch the fields of the other, because they stay
     * uninitialised.
     */
    private lateinit var groupLayout: LinearLayout
    private lateinit var tipsLayout: LinearLayout

    private lateinit var returnIcon: ImageView
    private lateinit var titleView: TextView
    private lateinit var emailInput: EditText
    private lateinit var captchaInput: EditText
    private lateinit var confirmButton: Button
    private lateinit var captchaButton: Button
    private lateinit var bindInfoView: TextView
    private lateinit var contentView: View

    /**
     * Holds the running countdown so it can be cancelled when a new one starts or when the dialog
     * closes.
     */
    private var countdownJob: Job? = null

    /**
     * At most one loading dialog exists at a time. The field is null whenever none is shown.
     */
    private var loadingDialog: ScaleLoadingDialog? = null

    init {
        setCanceledOnTouchOutside(true)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // `requestWindowFeature` has to run before `setContentView`, so it comes before
        // `initViews`, which sets the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initViews(context)
    }

    override fun dismiss() {
        super.dismiss()
        // Cancelling here stops a countdown from still updating the captcha button after the
        // dialog is gone.
        countdownJob?.cancel()
        countdownJob = null
    }

    private fun initViews(context: Context) {
        setContentView(ResUtils.getResId(context, "yyxx_member_bind_email_magic", "layout"))
        returnIcon = findViewById<ImageView>(ResUtils.getResId(context, "yyxx_iv_return", "id"))
            .also { returnView ->

                returnView.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Turning off clicks for 1000 ms absorbs double taps. The delayed post on
                        // the same view turns them back on.
                        returnView.isClickable = false
                        this@BindEmailDialog.dismiss()
                        returnView.postDelayed({
                            returnView.isClickable = true
                        }, 1000L)
                    }
                })
            }
        titleView = findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_title", "id")).also {
            it.text = ResUtils.getResString(context, "yyxx_tv_bind_email")
        }
        // Decides which part of the layout becomes visible and which fields get assigned.
        if (!SdkLoginInfo.instance.email.isNullOrEmpty()) {

            bindInfoView = findViewById<TextView>(
                ResUtils.getResId(
                    context,
                    "yyxx_tv_bind_info",
                    "id"
                )
            ).also {
                it.visibility = View.VISIBLE

                it.text = ResUtils.getResString(
                    context,
                    "yyxx_tv_bind_email_info"
                ) + SdkLoginInfo.instance.email
            }

        } else {

            contentView =
                findViewById<View>(ResUtils.getResId(context, "yyxx_content_container", "id")).also {
                    it.visibility = View.VISIBLE
                }
            groupLayout =
                findViewById<LinearLayout>(ResUtils.getResId(context, "yyxx_ll_group", "id"))
            tipsLayout =
                findViewById<LinearLayout>(ResUtils.getResId(context, "yyxx_ll_tips", "id"))
            emailInput =

                findViewById<EditText>(ResUtils.getResId(context, "yyxx_eet_email", "id"))
                    .also { it.hint = ResUtils.getResString(context, "yyxx_hint_email") }
            captchaInput = findViewById<EditText>(
                ResUtils.getResId(
                    context, "yyxx_eet_captcha", "id"

                )
            ).also {
                it.hint = ResUtils.getResString(
                    context, "yyxx_hint_bind_phone_captcha"

                )
            }
            captchaButton =
                findViewById<Button>(ResUtils.getResId(context, "yyxx_btn_captcha", "id")).also { captchaView ->
                    captchaView.text =
                        ResUtils.getResString(context, "yyxx_tv_get_captcha")
                    captchaView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Uses the same one-second tap guard as the return icon. The countdown
                            // disables the button separately through `isEnabled`.
                            captchaView.isClickable = false
                            requestCaptcha()
                            captchaView.postDelayed({
                                captchaView.isClickable = true
                            }, 1000L)
                        }
                    })
                }

            confirmButton =
                findViewById<Button>(ResUtils.getResId(context, "yyxx_btn_confirm", "id")).also { confirmView ->

                    confirmView.text = ResUtils.getResString(context, "yyxx_tv_confirm")
                    confirmView.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            confirmView.isClickable = false
                            submitBind()
                            confirmView.postDelayed({
                                confirmView.isClickable = true
                            }, 1000L)
                        }
                    })
                }


        }


    }


    private fun requestCaptcha() {
        // Only an empty value is rejected here. No address format check is done on the trimmed
        // text.
        val email = emailInput.text.trim().toString()
        if (TextUtils.isEmpty(email)) {
            ToastUtils.toastInfo(
                context, ResUtils.getResString(
                    context, "yyxx_tips_email_format_error"
                )
            )
            return
        }
        try {
            val params = JSONObject().apply {
                // The request body holds `sms_type` set to "bind" plus the email address.
                put("sms_type", "bind")
                put("email", email)
            }
            // The result arrives through the lambda and goes to `handleCaptchaResult`.
            SdkRequest.instance.getEmailCaptcha(context, params) {
                handleCaptchaResult(it)
            }
        } catch (e: Exception) {
            // If building the JSON or issuing the request throws, the error is only printed and no
            // toast is shown.
            e.printStackTrace()
        }
    }

    private fun startCountdown() {
        // Cancelling first keeps two countdowns from writing to the button text at the same time.
        countdownJob?.cancel()

        // Each tick passes the current second to `updateCountdown`, so a tick with 42 shows "42s".
        // The finishing lambda then restores the button.
        countdownJob = countDownCoroutines(
            60,
            { second -> updateCountdown(second) },
            { resetCaptchaButton() })
    }

    /**
     * Clears the field even when the dialog was already hidden, so the next `showLoading` starts
     * fresh.
     */
    private fun hideLoading() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            loadingDialog = null
        }

    }

    private fun showLoading(context: Context) {
        // 先取消之前的 loading（避免多个 loading 叠加）
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            loadingDialog = null
        }

        // 重新创建并显示
        loadingDialog = ScaleLoadingDialog(context, "")
        loadingDialog?.show()
    }

    private fun handleCaptchaResult(resultInfo: ResultInfo) {
        // For captcha requests, code 1 means success, while bind replies use 0. Both branches
        // toast the server message, but only success starts the countdown.
        if (resultInfo.code == 1) {
            ToastUtils.toastInfo(context, resultInfo.msg)
            startCountdown()
        } else {
            ToastUtils.toastInfo(context, resultInfo.msg)
        }
    }


    private fun submitBind() {
        val email: String = emailInput.text.trim().toString()
        val captcha: String = captchaInput.text.trim().toString()
        // The captcha is checked before the email, so if both are empty only the captcha error
        // appears.
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.toastInfo(
                context, ResUtils.getResString(
                    context, "yyxx_tips_captcha_format_error"

                )
            )
            return
        }

        if (TextUtils.isEmpty(email)) {
            ToastUtils.toastInfo(
                context, ResUtils.getResString(
                    context, "yyxx_tips_email_format_error"
                )
            )
            return
        }
        // The loading dialog opened here is closed at the start of `onResult`, whatever code comes
        // back.
        showLoading(context)

        val bindEmailInfo = MemberEmailInfo().apply {
            this.email = email
            smsCode = captcha
        }
        EYuanGameSdk.getInstance().bindEmailReq(
            context, bindEmailInfo, object : ICallback {
                override fun onResult(code: Int, msg: String) {
                    hideLoading()
                    // Code 0 closes the dialog, which also cancels the countdown. The callback
                    // still receives every code, including failures.
                    if (code == 0) {
                        dismiss()
                    }
                    callback(code, msg)
                }
            })


    }

    private fun updateCountdown(second: Int) {
        // Disabling the button, not just making it unclickable, blocks taps for the whole
        // countdown.
        captchaButton.isEnabled = false
        captchaButton.text = "${second}s"
    }

    private fun resetCaptchaButton() {
        captchaButton.isEnabled = true
        // Takes the context from the button when restoring the original "get captcha" label.
        captchaButton.text = ResUtils.getResString(
            captchaButton.context,
            "yyxx_tv_get_captcha"
        )
    }


}
