/*
 * Builds a small, centred auto-login dialog with a welcome line, an account label, a launch line,
 * a number label, a loading image and a switch-account button. The fixed texts come from string
 * resources looked up by name. The account, number and loading views and the button are public, so
 * other code can fill them in and attach handlers. The account view and the button can only be
 * assigned inside this class. The dialog is its own key listener and swallows the back key, so
 * pressing back does not close it.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.evmevex.support.ResUtils

/**
 * @Description 自动登录 Dialog
 */
class AutoLoginDialog(context: Context) : Dialog(context),
    DialogInterface.OnKeyListener {
    private lateinit var tvWelcome: TextView
    lateinit var tvAccount: TextView
        private set
    private lateinit var tvLauncher: TextView
    lateinit var tvNum: TextView
    lateinit var ivLoading: ImageView
    lateinit var btnSwitch: Button
        private set

    init {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestWindowFeature must come before the setContentView call in initView, so this call
        // has to stay ahead of initView here.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initView(context)
    }

    private fun initView(context: Context) {
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(
            ResUtils.getResId(
                context,
                "yyxx_auto_login_dialog_magic",
                "layout"
            ), null
        )
        setContentView(rootView)
        // Changes the window's current attributes so the dialog wraps its content and sits in the
        // centre of the screen.
        val params = window?.attributes as WindowManager.LayoutParams
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        // rootView.findViewById searches only the inflated layout.
        tvWelcome = rootView.findViewById(ResUtils.getResId(context, "yyxx_tv_welcome", "id"))
        tvWelcome.setText(ResUtils.getResString(context, "yyxx_title_auto_login1"))
        tvAccount = rootView.findViewById(ResUtils.getResId(context, "yyxx_iv_account", "id"))
        tvLauncher = rootView.findViewById(ResUtils.getResId(context, "yyxx_tv_launcher", "id"))
        tvLauncher.setText(ResUtils.getResString(context, "yyxx_title_auto_login2"))
        tvNum = rootView.findViewById(ResUtils.getResId(context, "yyxx_iv_num", "id"))
        btnSwitch = rootView.findViewById(ResUtils.getResId(context, "yyxx_btn_switch", "id"))
        btnSwitch.setText(ResUtils.getResString(context, "yyxx_tv_switch"))

        ivLoading = rootView.findViewById(ResUtils.getResId(context, "yyxx_iv_loading", "id"))

        setOnKeyListener(this)
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the key, so the dialog's default back handling, which cancels
        // it, never runs. Only events with repeatCount 0 are consumed, which covers both the press
        // and the release of a single tap. Auto-repeat events from a held key return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            return true
        }
        return false
    }
}
