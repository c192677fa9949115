/*
 * Builds a borderless loading dialog: a vertical layout holds a ScaleLoadingView and, when desc is
 * non-empty, a white caption below it, added as the dialog's content during construction. Window
 * setup runs in init before initViews because the no-title feature must be requested before any
 * content exists. The key listener registered last consumes back presses, so the dialog stays up
 * until code dismisses it.
 */
package cn.evmevex.eyuancomm.comm.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ui.scaleprogress.ScaleLoadingView

class ScaleLoadingDialog(context: Context, desc: String) : Dialog(
    context
), DialogInterface.OnKeyListener {
    private var loadingView: ScaleLoadingView? = null
    private lateinit var layout: LinearLayout

    init {
        // Touches outside do not cancel the dialog, and onKey blocks back, so dismissal is left to
        // the caller.
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Must come before addContentView in initViews, because Android rejects feature requests
        // once a window has content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initViews(context, desc)
    }

    private fun initViews(context: Context, desc: String) {
        val wl = window!!.attributes
        wl.gravity = Gravity.CENTER

        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL

        // Sizes are given in dp and converted to pixels so the spinner keeps the same physical
        // size across screen densities.
        val size = DensityUtils.dip2px(context, 60f)
        val strokeWidth = DensityUtils.dip2px(context, 3f)
        val colorScaleMiddle = Color.parseColor("#7EB944")
        val colorScaleEnd = Color.parseColor("#1DB1AD")

        // 5: loading type passed to ScaleLoadingView
        loadingView = ScaleLoadingView(
            context, size, strokeWidth,
            5, colorScaleMiddle, colorScaleEnd
        )

        val loadingParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        loadingParams.gravity = Gravity.CENTER
        layout.addView(loadingView, loadingParams)

        // An empty desc adds no TextView, leaving only the centred spinner.
        if (!TextUtils.isEmpty(desc)) {
            val textView = TextView(context)
            textView.text = desc
            textView.setTextColor(Color.WHITE)
            val textParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textParams.gravity = Gravity.CENTER
            layout.addView(textView, textParams)
        }

        addContentView(layout, layoutParams)
        setOnKeyListener(this)
    }

    /**
     * dispatchKeyEvent 会接收 KeyDown，KeyMultiple，KeyUp;
     * onKeyPreIme 只接收 KeyDown
     * onKey 接收 KeyDown，KeyUp
     * onKeyUp 只接收KeyUp
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // The key-down and key-up of a single back press both have repeat count 0, so both are
        // consumed and the dialog's default back handling never sees them; other keys return false
        // and proceed normally.
        return (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0)
    }
}
