/*
 * A LinearLayout compound input: it inflates a layout found by resource name holding a focus
 * indicator, a left icon, an EditText and a right icon, then sizes them from XML attributes or
 * from dp/sp defaults. The view registers itself as the EditText's focus listener, so the
 * indicator is visible only while the EditText has focus. Every constructor ends in the
 * three-argument one, which runs initViews once. The children are exposed as lateinit properties
 * that outside code can read but not replace.
 */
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

class EventEditText : LinearLayout,View.OnFocusChangeListener {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Both shorter constructors delegate here, so initViews runs exactly once per instance,
     * whichever constructor the inflater or code uses.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context, attrs)
    }

    /**
     * Assigned only in initViews; the private setters stop callers from swapping the views, while
     * their visibility and content can still be changed.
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
        if (hasFocus){
           focusView.visibility=View.VISIBLE
        }else{
           // GONE rather than INVISIBLE, so the hidden indicator takes no space in the layout.
           focusView.visibility= GONE
        }
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        //加载布局
        val inflater = LayoutInflater.from(context)
        // Inflates with this view as the root, so the inflated content is attached under this
        // LinearLayout before the lookups below run.
        inflater.inflate(ResUtils.getResId(context,"yyxx_event_edit_text_0","layout"), this)
        //查找视图
        focusView = findViewById<View>(ResUtils.getResId(context,"yyxx_eet_focus_view","id"))
        focusView.visibility=GONE
        leftImageView = findViewById<ImageView>(ResUtils.getResId(context,"yyxx_eet_iv_left","id"))
        // Both icons start GONE and nothing in this class shows them; callers must make
        // leftImageView or rightImageView visible themselves.
        leftImageView.visibility=GONE
        editText= findViewById<EditText>(ResUtils.getResId(context,"yyxx_eet_input","id"))
        // Only the EditText's focus drives the indicator, not focus on this container.
        editText.onFocusChangeListener=this
        rightImageView = findViewById<ImageView>(ResUtils.getResId(context,"yyxx_eet_iv_right","id"))
        rightImageView.visibility=GONE

        //获取属性值
        //初始化变量
        var leftIconHeight = DensityUtils.dip2px(context, 16f)
        var leftIconWidth = DensityUtils.dip2px(context, 16f)
        var leftIconMarginLeft = DensityUtils.dip2px(context, 5f)
        // A width of 0 is the default and, further down, means the input fills the remaining space
        // through weight 1.
        var inputWidth = 0
        var inputHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        var inputMarginLeft = DensityUtils.dip2px(context, 10f)
        // 14sp converted to pixels with the current display metrics; for example, at a
        // scaledDensity of 2.0 this gives 28px.
        var inputTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            14f,
            context.resources.displayMetrics
        )
        var rightIconWidth = DensityUtils.dip2px(context, 16f)
        var rightIconHeight = DensityUtils.dip2px(context, 16f)
        var rightIconMarginLeft = 0
        var rightIconMarginRight = DensityUtils.dip2px(context, 5f)

        // With no attrs (construction from code) the defaults above stand; otherwise each
        // attribute falls back to its default when absent.
        attrs?.let {
            val typeArray = context.obtainStyledAttributes(it, R.styleable.yyxx_EventEditText)
            leftIconWidth=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_left_icon_width,leftIconWidth)
            leftIconHeight=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_left_icon_height,leftIconHeight)
            leftIconMarginLeft=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_left_icon_margin_left,leftIconMarginLeft)
            // getLayoutDimension also accepts match_parent and wrap_content, which arrive as -1
            // and -2, while the icon sizes use getDimensionPixelSize and accept only real
            // dimensions.
            inputWidth=typeArray.getLayoutDimension(R.styleable.yyxx_EventEditText_yyxx_eet_input_width, 0)
            inputHeight=typeArray.getLayoutDimension(R.styleable.yyxx_EventEditText_yyxx_eet_input_height, ViewGroup.LayoutParams.WRAP_CONTENT)
            inputMarginLeft=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_input_margin_left,inputMarginLeft)
            inputTextSize=typeArray.getDimension(R.styleable.yyxx_EventEditText_yyxx_eet_input_text_size,inputTextSize)
            rightIconWidth=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_right_icon_width,rightIconWidth)
            rightIconHeight=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_right_icon_height,rightIconHeight)
            rightIconMarginLeft=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_right_icon_margin_left,rightIconMarginLeft)
            rightIconMarginRight=typeArray.getDimensionPixelSize(R.styleable.yyxx_EventEditText_yyxx_eet_right_icon_margin_right,rightIconMarginRight)
            // Returns the TypedArray to the system, so it must come after the last read.
            typeArray.recycle()
        }

        // The casts assume each child carries LinearLayout.LayoutParams, meaning the icons and
        // input sit directly in a LinearLayout; any other params type throws ClassCastException.
        val leftParams = leftImageView.layoutParams as LayoutParams
        leftParams.width = leftIconWidth
        leftParams.height = leftIconHeight
        leftParams.leftMargin = leftIconMarginLeft
        leftImageView.layoutParams = leftParams
        val inputParams = editText.layoutParams as LayoutParams
        inputParams.width = inputWidth
        inputParams.height = inputHeight
        // Weight 1 with width 0 makes the input fill the space the icons leave. Any explicit
        // width, including -1 or -2, turns weight off. For example, inputWidth 0 gives weight 1f,
        // and inputWidth 200px gives weight 0f.
        inputParams.weight=if(inputWidth==0)1f else 0f
        inputParams.leftMargin = inputMarginLeft
        editText.layoutParams = inputParams
        // PX because inputTextSize is already in pixels; using SP here would scale it twice.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize)
        val rightParams = rightImageView.layoutParams as LayoutParams
        rightParams.width = rightIconWidth
        rightParams.height = rightIconHeight
        rightParams.leftMargin = rightIconMarginLeft
        rightParams.rightMargin = rightIconMarginRight
        rightImageView.layoutParams = rightParams
    }
}
