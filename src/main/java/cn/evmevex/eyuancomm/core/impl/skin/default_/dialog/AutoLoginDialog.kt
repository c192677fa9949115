/*
 * Builds a borderless, untitled dialog with a transparent window that announces an automatic
 * login. At construction the layout and the welcome, launcher and switch-button texts are fetched
 * through ResUtils by string key. The account and number text views and the switch button are left
 * for the caller to fill and wire. Touches outside the dialog are ignored. The dialog is its own
 * key listener, so back-key events are routed to onKey.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import cn.evmevex.support.ResUtils

/**
 * 自动登录弹窗
 */
class AutoLoginDialog(context: Context) : Dialog(context), DialogInterface.OnKeyListener {

    /**
     * Only this class can reassign tvAccount and btnSwitch, while tvNum keeps a public setter; all
     * three are assigned in initView during construction.
     */
    lateinit var tvAccount: TextView
        private set
    lateinit var tvNum: TextView
    lateinit var btnSwitch: Button
        private set
    private lateinit var tvWelcome: TextView
    private lateinit var tvLauncher: TextView


    /**
     * The window is set up before initView because requestWindowFeature must be called before
     * setContentView, which initView calls, or Android throws.
     */
    init {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        initView(context)
    }

    private fun initView(context: Context) {

        val viewId = ResUtils.getResId(context, "yyxx_auto_login_dialog_0", "layout")
        val view = LayoutInflater.from(context).inflate(viewId, null)
        setContentView(view)
        // Changes the window's current LayoutParams object in place so the window wraps its
        // content and sits centered.
        val attributes = window?.attributes as WindowManager.LayoutParams
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes.gravity = Gravity.CENTER

        tvWelcome = view.findViewById(ResUtils.getResId(context, "yyxx_tv_welcome", "id"))
        tvWelcome.text = ResUtils.getResString(context, "yyxx_title_auto_login1")

        tvAccount = view.findViewById(ResUtils.getResId(context, "yyxx_iv_account", "id"))

        tvLauncher = view.findViewById(ResUtils.getResId(context, "yyxx_tv_launcher", "id"))
        tvLauncher.text = ResUtils.getResString(context, "yyxx_title_auto_login2")

        tvNum = view.findViewById(ResUtils.getResId(context, "yyxx_iv_num", "id"))

        btnSwitch = view.findViewById(ResUtils.getResId(context, "yyxx_btn_switch", "id"))
        btnSwitch.text = ResUtils.getResString(context, "yyxx_tv_switch")

        // Routes key events to onKey, which returns true for back-key events with a repeat count
        // of zero, so a normal back press is consumed here.
        setOnKeyListener(this)

    }

    //是否监听返回键
    override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent): Boolean =
        keyCode == KeyEvent.KEYCODE_BACK && keyEvent.repeatCount == 0


}
