/*
 * Builds a centered, untitled login dialog for the Huawei channel whose only bound views are
 * Huawei, Google and Facebook icons, exposed publicly for other code to use. The constructor stops
 * touches outside from cancelling the dialog, clears the window background and title, then
 * inflates the layout resolved by name, sizes the window and looks the icons up in the inflated
 * view.
 */
package cn.evmevex.eyuancomm.impl.channel.huawei

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils

/**
 * 华为渠道 登录弹窗
 */
class LoginDialog(
    context: Context,
    private val compactWidth: Boolean
) : Dialog(context) {

    lateinit var ivHw: ImageView
    lateinit var ivGoogle: ImageView
    lateinit var ivFacebook: ImageView

    init {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Must follow requestWindowFeature, since features cannot be requested once setContentView
        // has added content.
        initView()
    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(
            ResUtils.getResId(context, "yyxx_dialog_hw_login", "layout"),
            null
        )
        setContentView(view)

        // Height wraps the content; width is half the first value from getHeightAndWidth when
        // compact, otherwise that value minus 80 pixels.
        val layoutParams = window?.attributes as WindowManager.LayoutParams
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        if (compactWidth) {
            layoutParams.width = DensityUtils.getHeightAndWidth(context)[0] / 2
        } else {
            layoutParams.width = DensityUtils.getHeightAndWidth(context)[0] - 80
        }
        layoutParams.gravity = Gravity.CENTER

        // 华为账号
        ivHw = view.findViewById(ResUtils.getResId(context, "yyxx_login_iv_hw", "id"))
        // google账号
        ivGoogle = view.findViewById(ResUtils.getResId(context, "yyxx_login_iv_google", "id"))
        // facebook账号
        ivFacebook = view.findViewById(ResUtils.getResId(context, "yyxx_login_iv_facebook", "id"))

    }

}
