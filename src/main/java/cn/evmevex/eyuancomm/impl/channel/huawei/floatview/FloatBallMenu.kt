/*
 * Builds the expandable menu shown beside the floating ball: a horizontal grid with one cell per
 * feature that the callback supplies. The constructor inflates the layout and sizes the grid from
 * the item count. It then hands the items to an adapter, which turns each one into an
 * icon-and-title cell whose click reports back to the callback. The adapter holds the same list as
 * the menu, so updateLayout's in-place reversal changes the order the adapter reads. updateLayout
 * also aligns the grid right when the ball is on the left, and left otherwise.
 */
package cn.evmevex.eyuancomm.impl.channel.huawei.floatview

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.evmevex.eyuancomm.comm.ext.setThrottleListener
import cn.evmevex.eyuancomm.comm.utils.ParamsUtils
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils

/**
 * 悬浮球扩展菜单
 *
 * @constructor
 *
 * @param context 上下文
 * @param callback 回调 [FloatingBallMenuCallback]
 */
class FloatBallMenu(val context: Context, private val callback: FloatingBallMenuCallback) {
    /** 悬浮球菜单项 */
    data class FloatBallMenuItem(val type: FloatFeature)

    /** 悬浮球菜单布局 */
    lateinit var contentView: View
    private lateinit var containerLayout: LinearLayout
    private lateinit var menuView: GridView
    /**
     * Records whether items is currently in reversed order, so updateLayout flips the list only
     * when the side changes; false matches the unreversed order that refreshMenu loads.
     */
    private var showRight: Boolean = false
    private var items: MutableList<FloatBallMenuItem> = ArrayList()
    /**
     * Pixel size of the menu, computed once in initViews; refreshMenu does not update it.
     */
    var width = 0
    var height = 0

    /**
     * initViews must run first, because refreshMenu writes to menuView, a lateinit that is
     * assigned only in initViews.
     */
    init {
        initViews()
        refreshMenu()
    }

    private fun refreshMenu() {
        @Suppress("FoldInitializerAndIfToElvis")
        this.items = callback.onInitMenuData()
        // One column per item lays every cell out in a single row, matching the width that
        // initViews derived from the item count.
        menuView.numColumns = this.items.size
        // The adapter receives the same list object that items holds, not a copy, so later
        // in-place changes to items reach the adapter's data.
        menuView.adapter =
            FloatingBallMenuAdapter(
                context,
                this.items
            )
    }

    /** 初始化布局 */
    private fun initViews() {
        val inflater = LayoutInflater.from(context)
        contentView = inflater.inflate(
            ResUtils.getResId(
                context,
                "yyxx_float_ball_menu",
                "layout"
            ), null
        )

        containerLayout =
            contentView.findViewById(
                ResUtils.getResId(
                    context,
                    "yyxx_ll_container",
                    "id"
                )
            )
        // This default right alignment matches showRight being false, which is the ball-on-left
        // case in updateLayout.
        containerLayout.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        menuView = contentView.findViewById(
            ResUtils.getResId(
                context,
                "yyxx_gv_menu",
                "id"
            )
        )

        // Each item gets 48 dp, so 3 items give a grid 144 dp wide, converted to pixels for the
        // current screen density.
        val menuWidth = DensityUtils.dip2px(
            context,
            callback.onInitMenuData().size * 48f
        )

        val params = LinearLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.marginEnd = DensityUtils.dip2px(context, 2.5f)
        menuView.layoutParams = params
        width = menuWidth
        // The height is one 48 dp cell, the same as the width given to each item.
        height = DensityUtils.dip2px(context, 48f)
    }

    /** 菜单适配器 */
    private inner class FloatingBallMenuAdapter(val context: Context, val items: List<FloatBallMenuItem>) :
        BaseAdapter() {
        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Builds a new cell from the item layout on each call, then sets its icon and title
         * according to item.type and the language setting.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = items[position]
            val itemView =
                View.inflate(
                    context,
                    ResUtils.getResId(
                        context,
                        "yyxx_float_ball_item",
                        "layout"
                    ),
                    null
                )
            val iconImageView = itemView.findViewById<ImageView>(
                ResUtils.getResId(
                    context,
                    "yyxx_iv_icon",
                    "id"
                )
            )

            val titleTextView = itemView.findViewById<TextView>(
                ResUtils.getResId(
                    context,
                    "yyxx_tv_desc",
                    "id"
                )
            )

            // 语言环境 2：越南语，其他为中文
            val lang: Int = ParamsUtils.getLangEnv(context)
            // A type with no branch here gets no icon or title set by this code.
            when (item.type) {
                FloatFeature.FEATURE_SWITCH -> {
                    iconImageView.setBackgroundResource(
                        ResUtils.getResId(
                            context,
                            "yyxx_float_switch_img",
                            "drawable"
                        )
                    )

                    if (lang == 2) {
                        titleTextView.text = "Đổi";

                    } else {
                        titleTextView.text = "切換賬號";
                    }

                }
                FloatFeature.FEATURE_CLOSE -> {
                    iconImageView.setBackgroundResource(
                        ResUtils.getResId(
                            context,
                            "yyxx_float_close_img",
                            "drawable"
                        )
                    )
                    if (lang == 2) {
                        titleTextView.text = "Ẩn";
                    } else {
                        titleTextView.text = "隱藏";
                    }

                }
                FloatFeature.FEATURE_LINK -> {
                    iconImageView.setBackgroundResource(
                        ResUtils.getResId(
                            context,
                            "yyxx_float_link_img",
                            "drawable"
                        )
                    )
                    if (lang == 2) {
                        titleTextView.text = "Liên Kết";
                    } else {
                        titleTextView.text = "賬號關聯";
                    }

                }
            }

            // The listener captures this item and position, so the callback receives the entry as
            // it stood when the cell was built.
            itemView.setThrottleListener {
                callback.onMenuItemClick(item, position)
            }

            return itemView
        }

    }

    /** 悬浮球扩展菜单回调函数 */
    interface FloatingBallMenuCallback {
        /**
         * This is called twice during construction, once for the width and once for the adapter;
         * the list from the second call is kept and later reversed in place by updateLayout.
         */
        fun onInitMenuData(): MutableList<FloatBallMenuItem>
        /**
         * Receives the clicked item and its position in the current order, which may be reversed.
         */
        fun onMenuItemClick(item: FloatBallMenuItem, pos: Int)
        fun onDismissMenu()
    }

    /** 悬浮球扩展菜单位置更新 */
    fun updateLayout(isLeftLocation: Boolean) {
        menuView.bringToFront()
        if (isLeftLocation) {
            // Reverses only when the side changes, so repeated calls for the same side leave the
            // order as it is.
            if (this.showRight) {
                this.items.reverse()
                this.showRight = false
            }
            containerLayout.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        } else {
            // Ball on the right: the order is flipped once so the item order mirrors the left side,
            // and the menu is aligned left.
            if (!this.showRight) {
                this.items.reverse()
                this.showRight = true
            }
            containerLayout.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
        }
    }
}
