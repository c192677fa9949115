/*
 * Builds a forget-password dialog with a phone page and an email page held in a NoScrollViewPager
 * and switched through a radio group. The constructor first sets the window options, then
 * initViews inflates the main layout and both page containers, finding every view by resource name
 * through ResUtils. The phone page has an area-code dropdown that is filled during construction,
 * from SDK init data or a fixed fallback list. The arrow toggles the dropdown, and picking a row
 * stores the code that getAreaCode returns. The return, arrow and row clicks go through a throttle
 * that blocks the view for one second. The account, phone, email and confirm views are public so
 * callers can read input and attach confirm actions.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.impl.skin.default_.EventEditText
import cn.evmevex.eyuancomm.core.widget.NoScrollViewPager
import cn.evmevex.support.ResUtils

/**
 * 平台玩家帐号忘记密码对弹窗
 */

class ForgetPwdDialog(context: Context, landscape: Boolean) : Dialog(context) {
    private val landscape: Boolean = landscape
    private lateinit var viewPager: NoScrollViewPager
    private lateinit var rgSelector: RadioGroup
    private lateinit var btnPhone: RadioButton
    private lateinit var btnEmail: RadioButton
    private lateinit var pagerAdapter: ViewListPagerAdapter
    private lateinit var phoneContainer: View
    private lateinit var emailContainer: View
    private lateinit var tvTitle: TextView
    lateinit var ivReturn: ImageView
    lateinit var eetPhoneAccount: EventEditText
        private set
    /**
     * Holds the last code picked in the dropdown. Only AreaItemClickListener sets it, so until a
     * pick it differs from what tvArea shows, which starts as a label string.
     */
    private var areaCode: String = ""
    lateinit var tvArea: TextView
    lateinit var ivArrow: ImageView
    lateinit var eetPhone: EventEditText
        private set
    lateinit var btnPhoneConfirm: Button
    private lateinit var rlAreaList: RelativeLayout
    private lateinit var llAreaList: LinearLayout
    private lateinit var svAreaList: ScrollView
    /**
     * packUpResId and packDownResId are drawable ids resolved in initViews. toggleAreaList swaps
     * between them to show whether the list is open.
     */
    private var packUpResId: Int = 0
    private var packDownResId: Int = 0
    lateinit var eetEmailAccount: EventEditText
        private set
    lateinit var eetEmail: EventEditText
        private set
    lateinit var btnEmailConfirm: Button
    /**
     * Filled by loadAreaCodes, rendered by refreshAreaList and cleared by dismiss.
     */
    private val areaList: MutableList<String> = ArrayList()

    /**
     * requestWindowFeature must run before setContentView, which initViews calls. Android rejects
     * a feature request once content has been added, so this order must be kept.
     */
    init {
        this.setCanceledOnTouchOutside(false)
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        initViews(context)
    }

    /**
     * Returns the picked code rather than tvArea's text, so the label shown before any pick is
     * never returned as a code.
     */
    fun getAreaCode(): String {
        return areaCode
    }

    /**
     * After the window closes, the cached codes are dropped and the dropdown is hidden. This means
     * the dialog does not reopen with the list expanded.
     */
    override fun dismiss() {
        super.dismiss()
        areaList.clear()
        rlAreaList.visibility = View.GONE
    }

    private fun initViews(context: Context) {
        val inflater = LayoutInflater.from(context)
        // 动态加载忘记密码弹窗视图
        var layoutResId = ResUtils.getResId(context, "yyxx_forget_pwd_dialog_0", "layout")
        // Inflating with a null root means the root view's layout_* attributes are not applied by
        // the inflater.
        val view = inflater.inflate(layoutResId, null)
        this.setContentView(view)
        // 初始化标题栏视图
        var viewResId = ResUtils.getResId(context, "yyxx_vp", "id")
        viewPager = view.findViewById<NoScrollViewPager>(viewResId)
        viewResId = ResUtils.getResId(context, "yyxx_rg_selector", "id")
        rgSelector = view.findViewById<RadioGroup>(viewResId)
        viewResId = ResUtils.getResId(context, "yyxx_btn_phone", "id")
        btnPhone = view.findViewById<RadioButton>(viewResId)
        btnPhone.text  = ResUtils.getResString(context, "yyxx_forget_pwd_tab_phone")
        viewResId = ResUtils.getResId(context, "yyxx_btn_email", "id")
        btnEmail = view.findViewById<RadioButton>(viewResId)
        btnEmail.text  = ResUtils.getResString(context, "yyxx_forget_pwd_tab_email")
        viewResId = ResUtils.getResId(context, "yyxx_tv_title", "id")
        tvTitle = view.findViewById<TextView>(viewResId)
        tvTitle.text = ResUtils.getResString(context, "yyxx_tv_forget_pwd_title")
        viewResId = ResUtils.getResId(context, "yyxx_iv_return", "id")
        ivReturn = view.findViewById<ImageView>(viewResId)
        // Tapping return dismisses the dialog, and the return view stays unclickable for 1000 ms
        // afterwards.
        ivReturn.setOnClickListener(ReturnClickListener(ivReturn, 1000L, this));
        // 初始化手机找回密码容器布局
        layoutResId = ResUtils.getResId(context, "yyxx_forget_pwd_phone_container_0", "layout");
        // The container is inflated without a parent. ViewListPagerAdapter attaches it to the
        // pager later.
        phoneContainer = View.inflate(context, layoutResId, null);
        packUpResId = ResUtils.getResId(context, "yyxx_pack_up_white_img", "drawable");
        packDownResId = ResUtils.getResId(context, "yyxx_pack_down_white_img", "drawable");
        // The email container reuses the same id name. Each lookup is scoped to its own container,
        // so the two fields do not collide.
        viewResId = ResUtils.getResId(context, "yyxx_eet_account", "id")
        eetPhoneAccount = phoneContainer.findViewById<EventEditText>(viewResId)
        var resId = ResUtils.getResId(context, "yyxx_account_img", "drawable")
        eetPhoneAccount.leftImageView.setBackgroundResource(resId)
        eetPhoneAccount.leftImageView.visibility = View.VISIBLE
        resId = ResUtils.getResId(context, "yyxx_hint_account", "string")
        eetPhoneAccount.editText.setHint(resId)
        viewResId = ResUtils.getResId(context, "yyxx_tv_area", "id")
        tvArea = phoneContainer.findViewById<TextView>(viewResId)
        tvArea.text = ResUtils.getResString(context, "yyxx_tv_area_code")
        viewResId = ResUtils.getResId(context, "yyxx_iv_arrow", "id")
        ivArrow = phoneContainer.findViewById<ImageView>(viewResId)
        ivArrow.setOnClickListener(ArrowClickListener(ivArrow, 1000L,  this))
        viewResId = ResUtils.getResId(context, "yyxx_eet_phone", "id")
        eetPhone = phoneContainer.findViewById<EventEditText>(viewResId)
        resId = ResUtils.getResId(context, "yyxx_hint_phone", "string")
        eetPhone.editText.setHint(resId)
        viewResId = ResUtils.getResId(context, "yyxx_rl_area_list", "id")
        rlAreaList = phoneContainer.findViewById<RelativeLayout>(viewResId)
        // Starting hidden means toggleAreaList's first call opens the list and shows the pack-up
        // arrow.
        rlAreaList.visibility = View.GONE
        viewResId = ResUtils.getResId(context, "yyxx_ll_area_list", "id")
        llAreaList = phoneContainer.findViewById<LinearLayout>(viewResId)
        viewResId = ResUtils.getResId(context, "yyxx_sv_area_list", "id")
        svAreaList = phoneContainer.findViewById<ScrollView>(viewResId)
        viewResId = ResUtils.getResId(context, "yyxx_btn_confirm", "id")
        btnPhoneConfirm = phoneContainer.findViewById<Button>(viewResId)
        btnPhoneConfirm.text = ResUtils.getResString(context, "yyxx_tv_confirm")
        // 缓存区号信息并刷新UI
        loadAreaCodes(context)
        // 初始化邮箱找回密码容器布局
        layoutResId = ResUtils.getResId(context, "yyxx_forget_pwd_email_container_0", "layout")
        // Built like the phone page, but with a second field for the email address and no area
        // dropdown.
        emailContainer = View.inflate(context, layoutResId, null)
        viewResId = ResUtils.getResId(context, "yyxx_eet_account", "id")
        eetEmailAccount = emailContainer.findViewById<EventEditText>(viewResId)
        resId = ResUtils.getResId(context, "yyxx_account_img", "drawable")
        eetEmailAccount.leftImageView.setBackgroundResource(resId)
        eetEmailAccount.leftImageView.visibility = View.VISIBLE
        resId = ResUtils.getResId(context, "yyxx_hint_account", "string")
        eetEmailAccount.editText.setHint(resId)
        viewResId = ResUtils.getResId(context, "yyxx_eet_email", "id")
        eetEmail = emailContainer.findViewById<EventEditText>(viewResId)
        resId = ResUtils.getResId(context, "yyxx_email2_img", "drawable")
        eetEmail.leftImageView.setBackgroundResource(resId)
        eetEmail.leftImageView.visibility = View.VISIBLE
        resId = ResUtils.getResId(context, "yyxx_hint_email", "string")
        eetEmail.editText.setHint(resId)
        viewResId = ResUtils.getResId(context, "yyxx_btn_confirm", "id")
        btnEmailConfirm = emailContainer.findViewById<Button>(viewResId)
        btnEmailConfirm.text = ResUtils.getResString(context, "yyxx_tv_confirm")
        // 设置手机与邮箱两个分页
        val viewList = mutableListOf<View>(this.phoneContainer,
            this.emailContainer
        )
        // Page 0 is the phone container and page 1 is the email container. The radio and page
        // listeners below depend on this order.
        pagerAdapter = ViewListPagerAdapter(viewList)
        viewPager.adapter = pagerAdapter
        // 切换页面
        rgSelector.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == btnPhone.id) {
                // Only the phone button maps to page 0. Any other checked id, including the email
                // button, selects page 1.
                viewPager.setCurrentItem(0)
            } else {
                viewPager.setCurrentItem(1)
            }
        }
        // Keeps the radio group in step when the page changes from code, so the tab and the page
        // never disagree.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    btnPhone.isChecked = true
                } else {
                    btnEmail.isChecked = true
                }
            }
        })
        // Opens on the phone page.
        viewPager.currentItem = 0

    }

    /**
     * 刷新区号列表，添加带有监听事件的区号项
     */
    private fun refreshAreaList(context: Context) {
        // Clears earlier rows so that a repeated call redraws the list instead of appending
        // duplicates.
        llAreaList.removeAllViews()
        val height: Int
        if (tvArea.layoutParams != null) {
            // Each row copies tvArea's layout height. If tvArea has no layout params, 100 pixels
            // is used.
            height = tvArea.layoutParams.height
        } else {
            height = 100
        }
        val listHeight: Int
        // The visible list is capped at two rows and the rest scrolls. With height 100, four codes
        // give listHeight 200, one code gives 100 and an empty list gives 0.
        if (areaList.size < 2) {
            listHeight = areaList.size * height
        } else {
            listHeight = height * 2
        }
        // 动态加载区号项
        for (areaCode in areaList) {
            // A divider is made on every pass but added only when a row already exists. This puts
            // dividers between rows and never before the first, so three codes give five children:
            // row, line, row, line, row.
            val line = View(context)
            val lineParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2)
            line.layoutParams = lineParams
            line.setBackgroundColor(Color.parseColor("#E6FFFFFF"))
            if (llAreaList.childCount > 0) {
                llAreaList.addView(line)
            }
            val layoutResId = ResUtils.getResId(
                context, "yyxx_area_list_item_0", "layout")
            val inflater = LayoutInflater.from(context)
            val item = inflater.inflate(layoutResId, null)
            if (item != null) {
                val resId = ResUtils.getResId(
                    context, "yyxx_tv_area", "id")
                val tvAreaCode = item.findViewById<TextView>(resId)
                tvAreaCode.gravity = Gravity.CENTER
                tvAreaCode.text = areaCode
                // Each row gets its own listener that captures that row's code string.
                item.setOnClickListener(AreaItemClickListener(item, 1000L, this, areaCode))
                item.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, height)
                // Inserting at childCount appends, keeping rows in areaList order.
                llAreaList.addView(item, llAreaList.childCount)
            }
        }
        val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, listHeight)
        // Replaces the scroll view's params so its height matches listHeight, which limits how
        // much of llAreaList shows at once.
        svAreaList.layoutParams = params
    }

    /**
     * 缓存区号动态数据
     */
    private fun loadAreaCodes(context: Context) {
        // 首先判断初始化缓存信息中区号相关数据是否为null
        if (!EYuanGameSdk.initBean?.areaCodeList.isNullOrEmpty()) {
            // Appends rather than replaces. It runs once during construction, so areaList is empty
            // beforehand.
            EYuanGameSdk.initBean?.areaCodeList?.forEach {
                areaList.add(it)
            }
        } else {
            // 如果返回的区号数据为空，使用地域测试区号
            areaList.add("86")
            // This fallback list is used when init data is missing or has no codes.
            areaList.add("852")
            areaList.add("853")
            areaList.add("886")
        }
        // Rows are built right after loading, so the list is ready before the user first opens it.
        refreshAreaList(context)
    }

    private fun toggleAreaList() {
        // Visibility is the only open/closed state. The arrow image always follows it: pack-up
        // when opening, pack-down when closing.
        if (rlAreaList.visibility == View.GONE) {
            ivArrow.setImageResource(packUpResId)
            rlAreaList.visibility = View.VISIBLE
        } else {
            ivArrow.setImageResource(packDownResId)
            rlAreaList.visibility = View.GONE
        }
    }

    /**
     * Serves a fixed list of already built views. The pager attaches and detaches the same
     * instances instead of creating new ones.
     */
    private class ViewListPagerAdapter(
            private val views: List<View>) : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the view object that instantiateItem returned, which is the page view
            // itself.
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return views.size
        }

        override fun instantiateItem(container: ViewGroup,
                                     position: Int): Any {
            // Reuses the stored view for this position, so text typed on a page belongs to that
            // one instance.
            val view = views[position]
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Because instantiateItem returns the view itself, a page matches only its own view.
            return view == obj
        }

    }


    /**
     * Wraps a click action with a lockout. The view is made unclickable before the action runs and
     * becomes clickable again after delay milliseconds.
     */
    private open class ThrottledClickListener(
        private val itemView: View,
        private val delay: Long,
        private val action: () -> Unit
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            itemView.isClickable = false
            action()
            // The re-enable is posted on the view, so it runs on the UI thread after the delay
            // even if the action dismissed the dialog.
            itemView.postDelayed({ itemView.isClickable = true }, delay)
        }
    }

    /**
     * Binds dismiss on this dialog instance, so the return button closes the dialog with the same
     * throttle.
     */
    private class ReturnClickListener(itemView: View, delay: Long, dialog: ForgetPwdDialog) :
        ThrottledClickListener(itemView, delay, dialog::dismiss)

    /**
     * Opens or closes the area dropdown, with the same one-second lockout on the arrow.
     */
    private class ArrowClickListener(itemView: View, delay: Long, dialog: ForgetPwdDialog) :
        ThrottledClickListener(itemView, delay, dialog::toggleAreaList)

    /**
     * Picking a code closes the list and shows the code as the chosen area.
     */
    private class AreaItemClickListener(itemView: View, delay: Long, dialog: ForgetPwdDialog, code: String) :
        ThrottledClickListener(itemView, delay, {
            /**
             * The list is open whenever a row can be tapped, so this toggle closes it. The code is
             * then shown in tvArea and stored for getAreaCode.
             */
            dialog.toggleAreaList()
            dialog.tvArea.text = code
            dialog.areaCode = code
        })
}
