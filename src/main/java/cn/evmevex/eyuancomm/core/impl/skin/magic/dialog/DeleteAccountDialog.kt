/*
 * Shows the account deletion page in a WebView inside a title-less dialog, with a progress bar
 * that hides once the page reaches full progress or a load error is reported. Setup runs in the
 * constructor. Views are inflated and looked up by resource name, then a WebView is created, added
 * to the layout's container, configured and pointed at the URL. When there is no network, it is
 * pointed at a short HTML notice instead. A WebViewClient handles errors and link navigation, and
 * a WebChromeClient tracks progress. Both clients use wvLoading, which initView assigns before any
 * callback can fire.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils

class DeleteAccountDialog(
    context: Context,
    deleteAccountUrl: String,
    landscape: Boolean
) : Dialog(context) {
    lateinit var ivReturn: ImageView
        private set
    private val landscape: Boolean
    /**
     * Public and mutable. The client callbacks set it to GONE, and nothing in this class makes it
     * visible again.
     */
    lateinit var wvLoading: ProgressBar

    init {
        this.landscape = landscape
        initView(context)
        // Runs after initView, because the WebView container and wvLoading are found in the
        // content view that initView sets.
        loadWebContent(deleteAccountUrl)
    }

    private fun initView(context: Context) {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Must precede setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(
            ResUtils.getResId(
                context,
                "yyxx_delete_account_dialog_magic",
                "layout"
            ), null
        )
        setContentView(rootView)
        ivReturn = findViewById(ResUtils.getResId(context, "yyxx_iv_return", "id"))
        wvLoading = findViewById(ResUtils.getResId(context, "yyxx_webview_loading", "id"))
    }

    /**
     * 配置webview
     *
     */
    private fun loadWebContent(deleteAccountUrl: String) {
        // A fresh WebView is built in code for each dialog and added to the container from the
        // layout.
        val wWebView = WebView(context)
        wWebView.setVerticalScrollBarEnabled(true)
        wWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        val webContentView =
            findViewById<FrameLayout>(ResUtils.getResId(context, "yyxx_webview_container", "id"))
        webContentView.addView(wWebView)
        val webSettings = wWebView.getSettings()
        webSettings.setAllowFileAccess(true)
        webSettings.setSupportZoom(true)
        webSettings.setBuiltInZoomControls(false)
        webSettings.setUseWideViewPort(true)
        webSettings.setSupportMultipleWindows(false)
        webSettings.setDomStorageEnabled(true)
        //是否允许执行Js
        webSettings.setJavaScriptEnabled(true)
        webSettings.setGeolocationEnabled(true)
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        // Persists the cookies held in memory to storage before loading starts.
        CookieManager.getInstance().flush()

        //加载需要显示的网页
        if (DeviceInfoUtils.isNetworkConnected(context)) {
            wWebView.loadUrl(deleteAccountUrl)
        } else {
            wWebView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
        }
        //设置 WebViewClient
        wWebView.setWebViewClient(object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Hides the progress bar when the WebView reports an error, so it does not stay
                // over the failed page.
                wvLoading.visibility = View.GONE
            }

            // Every branch returns false, so the WebView always goes on to load the URL itself.
            // Non-http(s) schemes, pages with no back history and unknown hit types return at
            // once. In any other case, loadUrl is also called on the same URL before returning.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (!view.canGoBack()) {
                        return false
                    }
                    // UNKNOWN_TYPE means the WebView recognised no element at the last touch
                    // point.
                    val type = view.getHitTestResult().getType()
                    if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
                        return false
                    }

                    // 加载的url是http/https协议地址
                    view.loadUrl(url)
                    return false
                }
                return false
            }
        })
        wWebView.setWebChromeClient(object : WebChromeClient() {

            /**
             * 进度更新回调
             */
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Only a value of exactly 100 hides the bar. Progress such as 80 leaves it
                // showing.
                if (newProgress == 100) {
                    wvLoading.visibility = View.GONE
                }
            }

            /**
             * 接收网页的标题
             */
            override fun onReceivedTitle(view: WebView, title: String) {
                // Only delegates to the default, so the page title is not used.
                super.onReceivedTitle(view, title)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Delegates to the default implementation, so file chooser behaviour is unchanged.
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }
        })
    }
}
