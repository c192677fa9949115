/*
 * Shows a phone-binding dialog with two modes. If the logged-in account already has a phone
 * number, it only shows that number. Otherwise the user picks an area code from a drop-down list,
 * enters a phone number, requests an SMS captcha and submits the bind. A successful captcha
 * request starts a countdown job that locks the captcha button; `dismiss` cancels that job.
 * Submitting shows a loading dialog, sends the bind request, closes the dialog when the result
 * code is 0, and always passes the code and message to the constructor callback.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic.center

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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.evmevex.eyuancomm.comm.entity.MemberPhoneInfo
import cn.evmevex.eyuancomm.comm.entity.ResultInfo
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.ext.countDownCoroutines
import cn.evmevex.eyuancomm.comm.ext.filterPhone
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.widget.ScaleLoadingDialog
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.network.SdkRequest
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.LogUtils
import cn.evmevex.support.hawkeye.ToastUtils
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * `callback` receives the code and message from the bind request, and is called for failures as
 * well as successes.
 */
class BindPhoneDialog(context: Context, private val callback: (Int, String) -> Unit) : Dialog(context) {

    /**
     * Holds the running captcha countdown. It is cancelled before a new one starts and when the
     * dialog is dismissed, so ticks stop updating the button once the dialog has closed.
     */
    private var countdownJob: Job? = null

    // 1.界面布局元素
    private lateinit var ivReturn:ImageView
    private lateinit var tvTitle:TextView

    //  1.1  已绑定手机页面布局
    private lateinit var tvBindInfo:TextView

    //  1.2  未绑定手机页面布局
    private lateinit var contentView:View
    /**
     * These form views are assigned only when no phone is bound yet. On the already-bound path
     * they stay uninitialized, and reading them there would throw.
     */
    private lateinit var llGroup1:LinearLayout
    private lateinit var llGroup2:LinearLayout
    private lateinit var llTips:LinearLayout
    private lateinit var eetPhone:EditText
    private lateinit var eetCaptcha:EditText
    private lateinit var btnCaptcha:Button
    private lateinit var btnConfirm:Button
    private lateinit var tvArea:TextView
    private lateinit var ivArrow:ImageView
    private lateinit var rlAreaList:RelativeLayout
    private lateinit var llAreaList:LinearLayout
    private lateinit var svAreaList:ScrollView

    // 2.状态数据
    private val areaCodes = ArrayList<String>()
    /**
     * Resolved once in `initViews` and swapped onto `ivArrow` by `toggleAreaList` to show the
     * expanded or collapsed state.
     */
    private var packUpIconRes: Int = 0
    private var packDownIconRes: Int = 0
    /**
     * Stays empty until an item in the area list is tapped, and `requestCaptcha` refuses to send
     * while it is empty.
     */
    private var areaCode: String = ""
    /**
     * At most one loading dialog is tracked, because `showLoading` dismisses any previous one
     * before creating a new one.
     */
    private var loadingDialog: ScaleLoadingDialog? = null

    /**
     * `requestWindowFeature` must run before `setContentView`, which is called inside `initViews`,
     * so this order is required.
     */
    init {
        setCanceledOnTouchOutside(true)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initViews(context)
    }

    override fun dismiss() {
        super.dismiss()
        countdownJob?.let {
            it.cancel()
        }
        countdownJob = null
    }


    /**
     * Rebuilds the drop-down from `areaCodes`, adding one inflated row per code with a 2px divider
     * between rows. Rows use `tvArea`'s height, or 100 if it has no layout params.
     */
    private fun populateAreaList(context: Context) {
        llAreaList.removeAllViews()
        val itemHeight = tvArea.layoutParams?.height ?: 100
        val height = if (areaCodes.size<2) areaCodes.size*itemHeight else itemHeight * 2
        areaCodes.forEach { area ->
            val line = View(context).also {
                it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2)
                it.setBackgroundColor(Color.parseColor("#E6FFFFFF"))
                // The divider is added only once a row already exists, so separators fall between
                // rows and never above the first one.
                if (llAreaList.childCount > 0) {
                    llAreaList.addView(it)
                }
            }
            val item = LayoutInflater.from(context).inflate(ResUtils.getResId(context, "yyxx_area_list_item_0", "layout"), null)?.also {
                val tvArea = it.findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_area", "id")).apply {
                    gravity = Gravity.CENTER
                    text = area
                }
                // Tapping a row collapses the list, shows the code in `tvArea` and stores it as
                // the selected `areaCode`. The row is then unclickable for one second.
                it.setOnClickListener {v->
                    v.isClickable = false
                    toggleAreaList()
                    this@BindPhoneDialog.tvArea.text = area
                    this@BindPhoneDialog.areaCode = area
                    it.postDelayed({
                        v.isClickable = true
                    },1000)
                }
                it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight)
                llAreaList.addView(it, llAreaList.childCount)
            }
        }
        // The scroll view is capped at two rows. For example, with 3 codes and itemHeight 100, the
        // height is 200 and the third row must be scrolled to; with 1 code it is 100, and with
        // none it is 0.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height)
        svAreaList.layoutParams = params
    }

    private fun initViews(context: Context) {
        setContentView(ResUtils.getResId(context,"yyxx_member_bind_phone_magic", "layout"))
        // 1.获取展开/收起箭头图片
        packUpIconRes = ResUtils.getResId(context, "yyxx_pack_up_white_img", "drawable")
        packDownIconRes = ResUtils.getResId(context, "yyxx_pack_down_white_img", "drawable")

        ivReturn = findViewById(ResUtils.getResId(context,"yyxx_iv_return","id"))
        ivReturn.setOnClickListener {
            // Each button disables itself for one second after a click, so rapid taps cannot
            // trigger the action twice.
            it.isClickable = false
            dismiss()
            it.postDelayed({
                it.isClickable = true
            }, 1000)
        }
        tvTitle = findViewById(ResUtils.getResId(context,"yyxx_tv_title","id"))
        tvTitle.text = ResUtils.getResString(context, "yyxx_tv_bind_phone")


        // 1.已经绑定了手机号
        if (!SdkLoginInfo.instance.phoneNum.isNullOrEmpty()) {
            tvBindInfo = findViewById(ResUtils.getResId(context,"yyxx_tv_bind_info","id"))
            tvBindInfo.visibility = View.VISIBLE
            LogUtils.e("已绑定手机号"+SdkLoginInfo.instance.phoneNum)
            tvBindInfo.text = ResUtils.getResString(context,"yyxx_tv_bind_phone_info") + SdkLoginInfo.instance.phoneNum
            // Returning here skips wiring the input form and loading the area codes, so only the
            // bound-number text is shown.
            return
        }
        // 2.输入手机号和验证码/手机区号
        contentView = findViewById(ResUtils.getResId(context,"yyxx_content_container","id"))
        contentView.visibility = View.VISIBLE

        // 2.2 输入手机号和验证码
        llGroup1 = findViewById(ResUtils.getResId(context,"yyxx_ll_group1","id"))
        llGroup2 = findViewById(ResUtils.getResId(context,"yyxx_ll_group2","id"))
        llTips = findViewById(ResUtils.getResId(context,"yyxx_ll_tips","id"))
        eetPhone = findViewById(ResUtils.getResId(context,"yyxx_eet_phone","id"))
        eetPhone.hint = ResUtils.getResString(context, "yyxx_hint_phone")
        eetCaptcha = findViewById(ResUtils.getResId(context,"yyxx_eet_captcha","id"))
        eetCaptcha.hint = ResUtils.getResString(context, "yyxx_hint_bind_phone_captcha")
        btnCaptcha = findViewById(ResUtils.getResId(context,"yyxx_btn_captcha","id"))
        btnCaptcha.text = ResUtils.getResString(context, "yyxx_tv_get_captcha")
        btnCaptcha.setOnClickListener {
            it.isClickable = false
            requestCaptcha()
            it.postDelayed({
                it.isClickable = true
            }, 1000)
        }
        btnConfirm = findViewById(ResUtils.getResId(context,"yyxx_btn_confirm","id"))
        btnConfirm.text = ResUtils.getResString(context, "yyxx_tv_confirm")
        btnConfirm.setOnClickListener {
            it.isClickable = false
            submitBind()
            it.postDelayed({
                it.isClickable = true
            }, 1000)
        }
        rlAreaList = findViewById(ResUtils.getResId(context,"yyxx_rl_area_list","id"))
        // Starts hidden; `toggleAreaList` decides which way to switch by testing for GONE.
        rlAreaList.visibility = View.GONE
        llAreaList = findViewById(ResUtils.getResId(context,"yyxx_ll_area_list","id"))
        svAreaList = findViewById(ResUtils.getResId(context,"yyxx_sv_area_list","id"))
        tvArea = findViewById(ResUtils.getResId(context,"yyxx_tv_area","id"))
        tvArea.hint = ResUtils.getResString(context, "yyxx_tv_area_code")


        ivArrow = findViewById(ResUtils.getResId(context,"yyxx_iv_arrow","id"))
        ivArrow.setOnClickListener {
            it.isClickable = false
            toggleAreaList()
            it.postDelayed({
                it.isClickable = true
            }, 1000)
        }

        //加载区域码数据
        loadAreaCodes(context)
    }

    /**
     * Uses the three built-in codes when the init data has no list or an empty one. Otherwise it
     * copies the server list as given. It appends without clearing, and is called once from
     * `initViews`.
     */
    private fun loadAreaCodes(context : Context) {
        //加载区域码数据
        if (EYuanGameSdk.initBean?.areaCodeList.isNullOrEmpty()) {
            areaCodes.add("852")
            areaCodes.add("853")
            areaCodes.add("886")
        } else {
            EYuanGameSdk.initBean?.areaCodeList?.forEach {
                areaCodes.add(it)
            }
        }
        populateAreaList(context)
    }

    /**
     * Checks the area code first, then the phone format, and shows a toast and stops at the first
     * failure. The area check also rejects a value equal to the area hint text.
     */
    private fun requestCaptcha() {
        val area = areaCode
        val mobile = eetPhone.text.trim().toString()
        if (TextUtils.isEmpty(area) || area == ResUtils.getResString(context, "yyxx_tv_area_code")) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context,"yyxx_tips_area_code_format_error"))
            return
        }
        if (!mobile.filterPhone()) {
            ToastUtils.toastInfo(context,ResUtils.getResString(context,"yyxx_tips_phone_format_error"))
            return
        }
        // Any exception thrown while building the JSON or sending the request is only printed,
        // with no message shown to the user.
        try {
            val jsonData = JSONObject()
            jsonData.put("sms_type", "bind_phone")
            jsonData.put("area_code", area)
            jsonData.put("phone_number", mobile)
            SdkRequest.instance.getPhoneCaptcha(context, jsonData) { resultInfo ->
                handleCaptchaResult(resultInfo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleCaptchaResult(resultInfo: ResultInfo) {
        // For the captcha request, code 1 means success and starts the countdown. The bind request
        // below treats code 0 as success instead.
        if (resultInfo.code == 1) {
            ToastUtils.toastInfo(context,resultInfo.msg)
            startCountdown()
        } else {
            ToastUtils.toastInfo(context,resultInfo.msg)
        }
    }

    private fun startCountdown() {
        countdownJob?.let {
            it.cancel()
        }
        // Runs 60 counts. Each tick disables the captcha button and shows the value as, for
        // example, "59s". The finish callback restores the button.
        countdownJob = countDownCoroutines(60,
            { countdown ->
                updateCaptchaCountdown(countdown)
            },
            {
                onCountdownFinished()
            })
    }

    private fun updateCaptchaCountdown(countdown: Int) {
        // 更新倒计时的UI
        btnCaptcha.isEnabled = false
        btnCaptcha.text = "${countdown}s"
    }

    private fun onCountdownFinished() {
        // 倒计时结束的回调
        btnCaptcha.isEnabled = true
        // Uses the button's own context to restore the original captcha label.
        btnCaptcha.text = ResUtils.getResString(btnCaptcha.context,"yyxx_tv_get_captcha")
    }

    /**
     * Checks that the captcha is not empty before checking the phone format, so an empty captcha
     * is reported first. The selected `areaCode` is sent as it stands.
     */
    private fun submitBind() {
        val mobile = eetPhone.text.trim().toString()
        val smsCode = eetCaptcha.text.trim().toString()
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.toastInfo(context,ResUtils.getResString(context,"yyxx_tips_captcha_format_error"))
            return
        }
        if (!mobile.filterPhone()) {
            ToastUtils.toastInfo(context,ResUtils.getResString(context,"yyxx_tips_phone_format_error"))
            return
        }
        try {
            showLoading(context)
            showLoading(context)
            val info = MemberPhoneInfo().apply {
                phoneNum = mobile
                areaCode = this@BindPhoneDialog.areaCode
                this.smsCode = smsCode
            }
            EYuanGameSdk.getInstance().bindPhoneReq(context, info, object : ICallback {
                override fun onResult(code: Int, msg: String) {
                    dismissLoading()
                    // Only code 0 closes the dialog. Other codes leave it open, so the user can
                    // try again after the callback reports the failure.
                    if (code == 0) {
                        // 绑定成功
                        dismiss()
                    }
                    callback(code, msg)
                }
            })
        } catch (e: Exception) {
            // If building or sending the request throws, the loading dialog is hidden here,
            // because `onResult` will never run.
            dismissLoading()
            e.printStackTrace()
        }
    }

    // 区域码列表展开/收起
    private fun toggleAreaList() {
        // Switches between hidden and shown, and sets the arrow to the matching icon.
        if (rlAreaList.visibility == View.GONE) {
            ivArrow.setImageResource(packUpIconRes)
            rlAreaList.visibility = View.VISIBLE
        } else {
            ivArrow.setImageResource(packDownIconRes)
            rlAreaList.visibility = View.GONE
        }
    }

    /**
     * Replaces any open loading dialog with a new one that has an empty message.
     */
    private fun showLoading(context: Context) {
        dismissLoading()
        loadingDialog = ScaleLoadingDialog(context,"")
        loadingDialog?.show()
    }

    private fun dismissLoading() {
        loadingDialog?.let {
            // Dismisses the dialog only if it is still showing, then clears the reference so a
            // later call does nothing.
            if (it.isShowing) it.dismiss()
            loadingDialog = null
        }
    }
}
