/*
 * Builds a centered, untitled account-link dialog for the Huawei channel from a layout found by
 * name at runtime, with a close button and Huawei, Google and Facebook icons. The constructor does
 * all the setup: it stops touches outside from cancelling the dialog, clears the window background
 * and title, then inflates the layout, sizes the window and binds the views. The close and icon
 * views are public so other code can attach behavior, while the title and tips only get their text
 * here.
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
import android.widget.TextView

import cn.evmevex.eyuancomm.comm.utils.ParamsUtils
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils

/**
 * 华为渠道 账号绑定弹窗
 */
class LinkDialog(
    context: Context,
    private val compactWidth: Boolean
) : Dialog(context) {

    private lateinit var tvTitle: TextView
    private lateinit var tvTips: TextView

    /**
     * Assigned during construction, so these are ready as soon as the constructor returns.
     */
    lateinit var ivClose: ImageView
    lateinit var ivHw: ImageView
    lateinit var ivGoogle: ImageView
    lateinit var ivFacebook: ImageView

    init {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Runs after requestWindowFeature because Android requires window features to be requested
        // before setContentView adds content.
        initView()
    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(
            ResUtils.getResId(context, "yyxx_dialog_hw_link", "layout"),
            null
        )
        setContentView(view)

        val layoutParams = window?.attributes as WindowManager.LayoutParams
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        if (compactWidth) {
            // Example: if the first value from getHeightAndWidth is 1080, the compact width is 540
            // pixels and the other branch gives 1000.
            layoutParams.width = DensityUtils.getHeightAndWidth(context)[0] / 2
        } else {
            layoutParams.width = DensityUtils.getHeightAndWidth(context)[0] - 80
        }
        layoutParams.gravity = Gravity.CENTER

        val langEnv = ParamsUtils.getLangEnv(context)
        // 标题
        tvTitle = findViewById(ResUtils.getResId(context, "yyxx_link_tv_title", "id"))
        // For language setting 2 the title and tips get fixed Vietnamese strings; any other value
        // keeps the layout's own text.
        if (langEnv == 2) {
            tvTitle.text = "Liên Kết"
        }
        // 关闭
        ivClose = findViewById(ResUtils.getResId(context, "yyxx_link_iv_close", "id"))
        // 华为账号
        ivHw = findViewById(ResUtils.getResId(context, "yyxx_link_iv_hw", "id"))
        // google账号
        ivGoogle = findViewById(ResUtils.getResId(context, "yyxx_link_iv_google", "id"))
        // facebook账号
        ivFacebook = findViewById(ResUtils.getResId(context, "yyxx_link_iv_facebook", "id"))
        // 提示文本
        tvTips = findViewById(ResUtils.getResId(context, "yyxx_link_tv_tips", "id"))
        if (langEnv == 2) {
            tvTips.text =
                "Nhắc: Nhấn biểu tượng để liên kết tài khoản khác, rồi thực hiện trao đổi dữ liệu."
        }
    }
}
