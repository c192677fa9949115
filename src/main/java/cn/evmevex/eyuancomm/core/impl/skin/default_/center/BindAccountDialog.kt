/*
 * Shows a dialog where a signed-in user attaches a username and password to the current login,
 * checks both locally and submits them through SdkRequest.bindMemberUser. At construction,
 * initViews looks up every layout, drawable, string and view id by name through ResUtils and wires
 * three click listeners. Each listener makes its own view unclickable and posts a runnable that
 * makes it clickable again after a delay, so rapid repeat taps are ignored. The confirm listener
 * calls attemptBind, and the password toggle listener flips the dialog's shared pwdVisible flag
 * and the two icon ids.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_.center

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.ext.filterAccount
import cn.evmevex.eyuancomm.comm.ext.filterPwd
import cn.evmevex.eyuancomm.core.impl.skin.default_.EventEditText
import cn.evmevex.eyuancomm.core.network.SdkRequest
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import org.json.JSONObject

/**
 * 绑定账号弹窗
 */
class BindAccountDialog(context: Context, private val callback: (code: Int, msg: String) -> Unit) :
    Dialog(context) {

    private lateinit var ivReturn: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var eetAccount: EventEditText
    private lateinit var eetPwd: EventEditText
    private lateinit var tvTips: TextView
    private lateinit var btnConfirm: Button
    /**
     * Drawable ids set in initViews and read by PwdToggleListener: showImgRes is the icon while
     * the password is masked, hideImgRes the icon while it is shown.
     */
    private var showImgRes = 0
    private var hideImgRes = 0
    /**
     * Starts false to match the masked password input type and show icon set in initViews.
     */
    private var pwdVisible = false

    init {
        setCanceledOnTouchOutside(true)
        // The window background is fully transparent, so only the layout's own background shows around
        // the content.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android requires window features to be requested before content is added, so this must
        // run before initViews calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initViews(context)
    }

    private fun initViews(context: Context) {
        setContentView(ResUtils.getResId(context, "yyxx_member_bind_account_0", "layout"))
        showImgRes = ResUtils.getResId(context, "yyxx_show_img", "drawable")
        hideImgRes = ResUtils.getResId(context, "yyxx_hide_img", "drawable")

        ivReturn = findViewById(ResUtils.getResId(context, "yyxx_iv_return", "id"))
        // Returning only dismisses the dialog and never invokes callback.
        ivReturn.setOnClickListener(ReturnClickListener(ivReturn, 1000, this))

        tvTitle = findViewById(ResUtils.getResId(context, "yyxx_tv_title", "id"))
        tvTitle.text = ResUtils.getResString(context, "yyxx_tv_bind_account")

        eetAccount = findViewById(ResUtils.getResId(context, "yyxx_eet_account", "id"))
        eetAccount.leftImageView.setBackgroundResource(
            ResUtils.getResId(
                context, "yyxx_account_img", "drawable"
            )
        )
        eetAccount.leftImageView.visibility = View.VISIBLE
        eetAccount.rightImageView.visibility = View.GONE
        eetAccount.editText.setHint(
            ResUtils.getResId(
                context, "yyxx_hint_bind_account_uname", "string"
            )
        )

        eetPwd = findViewById(ResUtils.getResId(context, "yyxx_eet_pwd", "id"))
        // The password field starts masked, consistent with pwdVisible being false.
        eetPwd.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        eetPwd.leftImageView.setBackgroundResource(
            ResUtils.getResId(
                context, "yyxx_pwd_img", "drawable"
            )
        )
        eetPwd.leftImageView.visibility = View.VISIBLE
        eetPwd.editText.setHint(
            ResUtils.getResId(
                context, "yyxx_hint_bind_account_pwd", "string"
            )
        )
        eetPwd.rightImageView.setBackgroundResource(showImgRes)
        eetPwd.rightImageView.visibility = View.VISIBLE
        // All three listeners get the same 1000 ms re-enable delay.
        eetPwd.rightImageView.setOnClickListener(PwdToggleListener(eetPwd.rightImageView, 1000L, this, eetPwd))

        tvTips = findViewById(ResUtils.getResId(context, "yyxx_tv_tips", "id"))
        tvTips.text = ResUtils.getResString(context, "yyxx_tv_bind_account_tips")

        btnConfirm = findViewById(ResUtils.getResId(context, "yyxx_btn_confirm", "id"))
        btnConfirm.text = ResUtils.getResString(context, "yyxx_tv_confirm")
        btnConfirm.setOnClickListener(ConfirmClickListener(btnConfirm, 1000L, this))
    }

    private fun attemptBind() {
        // Both fields are trimmed before validation, so "  abc " is checked and sent as "abc".
        val account = eetAccount.editText.text.trim().toString()
        val pwd = eetPwd.editText.text.trim().toString()
        // The account is checked first, so at most one format toast appears and the password is
        // not checked when the account fails.
        if (!account.filterAccount()) {
            ToastUtils.toastInfo(
                context,
                ResUtils.getResString(context, "yyxx_tips_account_format_error")
            )
            return
        }
        if (!pwd.filterPwd()) {
            ToastUtils.toastInfo(
                context, ResUtils.getResString(context, "yyxx_tips_pwd_format_error")
            )
            return
        }
        // Exceptions raised while building the JSON or starting the request are only printed; no
        // toast is shown and the dialog stays open.
        try {
            val memberInfo = JSONObject()
            memberInfo.put("uid", SdkLoginInfo.instance.userId)
            memberInfo.put("login_type", SdkLoginInfo.instance.loginType)
            memberInfo.put("uname", account)
            memberInfo.put("pwd", pwd)
            SdkRequest.instance.bindMemberUser(context, memberInfo) { resultInfo ->
                if (resultInfo.code == 1) {
                    SdkLoginInfo.instance.hasBindAccount = true
                    ToastUtils.toastInfo(context, resultInfo.msg)
                    // The caller always receives 0 on success, not the server's code of 1.
                    callback.invoke(0, resultInfo.msg)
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
     * 返回按钮通用监听器，及时响应则置disable，间隔足够时长后消除disable，避免连点.
     * 返回事件操作响应：关闭当前视图
     */
    class ReturnClickListener(
        private val view: View, private val delay: Long, private val dialog: BindAccountDialog
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.isClickable = false
            // The reset runnable is still posted on the view after the dialog is dismissed.
            dialog.dismiss()
            view.postDelayed(ReturnClickResetRunnable(view), delay)
        }

        class ReturnClickResetRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

    /**
     * 密码框可视性切换按钮通用监听器，及时响应则置disable，间隔足够时长后消除disable，避免连点.
     * 密码框可视性切换响应：切换密码框内容可视状态
     */
    class PwdToggleListener(
        private val view: View,
        private val delay: Long,
        private val dialog: BindAccountDialog,
        private val text: EventEditText
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            view.isClickable = false
            // Each tap swaps both the icon and the input type, so pwdVisible, the icon and the
            // masking change together. For example, true means the visible-password type with the
            // hide icon.
            if (!dialog.pwdVisible) {
                dialog.pwdVisible = true
                text.rightImageView.setBackgroundResource(dialog.hideImgRes)
                text.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                dialog.pwdVisible = false
                text.rightImageView.setBackgroundResource(dialog.showImgRes)
                text.editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Moves the cursor to the end of the text after the input type has been replaced.
            text.editText.setSelection(text.editText.length())
            view.postDelayed(PwdToggleResetRunnable(view), delay)
        }


        class PwdToggleResetRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

    /**
     * 确认按钮通用监听器，及时响应则置disable，间隔足够时长后消除disable，避免连点.
     * 确认事件操作响应：尝试绑定账号
     */
    class ConfirmClickListener(
        private val view: View, private val delay: Long, private val dialog: BindAccountDialog
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.isClickable = false
            // attemptBind returns as soon as the request is started, so the button becomes
            // clickable again after the delay even if no result has arrived yet.
            dialog.attemptBind()
            view.postDelayed(
                ConfirmClickResetRunnable(view), delay
            )
        }

        /**
         * Restores the confirm button's clickability; it is scheduled once for every accepted tap.
         */
        class ConfirmClickResetRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

}
