/*
 * Compound input view that inflates its layout into itself. The layout holds a focus indicator, an
 * inner EditText and left and right icons, all found by resource name through ResUtils. The view
 * registers itself as the EditText's focus listener, so the indicator is visible only while the
 * EditText holds focus. Both icons start hidden and are exposed, with the other views, for callers
 * to set up.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import cn.evmevex.support.ResUtils

/**
 * 带焦点指示视图及左右图标的输入框
 */
class EventEditText @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr), View.OnFocusChangeListener {

    lateinit var focusView: View
        private set
    lateinit var leftImageView: ImageView
        private set
    lateinit var editText: EditText
        private set
    lateinit var rightImageView: ImageView
        private set

    init {
        initViews(context)
    }

    /**
     * This is only called for editText, the one view this listener is attached to; GONE also
     * removes the indicator's space from the layout.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            focusView.visibility = View.VISIBLE
        } else {
            focusView.visibility = View.GONE
        }
    }

    private fun initViews(context: Context) {
        LayoutInflater.from(context).inflate(
            ResUtils.getResId(context, "yyxx_event_edit_text_magic", "layout"),
            this
        )
        focusView = findViewById(ResUtils.getResId(context, "yyxx_eet_focus_view", "id"))
        focusView.visibility = View.GONE

        leftImageView = findViewById(ResUtils.getResId(context, "yyxx_eet_iv_left", "id"))
        leftImageView.visibility = View.GONE

        editText = findViewById(ResUtils.getResId(context, "yyxx_eet_input", "id"))
        editText.onFocusChangeListener = this

        rightImageView = findViewById(ResUtils.getResId(context, "yyxx_eet_iv_right", "id"))
        rightImageView.visibility = View.GONE
    }

}
