/*
 * Shows a fixed-size, non-cancelable dialog whose WebView loads the given url and exposes a
 * JavaScript bridge named eyuangame. Construction does the setup in order: dialog flags and window
 * style, window sizing, a loading dialog, then the WebView settings and the first load. Pages call
 * jsCallback by method name to get login, role or common data, or to start sharing, phone binding,
 * external links and closing. The WebViewClient records each started page in pageUrl, which the
 * bridge checks before it answers, and sends non-http(s) links to system intents. The chrome
 * client hides the loading dialog at full progress and routes file picks to an image chooser.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import cn.evmevex.eyuancomm.comm.entity.ResultInfo
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.entity.ShareFbInfo
import cn.evmevex.eyuancomm.comm.impl.CommSdkDrive
import cn.evmevex.eyuancomm.comm.network.Host
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.widget.ScaleLoadingDialog
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.impl.SdkJsImpl
import cn.evmevex.eyuancomm.core.impl.share.FacebookShare
import cn.evmevex.eyuancomm.core.impl.skin.default_.center.MemberCenterDialog
import cn.evmevex.eyuancomm.core.network.SdkRequest
import cn.evmevex.support.AppUtils
import cn.evmevex.support.JsonUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils
import cn.evmevex.support.hawkeye.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 越南个人实名认证信息 H5页面
 */
class VNRealNameWeb(private val activity: Activity, private val mandatory: Boolean, private val url: String) :
    Dialog(activity) {


    /**
     * showLoading sets this during construction, and hideLoading clears it at 100% progress, so a
     * non-null value means the spinner is still showing.
     */
    private var loadingDialog: ScaleLoadingDialog? = null
    /**
     * initWebView assigns this during construction; if setupLayout returns early because there is
     * no window, it stays unassigned and reading it throws.
     */
    private lateinit var webView: WebView
    private lateinit var container: RelativeLayout

    // The page shown now: the bridge answers the pages of the SDK's host and of the page it opened, no other
    @Volatile
    private var pageUrl = url

    /**
     * Answers bridge calls by method name, always with a string. Action methods return an empty
     * string at once and do their work later, and view work is posted to the main thread instead
     * of being done inline.
     */
    private val jsCallback = object : SdkJsImpl.JsCallback {
        override fun handleJsCall(method: String, data: String): String {
            if (!Host.originHost(pageUrl) && Uri.parse(pageUrl).host != Uri.parse(url).host) return ""
            when (method) {
                "getRoleInfo" -> {
                    val result = JSONObject()
                    // Failures while filling are swallowed, so the page gets only the fields added
                    // before the failure.
                    try {
                        result.put("login_type", SdkLoginInfo.instance.loginType)
                        result.put("uid", SdkLoginInfo.instance.userId)
                        result.put("role_id", SdkLoginInfo.instance.currentRoleId)
                        result.put("role_name", SdkLoginInfo.instance.currentRoleName)
                        result.put("role_level", SdkLoginInfo.instance.currentRoleLevel)
                        result.put("server_id", SdkLoginInfo.instance.currentServerId)
                        result.put("server_name", SdkLoginInfo.instance.currentServerName)
                    } catch (e: Throwable) {
                    }
                    return result.toString()
                }

                "getToken" -> {
                    return SdkLoginInfo.instance.token
                }

                "submitLog" -> {
                    // The upload result only shows a toast; the page gets its empty answer before
                    // the upload ends.
                    SdkRequest.instance.uploadLogFile(activity, true) {
                        showResultToast(it)
                    }
                    return ""
                }

                "verify_finish" -> {
                    // Dismissing and showing dialogs is view work, hence the main dispatcher. When
                    // sdk_phone_rn is 0, the phone step opens with the same mandatory flag;
                    // otherwise the dialog just closes.
                    CoroutineScope(Dispatchers.Main).launch {
                        Logger.e("verify_finish loadingDialog" + SdkLoginInfo.instance.sdk_phone_rn)
                        if (SdkLoginInfo.instance.sdk_phone_rn == 0) {
                            Logger.e("verify_finish sdk_phone_rn")
                            dismiss()
                            VNRealNamePhoneWeb(activity, mandatory, SdkLoginInfo.instance.sdk_phone_rn_line).show()
                        } else {
                            Logger.e("verify_finish")
                            dismiss()
                        }
                    }
                    return ""
                }

                "getCommon" -> {
                    val commonStr = CommSdkDrive.getInstance().getCommMap()
                    // uid is added only inside the nested common object; without a common key, the
                    // parsed map is returned unchanged.
                    val jsonObject = JSONObject(commonStr)
                    val commonObject = jsonObject.optJSONObject("common")
                    commonObject?.put("uid", SdkLoginInfo.instance.userId)
                    Logger.e("commonStr$commonStr")
                    Logger.e("getCommon$jsonObject")
                    return jsonObject.toString()
                }

                "getFirebaseInstanceId" -> {
                    return CommSdkDrive.getInstance().getCommParam("firebase_id")
                }

                "back" -> {
                    activity.runOnUiThread { goBack() }
                    return ""
                }

                "close" -> {
                    activity.runOnUiThread { dismissSelf() }
                    return ""
                }

                //绑定手机号
                "jump2bindPhone" -> {
                    // Opens the bind screen only when no phone number is stored; otherwise the
                    // call does nothing.
                    if (TextUtils.isEmpty(SdkLoginInfo.instance.phoneNum)) {
                        activity.runOnUiThread { showBindPhone() }
                    }
                    return ""
                }

                //Fb分享
                "facebookShare" -> {
                    try {
                        val jsonObject = JSONObject(data)

                        // Missing keys become empty strings, so a payload of {} still shares with
                        // an empty line, tag and quote.
                        val line = if (JsonUtils.hasJsonKey(jsonObject, "line")) {
                            jsonObject.getString("line")
                        } else {
                            ""
                        }

                        val tag = if (JsonUtils.hasJsonKey(jsonObject, "tag")) {
                            jsonObject.getString("tag")
                        } else {
                            ""
                        }

                        val quote = if (JsonUtils.hasJsonKey(jsonObject, "quote")) {
                            jsonObject.getString("quote")
                        } else {
                            ""
                        }

                        val fbShare = ShareFbInfo().apply {
                            this.line = line
                            this.tag = tag
                            this.quote = quote
                        }
                        // The outcome reaches the page later through FbShareCallback. If the
                        // payload fails to parse, the error is swallowed, so no share starts and
                        // no callback fires.
                        FacebookShare.getInstance()
                            .share(activity, fbShare, FbShareCallback(this@VNRealNameWeb))
                    } catch (e: Throwable) {
                    }
                    return ""
                }

                //跳转第三方链接
                "jumpExternalPage" -> {
                    val jsonObject = JSONObject(data)

                    // This local shadows the dialog's own url in this branch only.
                    val url = if (JsonUtils.hasJsonKey(jsonObject, "url")) {
                        jsonObject.getString("url")
                    } else {
                        ""
                    }

                    // The link opens outside the app first, and then this dialog closes on the UI
                    // thread.
                    activity.startActivity(Intent(Intent.ACTION_VIEW).apply {
                        this.data = Uri.parse(url)
                    })
                    activity.runOnUiThread { dismissWeb() }
                    return ""
                }
                //跳转Fb页面
                "jumpFacebookPage" -> {
                    val jsonObject = JSONObject(data)

                    val accountId = if (JsonUtils.hasJsonKey(jsonObject, "account_id")) {
                        jsonObject.getString("account_id")
                    } else {
                        ""
                    }

                    val accountName = if (JsonUtils.hasJsonKey(jsonObject, "account_name")) {
                        jsonObject.getString("account_name")
                    } else {
                        ""
                    }

                    // If the app is installed, it gets a profile link built from account_id;
                    // otherwise the browser gets a page built from account_name. The dialog stays
                    // open in both cases.
                    val uri = if (AppUtils.isPackageInstalled(activity, "com.facebook.katana")) {
                        //有安装Facebook
                        Uri.parse("fb://profile/${accountId}")
                    } else {
                        Uri.parse("https://www.facebook.com/${accountName}")
                    }

                    activity.startActivity(Intent(Intent.ACTION_VIEW).apply {
                        this.data = uri
                    })
                    return ""
                }

            }
            return ""
        }
    }

    private fun goBack() {
        // Goes through the override below, so the bridge's back behaves the same as the hardware
        // back key.
        onBackPressed()
    }

    private fun showBindPhone() {
        // Swaps this page for the member center dialog, and this dialog is dismissed just after
        // the new one shows.
        MemberCenterDialog(activity).show()
        dismissWeb()
    }

    private fun dismissSelf() {
        dismiss()
    }

    private fun dismissWeb() {
        dismiss()
    }

    override fun onBackPressed() {
        // setupDialogFlags clears initializing during construction, so afterwards this defers to
        // Dialog, which ignores back on a non-cancelable dialog.
        if (initializing) {
            dismiss()
            return
        }
        super.onBackPressed()
    }

    private fun showToast(resultInfo: ResultInfo) {
        ToastUtils.toastInfo(activity, resultInfo.msg)
    }

    private fun showResultToast(resultInfo: ResultInfo) {
        // Posted to the UI thread so that the toast works whichever thread the upload callback
        // runs on.
        activity.runOnUiThread { showToast(resultInfo) }
    }

    /**
     * This is declared above the init block so its true initializer runs first and
     * setupDialogFlags then sets it false. If it were placed below init, it would reset to true
     * after that.
     */
    private var initializing: Boolean = true

    init {
        // Window style has to be set before setupLayout calls setContentView, because
        // requestWindowFeature is rejected once content is added.
        setupDialogFlags()
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setupLayout(context)
    }

    private fun setupLayout(context: Context) {

        setContentView(ResUtils.getResId(activity, "yyxx_vn_real_name_web", "layout"))

        // Without a window the method returns here, which skips sizing, the loading dialog and all
        // WebView setup.
        val win: Window = window ?: return
        val params = win.attributes
        val display = context.resources.displayMetrics
        val pxPerDp = display.density
        val marginSideDp = 16
        // Both branches give a 4:3 window. Landscape is 360x270 dp, which is 720x540 px at density
        // 2. Portrait keeps 16 dp per side: at density 3, a width of 1080 px gives 1080 - 96 = 984
        // by 738.
        if (EYuanGameSdk.isLandscape) {
            params.width = (360 * pxPerDp).toInt()
            params.height = (270 * pxPerDp).toInt()
        } else {
            val padding = (marginSideDp * pxPerDp).toInt()
            params.width = display.widthPixels - 2 * padding
            params.height = params.width * 3 / 4
        }
        win.attributes = params
        //设置Loading
        showLoading(context)
        initWebView()
    }


    /**
     * 初始化WebView
     */
    private fun initWebView() {
        container = findViewById(ResUtils.getResId(activity, "yyxx_webview_container", "id"))
        webView = findViewById(ResUtils.getResId(activity, "yyxx_webview", "id"))
        webView.isVerticalScrollBarEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Registered before the first loadUrl, because an added interface appears only to pages
        // loaded after it; pages reach it as window.eyuangame.
        webView.addJavascriptInterface(SdkJsImpl(jsCallback), "eyuangame")
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.settings.allowFileAccess = true
        webView.settings.setSupportZoom(true) //支持缩放
        webView.settings.builtInZoomControls = false //隐藏webview缩放按钮
        webView.settings.useWideViewPort = true
        webView.settings.setSupportMultipleWindows(false) // 多窗口
        webView.settings.domStorageEnabled = true // 开启 DOM storage API 功能
        webView.settings.javaScriptEnabled = true
        webView.settings.setGeolocationEnabled(true)
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE //从网络上加载
        CookieManager.getInstance().flush()

        // When offline, a short inline text message is loaded in place of url.
        if (DeviceInfoUtils.isNetworkConnected(activity)) {
            webView.loadUrl(url)
        } else {
            webView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null) //解决中文乱码问题
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
                // Recorded at each page start so that the bridge's host check judges the page
                // being shown; the field is volatile because the bridge may read it off the main
                // thread.
                pageUrl = url
            }

            override fun onPageFinished(webView: WebView, url: String) {
                super.onPageFinished(webView, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val hitTestResult = view.hitTestResult
                // Pages on a known host get a transparent container (alpha 0 in #00FFFFFF); any
                // other page gets a solid white one.
                if (Host.originHost(url)) {
                    container.setBackgroundColor(Color.parseColor("#00FFFFFF"))
                } else {
                    container.setBackgroundColor(Color.parseColor("#FFFFFF"))
                }


                // Non-web schemes never load in the WebView. For example, line:... or mailto:...
                // goes to openUrl, and returning true cancels the navigation.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    openUrl(url)
                    return true
                }
                // When there is back history, a link the hit test identified is loaded here
                // directly. An UNKNOWN_TYPE hit, or any navigation before there is history, is
                // left to the WebView by returning false.
                if (view.canGoBack()) {
                    if (hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                        return false
                    }
                    view.loadUrl(url)
                    return true
                }
                return false
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                super.onProgressChanged(webView, newProgress)
                val loading = loadingDialog
                // hideLoading nulls the field, so only the first 100% report closes the spinner.
                if (newProgress == 100 && loading != null) {
                    if (loading.isShowing) {
                        hideLoading()
                        Logger.e("webview的宽高：" + getWebView().width + " " + getWebView().height)
                    }
                }
            }

            override fun onReceivedTitle(webView: WebView, title: String) {
                super.onReceivedTitle(webView, title)
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: WebChromeClient.FileChooserParams
            ): Boolean {
                //API 5.0+
                openFileChooser(filePathCallback)
                // Returning true tells the WebView that the app will answer filePathCallback
                // later, through the holder set in openFileChooser.
                return true
            }
        }
        Logger.e("webview的宽高：" + webView.width + " " + webView.height)
    }

    private fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }


    private fun openUrl(url: String) {
        try {
            // intent:, line: and shopeepay: links become restricted intents; any other scheme
            // opens as a plain view intent.
            val intent = when {
                url.startsWith("intent://") -> {
                    parseBrowsableIntent(url)
                }

                url.startsWith("line://") -> {
                    parseBrowsableIntent(url)
                }

                url.startsWith("shopeepay://") -> {
                    parseBrowsableIntent(url)
                }

                else -> Intent(Intent.ACTION_VIEW, Uri.parse(url))
            }
            activity.startActivity(intent)
        } catch (anf: Exception) {
            anf.printStackTrace()
            Logger.e("${anf.message}")
        }
    }

    private fun parseBrowsableIntent(url: String): Intent {
        // Parses the intent: URI form, then drops any named component or selector and masks out
        // the four URI grant flags. The result is matched only by activities that accept
        // BROWSABLE, and it carries no URI permission grants.
        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
        return intent
    }

    private fun openFileChooser(filePathCallback: ValueCallback<Array<Uri>>) {
        Logger.i("Open ImageChooser For Higher than Android5")
        // The callback is stored in WebViewDialog's static fileCallback, not in this class's
        // companion field, so images picked for request code 2 must be passed back through that
        // holder.
        cn.evmevex.eyuancomm.core.impl.skin.default_.center.WebViewDialog.fileCallback = filePathCallback
        val intentMain = Intent(Intent.ACTION_GET_CONTENT)
        intentMain.addCategory(Intent.CATEGORY_OPENABLE)
        intentMain.type = "image/*"
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intentMain)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        activity.startActivityForResult(chooserIntent, 2)
    }

    /**
     * This is called first in init. Besides clearing initializing, it stops outside taps and back
     * presses from cancelling the dialog.
     */
    fun setupDialogFlags() {
        initializing = false
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    private fun showLoading(context: Context) {
        // Any earlier spinner is dismissed before a new one replaces it, so at most one is held.
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
        loadingDialog = ScaleLoadingDialog(context, "")
        loadingDialog!!.show()
    }

    /**
     * FbShareCallback reads this to run page scripts; it throws if webView was never assigned.
     */
    internal fun getWebView() = webView

    companion object {
        private var fileCallback: ValueCallback<Array<Uri>>? = null
    }

}
