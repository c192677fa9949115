package cn.evmevex.eyuancomm.core.impl.skin.default_

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import cn.evmevex.eyuancomm.core.R
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils

/**
 * Compound input with a left icon, an EditText, a right icon and a focus indicator, sized from the
 * yyxx_EventEditText attributes.
 */
class EventEditText : LinearLayout,View.OnFocusChangeListener {

    /**
     * Every constructor chains to the three-argument one, so initViews always runs.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context, attrs)
    }

    /**
     * Assigned in initViews during construction, so these are always initialised once the view
     * exists.
     */
    lateinit var focusView:View
    private set
    lateinit var leftImageView: ImageView
    private set
    lateinit var editText:EditText
    private set
    lateinit var rightImageView:ImageView
    private set

// 焦点变化时显示或隐藏焦点指示视图
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Only the EditText's focus drives the indicator, since only it registers this listener.
        if (hasFocus){
           focusView.visibility=View.VISIBLE
        }else{
           focusView.visibility= GONE
        }
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        //加载布局
        val inflater = LayoutInflater.from(context)
        // The LayoutParams casts below require the inflated views to be direct children of this
        // LinearLayout.
        inflater.inflate(ResUtils.getResId(context,"yyxx_event_edit_text_0","layout"), this)
        //查找视图
        focusView = findViewById<View>(ResUtils.getResId(context,"yyxx_eet_focus_view","id"))
        // Indicator and both icons start hidden; callers must show the icons themselves.
        focusView.visibility=GONE
        leftImageView = findViewById<ImageView>(ResUtils.getResId(context,"yyxx_eet_iv_left","id"))
        leftImageView.visibility=GONE
        editText= findViewById<EditText>(ResUtils.getResId(context,"yyxx_eet_input","id"))
        editText.onFocusChangeListener=this
        rightImageView = findViewById<ImageView>(ResUtils.getResId(context,"yyxx_eet_iv_right","id"))
        rightImageView.visibility=GONE

        //获取属性值
        //初始化变量
        var lIH = DensityUtils.dip2px(context, 16f)
        var lIW = DensityUtils.dip2px(context, 16f)
        var lIMarginLeft = DensityUtils.dip2px(context, 5f)
        // Width 0 together with weight 1 makes the EditText fill the space left by the icons.
        var eTW = 0
        var eTH = ViewGroup.LayoutParams.WRAP_CONTENT
        var eTMarginLeft = DensityUtils.dip2px(context, 10f)
        // Kept as float pixels, e.g. 14sp at scaled density 2.0 gives 28px.
        var eTTS = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            14f,
            context.resources.displayMetrics
        )
        var rIW = DensityUtils.dip2px(context, 16f)
        var rIH = DensityUtils.dip2px(context, 16f)
        var rIMarginLeft = 0
        var rIMarginRight = DensityUtils.dip2px(context, 5f)

        attrs?.let {
            val typeArray = context.obtainStyledAttributes(it, R.styleable.yyxx_EventEditText)
            lIW=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_left_icon_width,lIW)
            lIH=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_left_icon_height,lIH)
            lIMarginLeft=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_left_icon_margin_left,lIMarginLeft)
            // getLayoutDimension also accepts match_parent (-1) and wrap_content (-2), not just
            // sizes.
            eTW=typeArray.getLayoutDimension(R.styleable.yyxx_EventEditText_yyxx_eet_input_width, 0)
            eTH=typeArray.getLayoutDimension(R.styleable.yyxx_EventEditText_yyxx_eet_input_height, ViewGroup.LayoutParams.WRAP_CONTENT)
            eTMarginLeft=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_input_margin_left,eTMarginLeft)
            eTTS=typeArray.getDimension(R.styleable.yyxx_EventEditText_yyxx_eet_input_text_size,eTTS)
            rIW=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_right_icon_width,rIW)
            rIH=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_right_icon_height,rIH)
            rIMarginLeft=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_right_icon_margin_left,rIMarginLeft)
            rIMarginRight=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_right_icon_margin_right,rIMarginRight)
            // All values are copied out before the TypedArray is released.
            typeArray.recycle()
        }

        val params1 = leftImageView.layoutParams as LayoutParams
        params1.width = lIW
        params1.height = lIH
        params1.leftMargin = lIMarginLeft
        leftImageView.layoutParams = params1
        val params2 = editText.layoutParams as LayoutParams
        params2.width = eTW
        params2.height = eTH
        // Weight applies only when the width is 0; an explicit width gets weight 0.
        params2.weight=if(eTW==0)1f else 0f
        params2.leftMargin = eTMarginLeft
        editText.layoutParams = params2
        // PX because eTTS is already in pixels; using SP here would scale it twice.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, eTTS)
        val params3 = rightImageView.layoutParams as LayoutParams
        params3.width = rIW
        params3.height = rIH
        params3.leftMargin = rIMarginLeft
        params3.rightMargin = rIMarginRight
        rightImageView.layoutParams = params3
    }
}
