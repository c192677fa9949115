/*
 * Shows a no-title, transparent-background dialog built from a caller-supplied layout, exposing
 * its content text and two buttons so callers can set text and click handlers. The constructor
 * does all setup through init, so the getters are usable as soon as it returns.
 */
package cn.evmevex.eyuancomm.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import cn.evmevex.support.ResUtils

class MessageDialog(
	context: Context, private val isLandscape: Boolean,
	/*
	 * 布局id
	 */
	private val contentViewId: Int,
	private val showRightButton: Boolean
) : Dialog(
	context
) {
	private lateinit var leftButton: Button
	private lateinit var rightButton: Button
	private lateinit var textView: TextView
	/**
	 * Views are found by resource name, so the given layout must contain views named
	 * yyxx_dialog_content, yyxx_dialog_left and yyxx_dialog_right.
	 */
	private fun initViews() {
		val view = LayoutInflater.from(context).inflate(contentViewId, null)
		setContentView(view)
		textView = view.findViewById(
			ResUtils.getResId(
				context,
				"yyxx_dialog_content",
				"id"
			)
		)
		leftButton = view.findViewById(
			ResUtils.getResId(
				context,
				"yyxx_dialog_left",
				"id"
			)
		)
		rightButton = view.findViewById(
			ResUtils.getResId(
				context,
				"yyxx_dialog_right",
				"id"
			)
		)
		if (showRightButton) {
			rightButton.visibility = View.VISIBLE
		} else {
			// GONE rather than INVISIBLE, so the hidden button takes no layout space.
			rightButton.visibility = View.GONE
		}
	}

	fun getLeftButton(): Button {
		return leftButton
	}

	fun getRightButton(): Button {
		return rightButton
	}

	fun getContentText(): TextView {
		return textView
	}

	/**
	 * Window features must be requested before content is set, so initViews, which calls
	 * setContentView, has to stay last.
	 */
	init {
		// 设置点击外部区域是否消失
		setCanceledOnTouchOutside(false)
		// 设置 dialog 背景
		window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		// 初始化相应的控件
		initViews()
	}
}
