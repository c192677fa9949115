/*
 * Shows a web page in a centered dialog and gives it a JavaScript bridge named eyuangame. Through
 * the bridge the page can read login, role and common SDK data, and ask the host to open links,
 * share, bind a phone, open customer service, upload logs, go back or close. Construction runs
 * init, which sets the content view, shows a loading dialog and then sets up the WebView. Bridge
 * calls arrive off the main thread, so they read pageUrl, which the WebViewClient sets on each
 * page start, and post all window work to the activity's UI thread. Links are routed by scheme:
 * http and https stay in the WebView and other schemes go to external apps.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_.center

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.entity.ShareFbInfo
import cn.evmevex.eyuancomm.comm.impl.CommSdkDrive
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.network.Host
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.widget.ScaleLoadingDialog
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.impl.SdkJsImpl
import cn.evmevex.eyuancomm.core.impl.service.QiyuManager
import cn.evmevex.eyuancomm.core.impl.share.FacebookShare
import cn.evmevex.eyuancomm.core.network.SdkRequest
import cn.evmevex.support.AppUtils
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.JsonUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils
import cn.evmevex.support.hawkeye.ToastUtils
import org.json.JSONObject

class WebViewDialog(
    private val activity: Activity,
    private val url: String,
) : Dialog(activity) {

    companion object {
        /**
         * Static so the activity receiving the picker result can reach the page's callback; each
         * opened chooser replaces the previous one, so one pending pick is tracked across all
         * dialogs.
         */
        var fileCallback: ValueCallback<Array<Uri>>? = null
    }

    private lateinit var container: FrameLayout
    private lateinit var webView: WebView
    private lateinit var closeButton: ImageView
    private var loadingDialog: ScaleLoadingDialog? = null
    /**
     * When true, back with no page history dismisses this dialog instead of falling to the default
     * Dialog handling.
     */
    private var dismissOnBack = true

    // The page shown now: the bridge answers the pages of the SDK's host and of the page it opened, no other
    @Volatile
    private var pageUrl = url

    // Must be initialized before init runs, since initWebView hands it to the JS bridge
    private val jsHandler = object : SdkJsImpl.JsCallback {
        // Runs on the WebView's bridge thread, not the main thread. The string goes back to the
        // page and is empty for rejected pages, unknown methods and methods that only trigger an
        // action.
        override fun handleJsCall(method: String, data: String): String {
            // For example, once the page navigates to a host that is neither the SDK's host nor
            // the host of the opened url, every call, including getToken, returns an empty string.
            if (!Host.originHost(pageUrl) && Uri.parse(pageUrl).host != Uri.parse(url).host) return ""
            when (method) {
                "jumpExternalPage" -> {
                    val json = JSONObject(data)
                    val url = if (JsonUtils.hasJsonKey(json, "url")) json.getString("url") else ""
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    activity.startActivity(intent)
                    // Dismissal touches the window, so it is posted to the UI thread after the
                    // external app has been started.
                    activity.runOnUiThread {
                        this@WebViewDialog.dismiss()
                    }
                }
                "jumpFacebookPage" -> {
                    val json = JSONObject(data)
                    val accountId =
                        if (JsonUtils.hasJsonKey(json, "account_id")) json.getString("account_id") else ""
                    val accountName =
                        if (JsonUtils.hasJsonKey(json, "account_name")) json.getString("account_name") else ""
                    val url: String
                    // With the Facebook app installed, the profile is opened by account id through
                    // its own scheme; otherwise the web profile is opened by account name.
                    if (AppUtils.isPackageInstalled(activity, "com.facebook.katana")) {
                        url = "fb://profile/$accountId"
                    } else {
                        url = "https://www.facebook.com/$accountName"
                    }
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    activity.startActivity(intent)
                }
                "facebookShare" -> {
                    // runCatching swallows malformed JSON or share errors, so the page gets no
                    // callback if setup throws; a started share reports back through
                    // ShareResultCallback.
                    kotlin.runCatching {
                        val json = JSONObject(data)
                        val line = if (JsonUtils.hasJsonKey(json, "line")) json.getString("line") else ""
                        val tag = if (JsonUtils.hasJsonKey(json, "tag")) json.getString("tag") else ""
                        val quote = if (JsonUtils.hasJsonKey(json, "quote")) json.getString("quote") else ""
                        val fbInfo = ShareFbInfo()
                        fbInfo.line = line
                        fbInfo.tag = tag
                        fbInfo.quote = quote
                        FacebookShare.getInstance()
                            .share(activity, fbInfo, ShareResultCallback(this@WebViewDialog))
                    }
                }
                "getRoleInfo" -> {
                    val json = JSONObject()
                    // If reading login info throws, the fields put so far are still returned, so
                    // the page may receive a partial or empty object.
                    kotlin.runCatching {
                        val loginInfo = SdkLoginInfo.instance
                        json.put("login_type", loginInfo.loginType)
                        json.put("uid", loginInfo.userId)
                        json.put("role_id", loginInfo.currentRoleId)
                        json.put("role_name", loginInfo.currentRoleName)
                        json.put("role_level", loginInfo.currentRoleLevel)
                        json.put("server_id", loginInfo.currentServerId)
                        json.put("server_name", loginInfo.currentServerName)
                    }
                    return json.toString()
                }
                "getFirebaseInstanceId" -> {
                    return CommSdkDrive.getInstance().getCommParam("firebase_id")
                }
                "getCommon" -> {
                    return CommSdkDrive.getInstance().getCommMap()
                }
                "getToken" -> {
                    return SdkLoginInfo.instance.token
                }
                "jump2bindPhone" -> {
                    // Acts only when no phone number is stored; the member center dialog then
                    // replaces this one.
                    if (TextUtils.isEmpty(SdkLoginInfo.instance.phoneNum)) {
                        activity.runOnUiThread {
                            MemberCenterDialog(activity).show()
                            this@WebViewDialog.dismiss()
                        }
                    }
                }
                "QYCustomerService" -> {
                    activity.runOnUiThread {
                        // The dialog stays open when the service could not be opened.
                        if (QiyuManager.openService(activity, "h5")) {
                            this@WebViewDialog.dismiss()
                        }
                    }

                }
                "submitLog" -> {
                    // The result may arrive on any thread, so the toast is posted to the UI
                    // thread.
                    SdkRequest.instance.uploadLogFile(activity, true) { result ->
                        activity.runOnUiThread {
                            ToastUtils.toastInfo(activity, result.msg)
                        }
                    }
                }
                "close" -> {
                    activity.runOnUiThread {
                        this@WebViewDialog.dismiss()
                    }
                }
                "back" -> {
                    activity.runOnUiThread {
                        // Goes through this class's override, so the page history is walked before
                        // the dialog closes.
                        this@WebViewDialog.onBackPressed()
                    }
                }
            }
            return ""
        }
    }

    init {
        // Outside touches cancel, and the transparent window background leaves only the content
        // layout visible.
        this.setCanceledOnTouchOutside(true)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Window features must be requested before setContentView, which initDialog calls on the
        // next line.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.initDialog(context)
        Logger.d(url)
    }

    override fun onBackPressed() {
        // Web history comes first: back steps through pages and closes the dialog only once the
        // first page is reached.
        if (webView.canGoBack()) {
            webView.goBack()
        } else if (dismissOnBack) {
            this.dismiss()
        } else {
            super.onBackPressed()
        }
    }

    private fun showLoading(context: Context) {
        // Dismissing first keeps at most one loading dialog referenced, so a second call cannot
        // leave an unreachable one showing.
        dismissLoading()
        loadingDialog = ScaleLoadingDialog(context, "").apply {
            show()
        }
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }


    private fun initWebView() {
        container =
            findViewById(ResUtils.getResId(activity, "yyxx_webview_container", "id"))
        webView = findViewById(ResUtils.getResId(activity, "yyxx_webview", "id"))
        webView.isVerticalScrollBarEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // The page reaches the bridge as the global eyuangame, with jsHandler deciding every
        // answer.
        webView.addJavascriptInterface(SdkJsImpl(jsHandler), "eyuangame")
        webView.setBackgroundColor(Color.TRANSPARENT)
        closeButton = findViewById(ResUtils.getResId(activity, "yyxx_iv_close", "id"))
        // Hidden at first; shouldOverrideUrlLoading shows it for links off the SDK's host and
        // hides it again for links back on it.
        closeButton.visibility = View.GONE
        // The 1000 ms re-enable delay keeps repeated taps from dismissing twice.
        closeButton.setOnClickListener(DelayedClickListener(closeButton, 1000, this))

        val settings = webView.settings
        settings.allowFileAccess = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = false
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(false)
        settings.setDomStorageEnabled(true)
        settings.javaScriptEnabled = true
        settings.setGeolocationEnabled(true)
        // LOAD_NO_CACHE sends every load to the network, and flush writes pending cookies to
        // storage before the first request.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        CookieManager.getInstance().flush()
        // Without a connection a static HTML message is shown instead of loading url.
        if (DeviceInfoUtils.isNetworkConnected(activity)) {
            webView.loadUrl(url)
        } else {
            webView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Set on every page start, redirects included, so the bridge checks the page
                // actually being shown.
                pageUrl = url
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val hitTestResult: WebView.HitTestResult = view.hitTestResult
                // SDK host pages keep a transparent background and no close button; any other host
                // gets an opaque white background and a visible close button.
                if (Host.originHost(url)) {
                    container.setBackgroundColor(Color.parseColor("#00FFFFFF"))
                    closeButton.visibility = View.GONE
                } else {
                    container.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    closeButton.visibility = View.VISIBLE
                }

                // Returning false lets the WebView load the URL itself. With no history, the first
                // navigation loads normally. With history, a request with no link under the last
                // touch (UNKNOWN_TYPE) also loads normally, while a tapped link is loaded
                // explicitly with loadUrl and the original request is consumed.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    //继续加载
                    return if (!view.canGoBack()) {
                        false
                    } else {
                        if (hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                            false
                        } else {
                            view.loadUrl(url)
                            true
                        }
                    }
                }

                //拦截 自定义处理逻辑
                openExternal(url)
                // Any other scheme is handed to openExternal, and the WebView never loads it, even
                // when no app can handle it.
                return true
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The loading dialog is closed when progress reaches 100 and nulled, so later page
                // loads do not show it again.
                if (newProgress == 100 && loadingDialog != null) {
                    if (loadingDialog!!.isShowing) {
                        dismissLoading()
                    }
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
            }

            // For Android > 5.0
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams,
            ): Boolean {
                // Returning true tells the WebView the callback will be answered; the pick result
                // comes back through the activity.
                openImageChooser(filePathCallback)
                return true
            }
        }
    }

    private fun initDialog(context: Context) {
        setContentView(ResUtils.getResId(activity, "yyxx_hybrid_0", "layout"))
        // Width is three quarters of the first value from getHeightAndWidth in either orientation,
        // using integer math: 1080 gives 810, and 1001 gives 3003 / 4 = 750. Height wraps the
        // content.
        val lp = this.window!!.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        if (EYuanGameSdk.isLandscape) {
            lp.width = DensityUtils.getHeightAndWidth(context)[0] * 3 / 4
        } else {
            lp.width = DensityUtils.getHeightAndWidth(context)[0] * 3 / 4
        }
        lp.gravity = Gravity.CENTER
        // The loading dialog is shown before initWebView starts the load, so reaching progress 100
        // can dismiss it.
        showLoading(context)
        initWebView()
    }

    // For Android5.0+
    private fun openImageChooser(callback: ValueCallback<Array<Uri>>) {
        Logger.i("Open ImageChooser For Higher than Android5")
        fileCallback = callback
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.setType("image/*")

        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        // RESULT_FIRST_USER + 1 makes request code 2. The activity's onActivityResult receives the
        // picked image under it, and passing that to fileCallback is what completes the page's
        // request.
        activity.startActivityForResult(chooserIntent, Activity.RESULT_FIRST_USER + 1)
    }

    private fun openExternal(url: String) {
        try {
            val intent: Intent?
            if (url.startsWith("intent://") || url.startsWith("line://") || url.startsWith("shopeepay://")) {
                intent = Intent.parseUri(
                    url,
                    Intent.URI_INTENT_SCHEME
                )
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
            } else {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(e.message.toString())
        }
    }

    /**
     * Restores clicks on the view once DelayedClickListener's delay has passed.
     */
    class ReenableClickRunnable(private val target: View) : Runnable {
        override fun run() {
            target.isClickable = true
        }
    }

    class DelayedClickListener(
        private val target: View,
        private val delay: Long,
        private val dialog: WebViewDialog,
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            // Clicks are blocked for the delay after a tap, then restored by a
            // ReenableClickRunnable posted on the view.
            target.isClickable = false
            dialog.dismiss()
            target.postDelayed(ReenableClickRunnable(target), delay)
        }
    }

    private class ShareResultCallback(private val dialog: WebViewDialog) : ICallback {
        override fun onResult(code: Int, msg: String) {
            if (code == 0) {
                // Reports to the page's wk.FBShareCallback: 1 when code is 0, and -1 for any other
                // code.
                dialog.webView.loadUrl("javascript:wk.FBShareCallback(1)")
            } else {
                dialog.webView.loadUrl("javascript:wk.FBShareCallback(-1)")
            }

        }

    }
}
