/*
 * Shows a change-password dialog with old and new password fields, each with an eye icon that
 * switches masking on and off, a back icon that dismisses it, and a confirm button that submits.
 * initViews wires every view and listener once, from init. The listeners reach back into the
 * dialog's private icon ids, visibility flags and submitPasswordChange. Confirm trims and checks
 * both inputs with filterPwd, then sends uid, old and new password through SdkRequest.modifyPwd.
 * onChangeResult shows the server message and closes the dialog only on code 1. Each listener
 * disables its own view and re-enables it after a delay, so repeated taps are dropped.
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
import cn.evmevex.eyuancomm.comm.entity.ResultInfo
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.ext.filterPwd
import cn.evmevex.eyuancomm.core.impl.skin.default_.EventEditText
import cn.evmevex.eyuancomm.core.network.SdkRequest
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import org.json.JSONObject

/**
 * 修改密码 对话框
 * */
class ModifyPwdDialog(context: Context) : Dialog(context) {

    /** 返回 按钮 */
    private lateinit var returnIcon: ImageView

    /** 标题 */
    private lateinit var titleView: TextView

    /** 旧密码 输入框 */
    private lateinit var oldPwdInput: EventEditText

    /** 新密码 输入框 */
    private lateinit var newPwdInput: EventEditText

    /** 确认 按钮 */
    private lateinit var confirmButton: Button

    /** 展示密码的 图片 id */
    private var showIconRes = 0

    /** 隐藏密码的 图片 id */
    private var hideIconRes = 0

    /** 旧密码 可见 */
    private var oldPwdVisible = false

    /** 新密码 可见 */
    private var newPwdVisible = false

    init {
        setCanceledOnTouchOutside(true)
        // Removes the default dialog background so only the inflated layout is drawn.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This must run before setContentView in initViews, because Android rejects window feature
        // requests once content is set; moving initViews above it would throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initViews(context)
    }

    /**
     *    密码 初始化 控件
     *       1. 资源 id 初始化
     *       2. 布局 UI 初始化
     *       3. 布局输入框监听初始化
     * @param context 上下文
     * */
    private fun initViews(context: Context) {
        // 绑定资源 id
        setContentView(
            ResUtils.getResId(
                context,
                "yyxx_member_modify_pwd_0",
                "layout"
            )
        )
        // Both eye drawables are resolved by name at runtime. The toggle listeners read these ids
        // off the dialog, so they must be set before any toggle is tapped.
        showIconRes = ResUtils.getResId(context, "yyxx_show_img", "drawable")
        hideIconRes = ResUtils.getResId(context, "yyxx_hide_img", "drawable")

        // 返回 键点击 事件 初始化
        returnIcon = findViewById(ResUtils.getResId(context, "yyxx_iv_return", "id"))
        // 1000 ms: after a tap, the icon ignores further taps until ReturnButtonReenableTask runs
        // a second later.
        returnIcon.setOnClickListener(ReturnButtonClickListener(returnIcon, 1000L, this))

        // 标题 显示初始化
        titleView = findViewById(ResUtils.getResId(context, "yyxx_tv_title", "id"))
        titleView.text = ResUtils.getResString(context, "yyxx_tv_modify_pwd")

        // 旧密码 输入框 初始化
        oldPwdInput = findViewById(ResUtils.getResId(context, "yyxx_eet_old_pwd", "id"))
        // The field starts masked, matching oldPwdVisible = false and the show icon set below; the
        // toggle relies on these three agreeing.
        oldPwdInput.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        oldPwdInput.leftImageView.setBackgroundResource(
            ResUtils.getResId(
                context,
                "yyxx_pwd_img",
                "drawable"
            )
        )
        oldPwdInput.leftImageView.visibility = View.VISIBLE
        oldPwdInput.editText.setHint(ResUtils.getResId(context, "yyxx_hint_modify_pwd_old", "string"))
        // The show icon is displayed while the text is masked; it swaps to hideIconRes once the
        // text is revealed.
        oldPwdInput.rightImageView.setBackgroundResource(showIconRes)
        oldPwdInput.rightImageView.visibility = View.VISIBLE
        oldPwdInput.rightImageView.setOnClickListener(
            OldPwdToggleListener(
                oldPwdInput.rightImageView,
                1000,
                this,
                oldPwdInput
            )
        )

        // 新密码 输入框 初始化
        newPwdInput = findViewById(ResUtils.getResId(context, "yyxx_eet_new_pwd", "id"))
        // Same masked starting state as the old field, tracked separately by newPwdVisible.
        newPwdInput.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        newPwdInput.leftImageView.setBackgroundResource(
            ResUtils.getResId(
                context,
                "yyxx_pwd_img",
                "drawable"
            )
        )
        newPwdInput.leftImageView.visibility = View.VISIBLE
        newPwdInput.editText.setHint(ResUtils.getResId(context, "yyxx_hint_modify_pwd_new", "string"))
        newPwdInput.rightImageView.setBackgroundResource(showIconRes)
        newPwdInput.rightImageView.visibility = View.VISIBLE
        newPwdInput.rightImageView.setOnClickListener(
            NewPwdToggleListener(
                newPwdInput.rightImageView,
                1000,
                this,
                newPwdInput
            )
        )

        // 确认 按钮 初始化
        confirmButton = findViewById(ResUtils.getResId(context, "yyxx_btn_confirm", "id"))
        confirmButton.text = ResUtils.getResString(context, "yyxx_tv_confirm")
        // Submission goes through submitPasswordChange. The button is locked for 1000 ms per tap,
        // so a double tap within a second sends one request.
        confirmButton.setOnClickListener(ConfirmClickListener(confirmButton, 1000, this))
    }

    /** 返回 按钮 监听 */
    private class ReturnButtonClickListener(
        val target: View,
        val delay: Long,
        val dialog: ModifyPwdDialog
    ) : View.OnClickListener {

        /**
         * Disables the back icon before dismissing, so a repeated tap in the same second does
         * nothing, then posts a re-enable after delay ms.
         */
        override fun onClick(v: View?) {
            target.isClickable = false
            dialog.dismiss()
            target.postDelayed(ReturnButtonReenableTask(target), delay)
        }

        private class ReturnButtonReenableTask(val target: View): Runnable {

            override fun run() {
                target.isClickable = true
            }
        }
    }

    /** 确认 按钮 监听 */
    private class ConfirmClickListener(
        val target: View,
        val delay: Long,
        val dialog: ModifyPwdDialog
    ): View.OnClickListener {

        /**
         * Validation and the request start synchronously. The lock only covers repeat taps within
         * delay ms, not the time until the server answers.
         */
        override fun onClick(v: View?) {
            target.isClickable = false
            dialog.submitPasswordChange()
            target.postDelayed(ConfirmReenableTask(target), delay)
        }

        private class ConfirmReenableTask(val target: View): Runnable {

            override fun run() {
                target.isClickable = true
            }
        }

    }

    /**
     *  旧密码 可见性 监听
     *      设置为 展示密码时,里面就是: 隐藏密码,给用户点击使用
     * */
    private class OldPwdToggleListener(
        val target: View,
        val delay: Long,
        val dialog: ModifyPwdDialog,
        val input: EventEditText
    ): View.OnClickListener {

        /**
         * Flips oldPwdVisible and keeps the icon and input type in step with it: false → true
         * shows hideIconRes and plain text, and true → false restores showIconRes and masking.
         */
        override fun onClick(v: View) {
            target.isClickable = false
            if (!dialog.oldPwdVisible) {
                dialog.oldPwdVisible = true
                input.rightImageView.setBackgroundResource(dialog.hideIconRes)
                input.editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                dialog.oldPwdVisible = false
                input.rightImageView.setBackgroundResource(dialog.showIconRes)
                input.editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Moves the caret after the last character, e.g. to 8 for an 8-character entry, since
            // replacing inputType can leave it elsewhere.
            input.editText.setSelection(input.editText.length())
            target.postDelayed(OldPwdToggleReenableTask(target), delay)
        }

        private class OldPwdToggleReenableTask(val target: View): Runnable {

            override fun run() {
                target.isClickable = true
            }
        }

    }

    /**
     *  新密码 可见性 监听
     *      设置为 展示密码时,里面就是: 隐藏密码,给用户点击使用
     * */
    private class NewPwdToggleListener(
        val target: View,
        val delay: Long,
        val dialog: ModifyPwdDialog,
        val input: EventEditText
    ): View.OnClickListener {

        /**
         * Mirror of OldPwdToggleListener for the new-password field. It uses newPwdVisible, so the
         * two fields toggle independently.
         */
        override fun onClick(v: View) {
            target.isClickable = false
            if (!dialog.newPwdVisible) {
                dialog.newPwdVisible = true
                input.rightImageView.setBackgroundResource(dialog.hideIconRes)
                input.editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                dialog.newPwdVisible = false
                input.rightImageView.setBackgroundResource(dialog.showIconRes)
                input.editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            input.editText.setSelection(input.editText.length())
            target.postDelayed(NewPwdToggleReenableTask(target), delay)
        }

        private class NewPwdToggleReenableTask(val target: View): Runnable {

            override fun run() {
                target.isClickable = true
            }
        }

    }

    /** 点击 确认按钮 修改密码 */
    private fun submitPasswordChange() {
        // trim drops leading and trailing whitespace, so "  abc " is checked and sent as "abc".
        val pwd = oldPwdInput.editText.text.trim().toString()
        val newPwd = newPwdInput.editText.text.trim().toString()

        // 验证 密码
        if (!pwd.filterPwd()) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_old_pwd_format_error"))
            return
        }
        if (!newPwd.filterPwd()) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_new_pwd_format_error"))
            return
        }

        // JSON building and the request call share one catch. Any exception is only printed, with
        // no toast, and the dialog stays open.
        try {
            val data = JSONObject()
            data.put("uid", SdkLoginInfo.instance.userId)
            data.put("pwd", pwd)
            data.put("new_pwd", newPwd)

            // The result arrives in the callback and is passed to onChangeResult together with
            // this dialog.
            SdkRequest.instance.modifyPwd(context, data) {
                onChangeResult(this, it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {

        private fun onChangeResult(dialog: ModifyPwdDialog, resultInfo: ResultInfo) {
            // Code 1 closes the dialog after showing the server message; any other code shows the
            // message and leaves the inputs for another try.
            if (resultInfo.code == 1) {
                ToastUtils.toastInfo(dialog.context, resultInfo.msg)
                dialog.dismiss()
            } else {
                ToastUtils.toastInfo(dialog.context, resultInfo.msg)
            }
        }
    }

}
