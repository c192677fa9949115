/*
 * Shows a dialog for binding a phone number to the logged-in account, switching between an entry
 * form and a notice that shows the already-bound number. On the form, the user picks an area code
 * from a dropdown built from the SDK's init data, or from four fallback codes. The user then
 * requests an SMS captcha, which starts a 60-step countdown on the button, and submits the phone
 * and captcha to be bound. A successful bind stores the phone in SdkLoginInfo, calls the callback
 * and closes the dialog. The pending countdown job and the chosen area code are the state shared
 * across these steps.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_.center

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import cn.evmevex.eyuancomm.comm.entity.ResultInfo
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.ext.countDownCoroutines
import cn.evmevex.eyuancomm.comm.ext.filterPhone
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.impl.skin.default_.EventEditText
import cn.evmevex.eyuancomm.core.network.SdkRequest
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils

import kotlinx.coroutines.Job

import org.json.JSONObject

/**
 * The callback is invoked only after a successful bind, always with 0 and the server message; a
 * failed bind only shows a toast.
 */
class BindPhoneDialog(
    context: Context,
    private val callback: (Int, String) -> Unit
) : Dialog(context) {

    private lateinit var titleView: TextView
    private lateinit var returnImage: ImageView
    private lateinit var group1Layout: LinearLayout
    private lateinit var group2Layout: LinearLayout
    private lateinit var tipsLayout: LinearLayout
    private lateinit var phoneInput: EventEditText
    private lateinit var captchaInput: EventEditText
    private lateinit var captchaButton: Button
    private lateinit var confirmButton: Button
    private lateinit var areaView: TextView
    private lateinit var arrowImage: ImageView
    private lateinit var areaListLayout: RelativeLayout
    private lateinit var areaListContainer: LinearLayout
    private lateinit var areaScrollView: ScrollView
    private lateinit var tips1View: TextView
    private lateinit var tips2View: TextView
    private val areaCodes = ArrayList<String>()
    private var arrowUpResId: Int = 0
    private var arrowDownResId: Int = 0
    /**
     * Stays empty until an item in the area list is clicked, so requestCaptcha rejects every
     * attempt before a choice is made.
     */
    private var selectedArea: String = ""
    /**
     * Holds the running captcha countdown so that a new countdown or dismiss can cancel it.
     */
    private var countDownJob: Job? = null

    init {
        setCanceledOnTouchOutside(true)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Must run before setContentView in initViews, because Android rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initViews(context)
    }

    /**
     * Cancelling the countdown here stops later ticks from updating the button of a closed dialog.
     */
    override fun dismiss() {
        super.dismiss()
        countDownJob?.cancel()
        countDownJob = null
    }

    /**
     * Rebuilds the dropdown rows from areaCodes and sizes the scroll view to show at most two
     * rows, so longer lists scroll.
     */
    private fun buildAreaList(context: Context) {
        areaListContainer.removeAllViews()
        // Rows take the height of the area label, or 100 when it has no layout params.
        val itemHeight = areaView.layoutParams?.height ?: 100
        // With a row height of 100, four codes give a 200-pixel scroll view, one code gives 100,
        // and an empty list gives 0.
        val scrollHeight = if (areaCodes.size < 2) {
            itemHeight * areaCodes.size
        } else {
            itemHeight * 2
        }

        for (code in areaCodes) {
            // Add divider between items
            val divider = View(context)
            divider.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                2
            )
            divider.setBackgroundColor(Color.parseColor("#E6FFFFFF"))
            // A divider is added only when the container already has a row, so dividers sit
            // between rows and never before the first one.
            if (areaListContainer.childCount > 0) {
                areaListContainer.addView(divider)
            }

            // Inflate list item layout
            val itemLayoutId = ResUtils.getResId(context, "yyxx_area_list_item_0", "layout")
            val itemView = LayoutInflater.from(context).inflate(itemLayoutId, null)
            if (itemView != null) {
                val textView = itemView.findViewById<TextView>(
                    ResUtils.getResId(context, "yyxx_tv_area", "id")
                )
                textView.gravity = Gravity.CENTER
                textView.text = code

                // Picking a row closes the list, shows the code in the label and records it as the
                // area used for captcha requests.
                itemView.setOnClickListener { clickedView ->
                    clickedView.isClickable = false
                    toggleAreaList()
                    areaView.text = code
                    selectedArea = code
                    // Like the other click handlers, this blocks repeat clicks on the same view
                    // for one second.
                    clickedView.postDelayed({
                        clickedView.isClickable = true
                    }, 1000L)
                }

                val itemParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    itemHeight
                )
                itemView.layoutParams = itemParams
                areaListContainer.addView(itemView, areaListContainer.childCount)
            }
        }

        val scrollParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            scrollHeight
        )
        areaScrollView.layoutParams = scrollParams
    }

    private fun initViews(context: Context) {
        // Every view lookup below depends on this layout being set first.
        setContentView(ResUtils.getResId(context, "yyxx_member_bind_phone_0", "layout"))

        // Arrow resources
        arrowUpResId = ResUtils.getResId(context, "yyxx_pack_up_white_img", "drawable")
        arrowDownResId = ResUtils.getResId(context, "yyxx_pack_down_white_img", "drawable")

        // Back button
        returnImage = findViewById(ResUtils.getResId(context, "yyxx_iv_return", "id"))
        // The view stays unclickable for one second after a tap, so quick double taps are ignored.
        returnImage.setOnClickListener { clickedView ->
            clickedView.isClickable = false
            dismiss()
            clickedView.postDelayed({
                clickedView.isClickable = true
            }, 1000L)
        }

        // Title
        titleView = findViewById(ResUtils.getResId(context, "yyxx_tv_title", "id"))
        titleView.text = ResUtils.getResString(context, "yyxx_tv_bind_phone")

        // Input groups and tips
        group1Layout = findViewById(ResUtils.getResId(context, "yyxx_ll_group1", "id"))
        group2Layout = findViewById(ResUtils.getResId(context, "yyxx_ll_group2", "id"))
        tipsLayout = findViewById(ResUtils.getResId(context, "yyxx_ll_tips", "id"))

        // Phone input
        val phoneResId = ResUtils.getResId(context, "yyxx_eet_phone", "id")
        phoneInput = findViewById(phoneResId)
        phoneInput.editText.hint = ResUtils.getResString(context, "yyxx_hint_phone")

        // Captcha input
        val captchaResId = ResUtils.getResId(context, "yyxx_eet_captcha", "id")
        captchaInput = findViewById(captchaResId)
        captchaInput.editText.hint = ResUtils.getResString(context, "yyxx_hint_bind_phone_captcha")

        // Get captcha button
        captchaButton = findViewById(ResUtils.getResId(context, "yyxx_btn_captcha", "id"))
        captchaButton.text = ResUtils.getResString(context, "yyxx_tv_get_captcha")
        captchaButton.setOnClickListener { clickedView ->
            clickedView.isClickable = false
            requestCaptcha()
            clickedView.postDelayed({
                clickedView.isClickable = true
            }, 1000L)
        }

        // Confirm button
        confirmButton = findViewById(ResUtils.getResId(context, "yyxx_btn_confirm", "id"))
        confirmButton.text = ResUtils.getResString(context, "yyxx_tv_confirm")
        confirmButton.setOnClickListener { clickedView ->
            clickedView.isClickable = false
            submitBind()
            clickedView.postDelayed({
                clickedView.isClickable = true
            }, 1000L)
        }

        // Area code dropdown
        areaListLayout = findViewById(ResUtils.getResId(context, "yyxx_rl_area_list", "id"))
        // The dropdown starts hidden, which matches the GONE check that toggleAreaList uses to
        // decide which way to switch.
        areaListLayout.visibility = View.GONE

        areaListContainer = findViewById(ResUtils.getResId(context, "yyxx_ll_area_list", "id"))
        areaScrollView = findViewById(ResUtils.getResId(context, "yyxx_sv_area_list", "id"))

        areaView = findViewById(ResUtils.getResId(context, "yyxx_tv_area", "id"))
        areaView.text = ResUtils.getResString(context, "yyxx_tv_area_code")

        arrowImage = findViewById(ResUtils.getResId(context, "yyxx_iv_arrow", "id"))
        arrowImage.setOnClickListener { clickedView ->
            clickedView.isClickable = false
            toggleAreaList()
            clickedView.postDelayed({
                clickedView.isClickable = true
            }, 1000L)
        }

        // Must follow the lookups of areaView, areaListContainer and areaScrollView, because
        // buildAreaList uses all three.
        loadAreaCodes(context)

        // Tips
        tips1View = findViewById(ResUtils.getResId(context, "yyxx_tv_tips1", "id"))
        tips1View.text = ResUtils.getResString(context, "yyxx_iv_bind_phone_tips1")

        tips2View = findViewById(ResUtils.getResId(context, "yyxx_tv_tips2", "id"))
        val phoneNum = SdkLoginInfo.instance.phoneNum
        // Keeps the first and last three characters of the number; for example, "13812345678"
        // becomes "138xxxx678". Numbers of six characters or fewer are shown unmasked.
        val maskedPhone = if (phoneNum.length > 6) {
            phoneNum.substring(0, 3) + "xxxx" + phoneNum.substring(phoneNum.length - 3, phoneNum.length)
        } else {
            phoneNum
        }
        tips2View.text = ResUtils.getResString(context, "yyxx_iv_bind_phone_tips2") + maskedPhone

        // Called last, because it reads confirmButton and the layouts found above.
        updateVisibility()
    }

    private fun startCountdown() {
        countDownJob?.cancel()
        // The countdown is started with 60 and two callbacks: one that receives an Int on each
        // tick, and one that runs when the countdown ends.
        countDownJob = countDownCoroutines(
            60,
            { onCountdownTick(it) },
            { onCountdownFinished() }
        )
    }

    /**
     * Appends to areaCodes without clearing it, so it relies on being called only once, from
     * initViews.
     */
    private fun loadAreaCodes(context: Context) {
        val areaCodeList = EYuanGameSdk.initBean?.areaCodeList
        // A null initBean or an empty list both fall back to the four built-in codes.
        if (areaCodeList.isNullOrEmpty()) {
            areaCodes.add("86")
            areaCodes.add("852")
            areaCodes.add("853")
            areaCodes.add("886")
        } else {
            for (code in areaCodeList) {
                areaCodes.add(code)
            }
        }
        buildAreaList(context)
    }

    private fun updateVisibility() {
        // An empty stored phone number shows the form and hides the tips; any stored number does
        // the reverse.
        if (TextUtils.isEmpty(SdkLoginInfo.instance.phoneNum)) {
            group1Layout.visibility = View.VISIBLE
            group2Layout.visibility = View.VISIBLE
            tipsLayout.visibility = View.GONE
            confirmButton.visibility = View.VISIBLE
        } else {
            group1Layout.visibility = View.GONE
            group2Layout.visibility = View.GONE
            tipsLayout.visibility = View.VISIBLE
            confirmButton.visibility = View.GONE
        }
    }

    private fun requestCaptcha() {
        val areaCode = selectedArea
        val phone = phoneInput.editText.text.trim().toString()

        // Rejects an empty area code and also the placeholder text that the label shows before a
        // selection.
        if (TextUtils.isEmpty(areaCode) ||
            areaCode == ResUtils.getResString(context, "yyxx_tv_area_code")) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_area_code_format_error"))
            return
        }

        // Validation stops at the first failure, so at most one error toast appears per tap.
        if (!phone.filterPhone()) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_phone_format_error"))
            return
        }

        try {
            val body = JSONObject()
            body.put("sms_type", "bind_phone")
            body.put("area_code", areaCode)
            body.put("phone_number", phone)

            // The reply is passed to onCaptchaResult, which starts the countdown only on success.
            SdkRequest.instance.getPhoneCaptcha(context, body) { onCaptchaResult(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onCaptchaResult(resultInfo: ResultInfo) {
        // A code of 1 is treated as success; in either case the server message is shown.
        if (resultInfo.code == 1) {
            ToastUtils.toastInfo(context, resultInfo.msg)
            startCountdown()
        } else {
            ToastUtils.toastInfo(context, resultInfo.msg)
        }
    }

    /**
     * The captcha is checked before the phone number. The bind request carries the uid, phone and
     * captcha.
     */
    private fun submitBind() {
        val phone = phoneInput.editText.text.trim().toString()
        val captcha = captchaInput.editText.text.trim().toString()

        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_captcha_format_error"))
            return
        }

        if (!phone.filterPhone()) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context, "yyxx_tips_phone_format_error"))
            return
        }

        try {
            val body = JSONObject()
            body.put("uid", SdkLoginInfo.instance.userId)
            body.put("phone_number", phone)
            body.put("sms_code", captcha)

            // The trimmed phone is captured here so that onBindResult can store exactly the number
            // that was sent.
            SdkRequest.instance.bindPhone(context, body) { onBindResult(phone, it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onBindResult(phone: String, resultInfo: ResultInfo) {
        if (resultInfo.code == 1) {
            // Storing the number makes updateVisibility show the notice rather than the form the
            // next time the dialog is built.
            SdkLoginInfo.instance.phoneNum = phone
            ToastUtils.toastInfo(context, resultInfo.msg)
            callback(0, resultInfo.msg)
            // Dismiss comes after the callback and also cancels any captcha countdown still
            // running.
            dismiss()
        } else {
            ToastUtils.toastInfo(context, resultInfo.msg)
        }
    }

    private fun onCountdownTick(seconds: Int) {
        // Keeps the button disabled for every tick and shows the value it receives, for example
        // "42s".
        captchaButton.isEnabled = false
        captchaButton.text = "${seconds}s"
    }

    private fun onCountdownFinished() {
        captchaButton.isEnabled = true
        // Restores the original label, so the user can request another captcha.
        captchaButton.text = ResUtils.getResString(captchaButton.context, "yyxx_tv_get_captcha")
    }

    private fun toggleAreaList() {
        // Only GONE counts as closed; any other visibility is treated as open and gets hidden.
        if (areaListLayout.visibility == View.GONE) {
            arrowImage.setImageResource(arrowUpResId)
            areaListLayout.visibility = View.VISIBLE
        } else {
            arrowImage.setImageResource(arrowDownResId)
            areaListLayout.visibility = View.GONE
        }
    }
}
