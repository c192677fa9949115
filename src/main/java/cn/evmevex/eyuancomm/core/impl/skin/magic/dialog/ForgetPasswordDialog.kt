/*
 * Builds a password-recovery dialog with two pages, one for phone and one for email, hosted in a
 * NoScrollViewPager and switched by a radio-button tab group. The init block inflates the main
 * layout and both page layouts, binds their views by resource-name lookups through ResUtils, fills
 * the area-code dropdown, then wires tabs and pager so each follows the other. On the phone page
 * the arrow opens and closes the dropdown, and picking an item stores its code in areaCode and
 * shows it in areaText. Every click listener here makes its view unclickable for 1000 ms, then a
 * posted Runnable makes it clickable again.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic.dialog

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
import android.widget.EditText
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
import cn.evmevex.eyuancomm.core.widget.NoScrollViewPager
import cn.evmevex.support.ResUtils

class ForgetPasswordDialog(context: Context, private val landscape: Boolean) : Dialog(context) {
    private var titleText: TextView
    lateinit var returnImage: ImageView
    private val viewPager: NoScrollViewPager
    private val tabGroup: RadioGroup
    private val emailRadio: RadioButton
    private val phoneRadio: RadioButton
    private val phoneContainer: View
    private val emailContainer: View
    private val pagerAdapter: ViewListPagerAdapter
    lateinit var areaText: TextView
    lateinit var arrowImage: ImageView
    /**
     * Drawable ids for the closed and open arrow. They hold 0 until init resolves them, which
     * happens before any click can reach toggleAreaList.
     */
    private var arrowDownRes: Int
    private var arrowUpRes: Int
    /**
     * Codes shown in the dropdown. loadAreaCodes fills it once during init, and dismiss empties
     * it.
     */
    private val areaCodes: MutableList<String>
    private val areaListLayout: RelativeLayout
    /**
     * Written only by AreaItemClickListener, which as a nested class can use the private setter.
     * Until an item is clicked it keeps the value set in init.
     */
    var areaCode: String
        private set
    private val areaListContainer: LinearLayout
    private val areaListScroll: ScrollView
    /**
     * The confirm buttons get text here but no click listener, so a handler has to be attached
     * from outside.
     */
    lateinit var emailConfirmButton: Button
    lateinit var phoneAccountInput: EditText
        private set
    lateinit var emailAccountInput: EditText
        private set
    lateinit var emailInput: EditText
        private set
    lateinit var phoneConfirmButton: Button
    lateinit var phoneInput: EditText
        private set

    /**
     * Serves a fixed list of already-built page views. Position 0 is the phone page and position 1
     * is the email page.
     */
    private class ViewListPagerAdapter(private val views: MutableList<View>) : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return this.views.size
        }

        /**
         * The key returned by instantiateItem is the page view itself, so identity comparison is
         * enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * Adds the very same stored view each time. Adding a view that still has a parent throws,
         * so destroyItem must have removed it before it is instantiated again.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view: View = this.views.get(position)
            container.addView(view)
            return view
        }
    }

    /**
     * Guards the return icon against repeated taps. The view stays unclickable for delay ms after
     * a click.
     */
    private class DismissClickListener(
        private val itemView: View,
        private val delay: Long,
        private val dialog: ForgetPasswordDialog
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            this.itemView.isClickable = false
            dialog.dismiss()
            // The re-enable is posted on the item view rather than the dialog, so it still runs
            // after the dialog has closed.
            this.itemView.postDelayed(DismissReenableRunnable(this.itemView), this.delay)
        }
    }

    private class DismissReenableRunnable(private val itemView: View) : Runnable {
        override fun run() {
            this.itemView.isClickable = true
        }
    }

    private class AreaToggleClickListener(
        private val itemView: View,
        private val delay: Long,
        private val dialog: ForgetPasswordDialog
    ) : View.OnClickListener {
        /**
         * Same tap guard as DismissClickListener, but it opens or closes the area list instead of
         * closing the dialog.
         */
        override fun onClick(v: View) {
            this.itemView.isClickable = false
            dialog.toggleAreaList()
            this.itemView.postDelayed(AreaToggleReenableRunnable(this.itemView), this.delay)
        }
    }

    private class AreaToggleReenableRunnable(private val itemView: View) : Runnable {

        override fun run() {
            this.itemView.isClickable = true
        }
    }

    /**
     * Bound to one dropdown row and the code that row shows.
     */
    private class AreaItemClickListener(
        private val itemView: View,
        private val delay: Long,
        private val dialog: ForgetPasswordDialog,
        private val code: String
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            this.itemView.isClickable = false
            // The row is only visible while the list is open, so this toggle always closes it and
            // flips the arrow back down.
            dialog.toggleAreaList()
            dialog.areaText.text = code
            dialog.areaCode = code
            this.itemView.postDelayed(AreaItemReenableRunnable(this.itemView), this.delay)
        }
    }

    private class AreaItemReenableRunnable(private val itemView: View) : Runnable {
        override fun run() {
            this.itemView.isClickable = true
        }
    }

    companion object {
        /**
         * The phone tab selects page 0 and any other checked id selects page 1. onPageSelected
         * maps pages back to tabs, so the two stay in step whichever one changes.
         */
        private fun onTabChecked(dialog: ForgetPasswordDialog, group: RadioGroup, checkedId: Int) {
            if (checkedId == dialog.phoneRadio.id) {
                dialog.viewPager.currentItem = 0
            } else {
                dialog.viewPager.currentItem = 1
            }
        }
    }

    init {
        this.arrowUpRes = 0
        this.arrowDownRes = this.arrowUpRes
        this.areaCodes = mutableListOf()
        this.areaCode = ""
        setCanceledOnTouchOutside(false)
        // A transparent window background leaves only the inflated layout's own drawing visible.
        getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The no-title feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val resId: Int = ResUtils.getResId(context, "yyxx_forget_pwd_magic", "layout")
        // Inflating with no root means the layout's top-level layout params are not applied from a
        // parent.
        val contentView: View = LayoutInflater.from(context).inflate(resId, null)
        setContentView(contentView)
        this.titleText =
            contentView.findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_title", "id"))
        this.titleText.setText(ResUtils.getResString(context, "yyxx_tv_forget_pwd_title"))
        this.viewPager =
            contentView.findViewById<NoScrollViewPager>(ResUtils.getResId(context, "yyxx_vp", "id"))
        this.tabGroup =
            contentView.findViewById<RadioGroup>(ResUtils.getResId(context, "yyxx_rg_selector", "id"))
        this.phoneRadio =
            contentView.findViewById<RadioButton>(ResUtils.getResId(context, "yyxx_btn_phone", "id"))
        this.phoneRadio.setText(ResUtils.getResString(context, "yyxx_tv_phone"))
        this.emailRadio =
            contentView.findViewById<RadioButton>(ResUtils.getResId(context, "yyxx_btn_email", "id"))
        this.emailRadio.setText(ResUtils.getResString(context, "yyxx_tv_email"))
        val returnId: Int = ResUtils.getResId(context, "yyxx_iv_return", "id")
        this.returnImage = contentView.findViewById<ImageView>(returnId)
        // Back arrow closes the dialog, which also runs the cleanup in dismiss.
        this.returnImage.setOnClickListener(DismissClickListener(this.returnImage, 1000L, this))
        val containerId: Int =
            ResUtils.getResId(context, "yyxx_forget_pwd_phone_container_magic", "layout")
        // Page views are inflated standalone and are attached to the pager only when the adapter
        // instantiates them.
        this.phoneContainer = View.inflate(context, containerId, null)
        this.arrowUpRes = ResUtils.getResId(context, "yyxx_pack_up_white_img", "drawable")
        this.arrowDownRes = ResUtils.getResId(context, "yyxx_pack_down_white_img", "drawable")
        // Lookups run on phoneContainer, so ids shared with the email page, such as the account
        // field and the confirm button, resolve to this page's views.
        this.phoneAccountInput = this.phoneContainer.findViewById<EditText>(
            ResUtils.getResId(
                context,
                "yyxx_eet_account",
                "id"
            )
        )
        // The hint takes a string resource id, which TextView resolves itself. That is why this
        // uses getResId with "string" rather than getResString.
        this.phoneAccountInput.setHint(ResUtils.getResId(context, "yyxx_hint_account", "string"))
        this.areaText =
            this.phoneContainer.findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_area", "id"))
        this.areaText.setText(ResUtils.getResString(context, "yyxx_tv_area_code"))
        this.arrowImage = this.phoneContainer.findViewById<ImageView>(
            ResUtils.getResId(
                context,
                "yyxx_iv_arrow",
                "id"
            )
        )
        this.arrowImage.setOnClickListener(AreaToggleClickListener(this.arrowImage, 1000L, this))
        this.phoneInput = this.phoneContainer.findViewById<EditText>(
            ResUtils.getResId(
                context,
                "yyxx_eet_phone",
                "id"
            )
        )
        this.phoneInput.setHint(ResUtils.getResId(context, "yyxx_hint_phone", "string"))
        this.areaListLayout =
            this.phoneContainer.findViewById<RelativeLayout>(
                ResUtils.getResId(
                    context,
                    "yyxx_rl_area_list",
                    "id"
                )
            )
        // The dropdown starts closed, matching the down arrow state that toggleAreaList assumes.
        this.areaListLayout.setVisibility(View.GONE)
        this.areaListContainer =
            this.phoneContainer.findViewById<LinearLayout>(ResUtils.getResId(context, "yyxx_ll_area_list", "id"))
        this.areaListScroll =
            this.phoneContainer.findViewById<ScrollView>(ResUtils.getResId(context, "yyxx_sv_area_list", "id"))
        this.phoneConfirmButton =
            this.phoneContainer.findViewById<Button>(ResUtils.getResId(context, "yyxx_btn_confirm", "id"))
        this.phoneConfirmButton.setText(ResUtils.getResString(context, "yyxx_tv_confirm"))
        // Must run after areaText, areaListContainer and areaListScroll are bound, because
        // refreshAreaList reads all three.
        this.loadAreaCodes(context)
        val emailContainerId: Int =
            ResUtils.getResId(context, "yyxx_forget_pwd_email_container_magic", "layout")
        this.emailContainer = View.inflate(context, emailContainerId, null)
        this.emailAccountInput = this.emailContainer.findViewById<EditText>(
            ResUtils.getResId(
                context,
                "yyxx_eet_account",
                "id"
            )
        )
        this.emailAccountInput.setHint(ResUtils.getResId(context, "yyxx_hint_account", "string"))
        this.emailInput =
            this.emailContainer.findViewById<EditText>(ResUtils.getResId(context, "yyxx_eet_email", "id"))
        this.emailInput.setHint(ResUtils.getResId(context, "yyxx_hint_email", "string"))
        // Same id as the phone page's button, but looked up in emailContainer, so it is a
        // different Button.
        this.emailConfirmButton =
            this.emailContainer.findViewById<Button>(ResUtils.getResId(context, "yyxx_btn_confirm", "id"))
        this.emailConfirmButton.setText(ResUtils.getResString(context, "yyxx_tv_confirm"))
        val views = mutableListOf<View>(this.phoneContainer, this.emailContainer)
        this.pagerAdapter = ViewListPagerAdapter(views)
        this.viewPager.adapter = this.pagerAdapter
        this.tabGroup.setOnCheckedChangeListener { group, checkedId ->
            onTabChecked(this@ForgetPasswordDialog, group, checkedId) }
        // Keeps the tabs in step when the page changes. Only onPageSelected matters, and the other
        // two callbacks are left empty.
        this.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    this@ForgetPasswordDialog.phoneRadio.isChecked = true
                } else {
                    this@ForgetPasswordDialog.emailRadio.isChecked = true
                }
            }
        })
        // Starts on the phone page, position 0.
        this.viewPager.setCurrentItem(0)
    }

    /**
     * Clears the stored codes and hides the list, so the dropdown is closed whenever the dialog is
     * shown again.
     */
    override fun dismiss() {
        super.dismiss()
        this.areaCodes.clear()
        this.areaListLayout.setVisibility(View.GONE)
    }

    /**
     * Rebuilds the dropdown rows from areaCodes and sizes the scroll view to show at most two
     * rows.
     */
    private fun refreshAreaList(context: Context) {
        this.areaListContainer.removeAllViews()
        // Each row takes the height of the area label on the phone page. If that label has no
        // layout params, 100 px is used.
        val itemHeight =
            if (this.areaText.layoutParams != null) this.areaText.layoutParams.height else 100
        // The visible height is capped at two rows. For example, 4 default codes with rows of 100
        // give 200 px, and the other rows scroll. A single code gives 100 px, and no codes give 0.
        val scrollHeight = if (this.areaCodes.size < 2) this.areaCodes.size * itemHeight else itemHeight * 2
        for (code in this.areaCodes) {
            val divider = View(context)
            val dividerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2)
            divider.layoutParams = dividerParams
            divider.setBackgroundColor(Color.parseColor("#E6FFFFFF"))
            // A divider is made for every code but added only once a row exists, so it appears
            // between rows and never above the first one.
            if (this.areaListContainer.childCount > 0) {
                this.areaListContainer.addView(divider)
            }
            val resId: Int = ResUtils.getResId(context, "yyxx_area_list_item_0", "layout")
            val itemView: View? = LayoutInflater.from(context).inflate(resId, null)
            if (itemView != null) {
                val areaText =
                    itemView.findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_area", "id"))
                areaText.setGravity(Gravity.CENTER)
                areaText.setText(code)
                // Each row gets its own listener carrying its code, so a tap writes exactly that
                // code into areaText and areaCode.
                itemView.setOnClickListener(AreaItemClickListener(itemView, 1000L, this, code))
                val itemParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight)
                itemView.layoutParams = itemParams
                this.areaListContainer.addView(itemView, this.areaListContainer.childCount)
            }
        }
        // Replaces the scroll view's layout params so its height follows the number of rows
        // computed above.
        val scrollParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrollHeight)
        this.areaListScroll.layoutParams = scrollParams
    }

    private fun loadAreaCodes(context: Context) {
        val initBean = EYuanGameSdk.initBean
        // Use the configured area codes if present, otherwise fall back to the defaults.
        if (!initBean?.areaCodeList.isNullOrEmpty()) {
            // The isNullOrEmpty check does not smart-cast initBean, so it is checked again here.
            // Codes are copied in their configured order, duplicates included.
            if (initBean != null) {
                val codes = initBean.areaCodeList
                if (codes != null) {
                    for (code in codes) {
                        this.areaCodes.add(code)
                    }
                }
            }
        } else {
            // Defaults are used when no config is loaded or its list is null or empty.
            this.areaCodes.add("86")
            this.areaCodes.add("852")
            this.areaCodes.add("853")
            this.areaCodes.add("886")
        }
        // The list is built once here. Later changes to areaCodes do not update the rows until
        // this is called again.
        this.refreshAreaList(context)
    }

    private fun toggleAreaList() {
        // The arrow points up while the list is open.
        if (this.areaListLayout.visibility == View.GONE) {
            this.arrowImage.setImageResource(this.arrowUpRes)
            this.areaListLayout.visibility = View.VISIBLE
        } else {
            this.arrowImage.setImageResource(this.arrowDownRes)
            this.areaListLayout.visibility = View.GONE
        }
    }
}
