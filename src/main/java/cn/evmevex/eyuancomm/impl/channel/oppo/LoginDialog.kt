/*
 * Builds a login dialog from a layout looked up by name through ResUtils. The dialog has no title,
 * a transparent window background and is not dismissed by touches outside it, and it binds its two
 * image views so the caller can attach click handlers.
 */
package cn.evmevex.eyuancomm.impl.channel.oppo

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils

/**
 * halfWidth picks the window width from the first value of DensityUtils.getHeightAndWidth: half of
 * it, or that value minus 80. For example, 1080 gives 540 or 1000.
 */
class LoginDialog(context: Context, private val halfWidth: Boolean) : Dialog(context) {
    lateinit var ivOppo: ImageView
    lateinit var ivFacebook: ImageView

    init {
        setCanceledOnTouchOutside(false)
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        }
        // This is called before setupLayout because requestWindowFeature must come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setupLayout()
    }

    private fun setupLayout() {
        val dialogView: View =
            LayoutInflater.from(context).inflate(ResUtils.getResId(context, "yyxx_dialog_oppo_login", "layout"), null)
        setContentView(dialogView)
        var lp = window!!.attributes
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        if (halfWidth) {
            lp.width = DensityUtils.getHeightAndWidth(context)[0] / 2
        } else {
            lp.width = DensityUtils.getHeightAndWidth(context)[0] - 80
        }
        lp.gravity = Gravity.CENTER
        ivOppo =
            dialogView.findViewById(ResUtils.getResId(context, "yyxx_login_iv_oppo", "id"))
        ivFacebook =
            dialogView.findViewById(ResUtils.getResId(context, "yyxx_login_iv_facebook", "id"))
    }

}
