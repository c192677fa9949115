/*
 * Shows a dialog that cannot be cancelled from outside and hosts a WebView page for real-name or
 * phone verification. The dialog is sized by screen orientation and shows a loading spinner until
 * the page reaches full progress. The page talks to the app through a JavaScript bridge named
 * eyuangame: SdkJsImpl forwards each call to jsCallback, which checks the current page host before
 * returning login, role or common data, or before acting by closing, opening external links,
 * sharing or binding a phone. The WebViewClient records each started page URL in pageUrl, which
 * that host check reads, and it hands links that are not http(s) to other apps. Construction order
 * matters: init sets the cancel behaviour, then the window and layout, and setupLayout shows the
 * spinner before initWebView starts the load.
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
import cn.evmevex.eyuancomm.comm.internal.ICallback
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
 * activity is used to start intents and to post work to the UI thread; url is both the first page
 * loaded and the second host the bridge accepts.
 */
class VNRealNamePhoneWeb(
    private val activity: Activity,
    forceVerify: Boolean,
    private val url: String
) : Dialog(activity) {

    companion object {
        private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    }

    private lateinit var webView: WebView
    private lateinit var container: RelativeLayout
    /**
     * Spinner shown from setupLayout until progress reaches 100; it is set back to null once
     * dismissed, so the progress check and dismissLoading become no-ops afterwards.
     */
    private var loadingDialog: ScaleLoadingDialog? = null
    /**
     * Read by onBackPressed; configureDialog sets it to false in init, so back goes to the default
     * Dialog handling, which does not close a dialog made non-cancelable.
     */
    private var backDismissEnabled: Boolean = true

    // The page shown now: the bridge answers the pages of the SDK's host and of the page it opened, no other
    @Volatile
    private var pageUrl = url

    /**
     * 实现js的通信交互
     */
    private val jsCallback = object : SdkJsImpl.JsCallback {
        // 实现JS的交互，将参数返回给JS
        override fun handleJsCall(method: String, data: String): String {
            // Every method returns an empty string and does nothing unless the SDK host check
            // passes or the current page's host equals the opening url's host. For example, after
            // navigating to a page on another host, getToken yields an empty string.
            if (!Host.originHost(pageUrl) && Uri.parse(pageUrl).host != Uri.parse(url).host) return ""
            // Methods that only act fall through to the final empty string; only the data getters
            // return a value directly. UI work is posted to the activity's UI thread.
            when (method) {
                "back" -> {
                    activity.runOnUiThread { goBack(this@VNRealNamePhoneWeb) }
                }

                "close" -> {
                    activity.runOnUiThread { closeDialog(this@VNRealNamePhoneWeb) }
                }

                "submitLog" -> {
                    // The upload result arrives in a callback, and its message is shown as a toast
                    // on the UI thread through handleSubmitLogResult.
                    SdkRequest.instance.uploadLogFile(activity, true) { info -> handleSubmitLogResult(this@VNRealNamePhoneWeb, info) }
                }

                "getCommon" -> {
                    val commonStr = CommSdkDrive.getInstance().getCommMap()
                    // uid is added only when a nested common object exists; otherwise the parsed
                    // JSON is returned unchanged.
                    val commonJson = JSONObject(commonStr)
                    commonJson.optJSONObject("common")?.put("uid", SdkLoginInfo.instance.userId)
                    Logger.e("commonStr$commonStr")
                    Logger.e("getCommon$commonJson")
                    return commonJson.toString()
                }

                "getToken" -> {
                    return SdkLoginInfo.instance.token
                }

                "getRoleInfo" -> {
                    val roleObj = JSONObject()
                    // runCatching keeps the fields put before any failing put, so the page may
                    // receive a partial object instead of an error.
                    runCatching {
                        roleObj.put("login_type", SdkLoginInfo.instance.loginType) // 登录类型
                        roleObj.put("uid", SdkLoginInfo.instance.userId) // 用户id
                        roleObj.put("role_id", SdkLoginInfo.instance.currentRoleId) // 角色id
                        roleObj.put("role_name", SdkLoginInfo.instance.currentRoleName) // 角色名称
                        roleObj.put("role_level", SdkLoginInfo.instance.currentRoleLevel) // 角色等级
                        roleObj.put("server_id", SdkLoginInfo.instance.currentServerId) // 服务器id
                        roleObj.put("server_name", SdkLoginInfo.instance.currentServerName) // 服务器名称
                    }
                    return roleObj.toString()
                }

                "getFirebaseInstanceId" -> {
                    return CommSdkDrive.getInstance().getCommParam("firebase_id")
                }


                "jumpExternalPage" -> {
                    val jsonObject = JSONObject(data)
                    // This local url shadows the constructor's url. A missing key gives an empty
                    // string, which is still sent as a VIEW intent, and the dialog closes after
                    // startActivity returns.
                    val url = if (JsonUtils.hasJsonKey(jsonObject, "url")) jsonObject.getString("url") else ""
                    activity.startActivity(Intent(Intent.ACTION_VIEW).apply {
                        setData(Uri.parse(url))
                    })
                    activity.runOnUiThread { dismissDialog(this@VNRealNamePhoneWeb) }
                }

                "jump2bindPhone" -> {
                    // Only when no phone number is stored does this open the member center and
                    // close this dialog; otherwise the call does nothing.
                    if (TextUtils.isEmpty(SdkLoginInfo.instance.phoneNum)) {
                        activity.runOnUiThread { showBindPhone(this@VNRealNamePhoneWeb) }
                    }
                }

                "facebookShare" -> {
                    // Missing keys become empty strings. The result goes back to the page through
                    // wk.FBShareCallback, with 1 for result code 0 and -1 for any other code.
                    runCatching {
                        val jsonObject = JSONObject(data)
                        val line = if (JsonUtils.hasJsonKey(jsonObject, "line")) jsonObject.getString("line") else ""
                        val tag = if (JsonUtils.hasJsonKey(jsonObject, "tag")) jsonObject.getString("tag") else ""
                        val quote = if (JsonUtils.hasJsonKey(jsonObject, "quote")) jsonObject.getString("quote") else ""
                        val share = ShareFbInfo()
                        share.line = line
                        share.tag = tag
                        share.quote = quote
                        FacebookShare.getInstance().share(activity, share, object : ICallback {
                            override fun onResult(resultCode: Int, msg: String) {
                                if (resultCode == 0) {
                                    webView.loadUrl("javascript:wk.FBShareCallback(1)");
                                } else {
                                    webView.loadUrl("javascript:wk.FBShareCallback(-1)");
                                }
                            }

                        })
                    }
                }

                "verify_finish" -> {
                    // Dismisses on the main dispatcher in a new scope instead of through
                    // runOnUiThread.
                    CoroutineScope(Dispatchers.Main).launch { dismiss() }
                }

                "jumpFacebookPage" -> {
                    val jsonObject = JSONObject(data)
                    val accountId = if (JsonUtils.hasJsonKey(jsonObject, "account_id")) jsonObject.getString("account_id") else ""
                    val accountName = if (JsonUtils.hasJsonKey(jsonObject, "account_name")) jsonObject.getString("account_name") else ""
                    val uri: Uri
                    uri = if (AppUtils.isPackageInstalled(activity, "com.facebook.katana")) {
                        Uri.parse("fb://profile/" + accountId)
                    } else {
                        Uri.parse("https://www.facebook.com/" + accountName)
                    }

                    activity.startActivity(Intent(Intent.ACTION_VIEW).apply {
                        setData(uri)
                    })
                }

            }
            return ""
        }

        private fun goBack(phoneWebDialog: VNRealNamePhoneWeb) {
            // With backDismissEnabled false, this reaches the default Dialog back handling instead
            // of dismissing.
            phoneWebDialog.onBackPressed()
        }

        private fun closeDialog(phoneWebDialog: VNRealNamePhoneWeb) {
            phoneWebDialog.dismiss()
        }

        private fun showBindPhone(phoneWebDialog: VNRealNamePhoneWeb) {
            // The member center is shown before this dialog is dismissed.
            val dialog = MemberCenterDialog(activity)
            dialog.show()
            phoneWebDialog.dismiss()
        }

        private fun dismissDialog(phoneWebDialog: VNRealNamePhoneWeb) {
            phoneWebDialog.dismiss()

        }

        private fun handleSubmitLogResult(phoneWebDialog: VNRealNamePhoneWeb, info: ResultInfo) {
            // The upload callback may arrive off the UI thread, so the toast is posted to it.
            activity.runOnUiThread { showToast(phoneWebDialog, info) }
        }

        private fun showToast(phoneWebDialog: VNRealNamePhoneWeb, info: ResultInfo) {
            ToastUtils.toastInfo(activity, info.msg)
        }
    }

    /**
     * The cancel settings come first; requestWindowFeature must run before setContentView, which
     * setupLayout calls.
     */
    init {
        configureDialog()
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setupLayout(context)
    }

    override fun onBackPressed() {
        // Dismisses directly when enabled; otherwise the base handling applies, which respects
        // setCancelable.
        if (backDismissEnabled) {
            dismiss()
        } else {
            super.onBackPressed()
        }
    }


    /**
     * 禁止返回键关闭弹窗，且不可点击外部取消
     */

    fun configureDialog() {
        backDismissEnabled = false
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }


    /**
     * 初始化弹窗布局，包括加载状态、适配横竖屏以及设置 WebView 的视图
     *
     * @param context 上下文
     */
    private fun setupLayout(context: Context) {
        setContentView(ResUtils.getResId(activity, "yyxx_vn_real_name_web", "layout"))
        // Without a window, sizing, the spinner and the WebView setup are all skipped.
        val window = this.window ?: return
        val lp = window.attributes
        val density = context.resources.displayMetrics.density
        val screenWidth = context.resources.displayMetrics.widthPixels
        if (EYuanGameSdk.isLandscape) {
            // Landscape uses a fixed 360 by 245 dp box; at density 2 that is 720 by 490 px.
            lp.width = (360 * density).toInt()
            lp.height = (245 * density).toInt()
        } else {
            // Portrait keeps a 16 dp margin on each side and a height of 0.68 times the width. For
            // example, a 1080 px screen at density 3 gives 1080 - 96 = 984 px wide and 669 px
            // high.
            lp.width = screenWidth - (16 * density).toInt() * 2
            lp.height = (lp.width * 0.68).toInt()
        }
        window.attributes = lp
        // The spinner is shown before initWebView starts the load, so onProgressChanged can close
        // it.
        showLoading(context)
        initWebView()
    }


    /**
     * 展示页面，初始化 WebView，并加载页面，同时设置 WebView 客户端
     */

    private fun initWebView() {
        container = findViewById(ResUtils.getResId(activity, "yyxx_webview_container", "id"))
        webView = findViewById(ResUtils.getResId(activity, "yyxx_webview", "id"))
        //设置垂直滚动条，即页面右边的滚动条是否显示，true就是显示。
        webView.isVerticalScrollBarEnabled = true
        //设置滚动条的样式，有几个常量可以选择
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // APP 与 js 交互(配置接口)
        webView.addJavascriptInterface(SdkJsImpl(jsCallback), "eyuangame")
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.settings.run {
            // 允许文件访问
            this.allowFileAccess = true
            // 设置支持缩放
            this.setSupportZoom(true)
            this.builtInZoomControls = false
            // 自适应屏幕
            this.useWideViewPort = true
            // 单窗体
            this.setSupportMultipleWindows(false)
            // 开启 DOM 存储
            this.domStorageEnabled = true
            this.javaScriptEnabled = true
            this.setGeolocationEnabled(true)
            // 不使用缓存
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        // Writes pending cookies to storage before the first load.
        CookieManager.getInstance().flush()
        if (DeviceInfoUtils.isNetworkConnected(activity)) {
            webView.loadUrl(url)
        } else {
            // Offline, a short inline message is shown instead of loading url.
            webView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Keeps the page URL current for the bridge's host check in handleJsCall.
                pageUrl = url
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val hitTestResult = view.hitTestResult
                // The container background is transparent for SDK host pages and white for any
                // other page.
                if (Host.originHost(url)) {
                    container.setBackgroundColor(Color.parseColor("#00FFFFFF"))
                } else {
                    container.setBackgroundColor(Color.parseColor("#FFFFFF"))
                }
                // http(s) 链接由 WebView 自身处理
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Returning false lets WebView load the link itself. When there is history and
                    // the hit-test type is known, the link is instead loaded explicitly and true
                    // is returned.
                    if (!view.canGoBack()) {
                        // 首次打开该页面，不可回退
                        return false
                    }
                    if (hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                        // 通过js代码请求
                        return false
                    } else {
                        view.loadUrl(url)
                        return true
                    }
                }
                // 其他协议交给第三方应用处理
                openUrl(url)
                // Returning true stops WebView from trying to load the non-http scheme itself.
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The spinner closes once; later events at 100 find loadingDialog null.
                if (newProgress == 100) {
                    if (loadingDialog != null && loadingDialog!!.isShowing) {
                        dismissLoading()
                        Logger.e("webview的宽高：" + webView.width + " " + webView.height)
                    }
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
            }

            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                // Returning true tells WebView the chooser is handled here, and the callback is
                // passed on to openImageChooser.
                openImageChooser(filePathCallback)
                return true
            }
        }
        // The dialog is not yet shown during init, so this logs the sizes before layout.
        Logger.e("webview的宽高：" + webView.width + " " + webView.height)
    }


    /**
     * 隐藏 Loading 的 Dialog
     *
     */

    private fun dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
    }


    /**
     * 使用第三方应用程序打开网页
     *
     * @param targetUrl 目标网页的url
     */

    private fun openUrl(targetUrl: String) {
        try {
            // Intent-style schemes are parsed into a full Intent, limited to browsable targets,
            // and have their component and selector cleared, so the link cannot name the exact
            // activity to launch. Other schemes become a plain VIEW intent.
            val intent = if (targetUrl.startsWith("intent://") || targetUrl.startsWith("line://") || targetUrl.startsWith("shopeepay://")) {
                Intent.parseUri(targetUrl, Intent.URI_INTENT_SCHEME).apply {
                    // 仅允许打开可由浏览器调起的页面
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    component = null
                    selector = null
                }
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl))
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(e.message.toString())
        }
    }


    private fun openImageChooser(uploadMsg: ValueCallback<Array<Uri>>) {
        Logger.i("Open ImageChooser For Higher than Android5")
        // The callback is stored on WebViewDialog's field, not on this class's companion field.
        cn.evmevex.eyuancomm.core.impl.skin.default_.center.WebViewDialog.fileCallback = uploadMsg
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.setType("image/*")
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        // Request code 2 identifies this pick when the activity receives its result.
        activity.startActivityForResult(chooserIntent, 2)
    }


    private fun showLoading(context: Context) {
        // Any earlier spinner is dismissed first, so only one is showing at a time.
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
        loadingDialog = ScaleLoadingDialog(context, "")
        loadingDialog!!.show()
    }
}
