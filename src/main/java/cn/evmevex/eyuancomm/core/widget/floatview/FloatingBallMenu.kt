/*
 * Builds a single-row menu of feature buttons from the items that the callback supplies. The
 * constructor inflates a layout chosen by appending suffix to its name, sizes the GridView at 48dp
 * per item and gives it one column per item. The adapter shows each item's icon from a bundled
 * drawable, or from ImageCache when iconUrl is set. It also sets a description text and forwards
 * taps to callback.onItemClick with a one-second debounce. setAlignRight switches the container
 * gravity and changes where the adapter places iv_sale for the charge item the next time it builds
 * that item's view.
 */
package cn.evmevex.eyuancomm.core.widget.floatview

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.evmevex.eyuancomm.core.entity.FloatFeature
import cn.evmevex.eyuancomm.core.utils.ImageCache
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.encryption.Md5Utils

/**
 * 悬浮球菜单组件
 * 负责菜单的显示、交互和布局
 */
class FloatingBallMenu(context: Context, private val callback: MenuCallback, val suffix: String) {

    // 菜单视图
    private lateinit var containerLayout: LinearLayout
    /**
     * The root of the inflated layout; callers use it directly, and it holds the container, the
     * grid and iv_sale.
     */
    lateinit var contentView: View
    private lateinit var menuView: GridView
    /**
     * Its x is set by the adapter only while it builds the charge item's view, so its position
     * follows that item's index in the grid.
     */
    lateinit var iv_sale: ImageView

    // 菜单项数据
    private var items: List<MenuItem> = mutableListOf()

    // 上下文
    private val context: Context = context

    // 菜单位置状态
    private var alignRight: Boolean = true

    /**
     * initViews must run first: setupMenu uses menuView, a lateinit property, and would throw if
     * it were read before assignment.
     */
    init {
        initViews()
        setupMenu()
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        // suffix is appended to the layout, item layout and drawable names, so one class can serve
        // several resource sets.
        contentView = LayoutInflater.from(context)
            .inflate(ResUtils.getResId(context, "yyxx_floating_ball_menu$suffix", "layout"), null)
        containerLayout= contentView.findViewById(ResUtils.getResId(context, "yyxx_ll_container", "id"))
        containerLayout.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        menuView = contentView.findViewById(ResUtils.getResId(context, "yyxx_gv_menu", "id"))
        iv_sale = contentView.findViewById(ResUtils.getResId(context, "iv_sale", "id"))
        // The grid width is 48dp per item, so 4 items give 192dp. getMenuItems is called here and
        // again in setupMenu, so both calls must return lists of the same size for the width and
        // column count to match.
        val lp = LinearLayout.LayoutParams(
            DensityUtils.dip2px(context,48f * callback.getMenuItems().size),
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp.setMarginEnd(DensityUtils.dip2px(context,2.5f))
        menuView.layoutParams = lp

    }

    /**
     * 设置菜单
     */
    private fun setupMenu() {
        // 获取菜单项数据
        items = callback.getMenuItems()

        // 创建适配器
        val adapter = MenuAdapter(context, items)
        // One column per item keeps every entry in a single row that exactly fills the width set
        // in initViews.
        menuView.numColumns = items.size
        menuView.adapter = adapter
    }

    /**
     * 设置左右吸边
     */
    fun setAlignRight(alignRight: Boolean) {
        // Raises the grid above its siblings in the container, so it draws over them where they
        // overlap.
        menuView.bringToFront()
        // Changing this does not refresh the adapter; the new value takes effect only when getView
        // runs again.
        this.alignRight = alignRight;
        if(alignRight){
            containerLayout.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        }else{
            containerLayout.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
        }
    }

    /**
     * 菜单项数据类
     */
    data class MenuItem(
        val type: FloatFeature,
        val iconUrl: String,
        val url: String
    )

    /**
     * 菜单回调接口
     */
    interface MenuCallback {
        /**
         * Called twice during construction, once for sizing and once for the adapter data.
         */
        fun getMenuItems(): List<MenuItem>
        /**
         * Receives the tapped item and its index in the list that setupMenu obtained.
         */
        fun onItemClick(item: MenuItem, position: Int)
    }

    /**
     * 菜单适配器
     */
    private inner class MenuAdapter(
        private val context: Context,
        private val items: List<MenuItem>
    ) : BaseAdapter() {

        override fun getCount(): Int = items.size

        override fun getItem(position: Int): Any = items[position]

        /**
         * The position is used as the id, because items carry no id of their own.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * convertView is not reused, so every call inflates a new item view and attaches a new
         * click listener.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = items[position]

            val view =
                View.inflate(context, ResUtils.getResId(context, "yyxx_floating_ball_item$suffix", "layout"), null)

            val iconView = view.findViewById<ImageView>(ResUtils.getResId(context, "yyxx_iv_icon", "id"))
            val descView = view.findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_desc", "id"))

            // Every branch follows the same rule. An empty iconUrl selects the bundled drawable
            // named for the feature plus suffix, and otherwise the icon comes from ImageCache. A
            // type not listed here leaves the icon and text as inflated.
            when (item.type) {

                // 会员
                FloatFeature.FEATURE_MEMBER -> {
                    if (TextUtils.isEmpty(item.iconUrl)) {
                        iconView.setImageResource(
                            ResUtils.getResId(
                                context,
                                "yyxx_float_member_img$suffix",
                                "drawable"
                            )
                        );
                    } else {
                        // The cache key is the MD5 of the URL, so the bitmap must already be
                        // stored under that key; nothing is downloaded here.
                        val key = Md5Utils.encodeByMD5(item.iconUrl)
                        iconView.setImageBitmap(ImageCache.getBitmap(context, key))
                    }
                    descView.text = ResUtils.getResString(context, "yyxx_tv_float_member_desc")
                }

                // 福利
                FloatFeature.FEATURE_GIF -> {
                    if (TextUtils.isEmpty(item.iconUrl)) {
                        iconView.setImageResource(
                            ResUtils.getResId(
                                context,
                                "yyxx_float_gif_img$suffix",
                                "drawable"
                            )
                        );
                    } else {
                        val key = Md5Utils.encodeByMD5(item.iconUrl)
                        iconView.setImageBitmap(ImageCache.getBitmap(context, key))
                    }
                    descView.text = ResUtils.getResString(context, "yyxx_tv_float_gif_desc")
                }

                // 客服
                FloatFeature.FEATURE_GM -> {
                    if (TextUtils.isEmpty(item.iconUrl)) {
                        iconView.setImageResource(
                            ResUtils.getResId(
                                context,
                                "yyxx_float_gm_img$suffix",
                                "drawable"
                            )
                        );
                    } else {
                        val key = Md5Utils.encodeByMD5(item.iconUrl)
                        iconView.setImageBitmap(ImageCache.getBitmap(context, key))
                    }
                    descView.text = ResUtils.getResString(context, "yyxx_tv_float_gm_desc")
                }

                // 邮箱
                FloatFeature.FEATURE_EMAIL -> {
                    if (TextUtils.isEmpty(item.iconUrl)) {
                        iconView.setImageResource(
                            ResUtils.getResId(
                                context,
                                "yyxx_float_email_img$suffix",
                                "drawable"
                            )
                        );
                    } else {
                        val key = Md5Utils.encodeByMD5(item.iconUrl)
                        iconView.setImageBitmap(ImageCache.getBitmap(context, key))
                    }
                    descView.text = ResUtils.getResString(context, "yyxx_tv_float_email_desc")
                }

                // 充值
                FloatFeature.FEATURE_CHARGE -> {
                    if (TextUtils.isEmpty(item.iconUrl)) {
                        iconView.setImageResource(
                            ResUtils.getResId(
                                context,
                                "yyxx_float_charge_img$suffix",
                                "drawable"
                            )
                        );
                    } else {
                       val key = Md5Utils.encodeByMD5(item.iconUrl)
                        iconView.setImageBitmap(ImageCache.getBitmap(context, key))
                    }
                    descView.text = ResUtils.getResString(context, "yyxx_tv_float_charge_desc")
                    // For example, with the charge item at position 2, right alignment puts the
                    // badge at 144dp (48 × 3) and left alignment at 96dp (48 × 2).
                    if (alignRight) {
                        iv_sale.x = DensityUtils.dip2px(context,48f * (position+1)).toFloat()
                    } else {
                        iv_sale.x = DensityUtils.dip2px(context,48f * (position)).toFloat()
                    }
                }

                // 邀请
                FloatFeature.FEATURE_INVITE -> {
                    if (TextUtils.isEmpty(item.iconUrl)) {
                        iconView.setImageResource(
                            ResUtils.getResId(
                                context,
                                "yyxx_float_invite_img$suffix",
                                "drawable"
                            )
                        );
                    } else {
                        val key = Md5Utils.encodeByMD5(item.iconUrl)
                        iconView.setImageBitmap(ImageCache.getBitmap(context, key))
                    }
                    descView.text = ResUtils.getResString(context, "yyxx_tv_float_invite_desc")
                }

                // 切换账号
                FloatFeature.FEATURE_LOGOUT -> {
                    if (TextUtils.isEmpty(item.iconUrl)) {
                        iconView.setImageResource(
                            ResUtils.getResId(
                                context,
                                "yyxx_float_switch_img$suffix",
                                "drawable"
                            )
                        );
                    } else {
                        val key = Md5Utils.encodeByMD5(item.iconUrl)
                        iconView.setImageBitmap(ImageCache.getBitmap(context, key))
                    }
                    descView.text = ResUtils.getResString(context, "yyxx_tv_float_switch_desc")
                }
            }
            // 设置点击事件（带防抖功能）
            view.setOnClickListener(object : View.OnClickListener {
                // Kept per listener, so every newly built item view starts with 0 and accepts its
                // first tap.
                private var lastClickTime = 0L

                override fun onClick(v: View) {
                    val now = System.currentTimeMillis()
                    // For example, taps at t and t + 800 ms trigger once, and a tap at t + 1200 ms
                    // triggers again; a gap of exactly 1000 ms is ignored.
                    if (now - lastClickTime > 1000L) {
                        lastClickTime = now
                        callback.onItemClick(item, position)
                    }
                }
            })
            return view
        }
    }

  }
