/*
 * Shows an agreement web page in a borderless dialog. The constructor first builds the view,
 * exposing the return icon for the caller to wire, and then creates a WebView in code. That
 * WebView goes into the layout's container and loads the URL, or an inline message when the device
 * reports no network. The progress bar stays visible until the page reaches 100% progress or any
 * load error is reported. Link taps are kept inside the WebView.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_.dialog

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
import android.widget.TextView

import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils

class WebViewDialog(context: Context, url: String, private val landscape: Boolean) : Dialog(context) {

    lateinit var ivReturn: ImageView
        private set
    private lateinit var tvTitle: TextView
    lateinit var wvLoading: ProgressBar

    /**
     * initView must run first: loadWebContent looks up the container inside the content view it
     * sets, and the clients touch wvLoading.
     */
    init {
        initView(context)
        loadWebContent(url)
    }

    private fun initView(context: Context) {
        // requestWindowFeature has to precede setContentView below, otherwise Android throws.
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val viewId = ResUtils.getResId(context, "yyxx_agreement_dialog_0", "layout")
        val view = LayoutInflater.from(context).inflate(viewId, null)
        setContentView(view)

        ivReturn = findViewById(ResUtils.getResId(context, "yyxx_iv_return", "id"))
        tvTitle = findViewById(ResUtils.getResId(context, "yyxx_tv_title", "id"))
        tvTitle.text = ResUtils.getResString(context, "yyxx_tv_agreement_title")

        wvLoading = findViewById(ResUtils.getResId(context, "yyxx_webview_loading", "id"))
    }

    /**
     * 加载webview内容
     */
    private fun loadWebContent(url: String) {
        val web = WebView(context)
        web.isVerticalScrollBarEnabled = true
        web.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        web.setBackgroundColor(Color.WHITE)
        // The layout must provide this container; the WebView is added to it in code instead of
        // being inflated.
        val container = findViewById<FrameLayout>(ResUtils.getResId(context, "yyxx_webview_container", "id"))
        container.addView(web)

        val webSettings = web.settings
        // 设置大部分需要的属性
        webSettings.allowFileAccess = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = false
        webSettings.useWideViewPort = true
        webSettings.setSupportMultipleWindows(false)
        webSettings.domStorageEnabled = true //开启DOM
        webSettings.javaScriptEnabled = true // 设置是否运行使用JavaScript
        webSettings.setGeolocationEnabled(true) // 开启定位
        // LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        CookieManager.getInstance().flush()
        //判断网络是否连接
        if (DeviceInfoUtils.isNetworkConnected(context)) {
            web.loadUrl(url)
        } else {  //没有网络的时候展示的页面
            web.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null) //这里的编码方式设置为UTF-8
        }

        web.webViewClient = object : WebViewClient() {

            // This callback can fire for subresources as well as the main page, so any failed
            // resource hides the progress bar.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                wvLoading.visibility = View.GONE
            }

            // A tapped link after the first page is loaded here (true); the WebView itself handles
            // the rest. Links with other schemes are not handed to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                @Suppress("DEPRECATION")
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (view.canGoBack()) {//回退，如果返回true就是没退出来。如果是false说明webview已经不能回退，可能就是在根页面。
                        val hitTestResult = view.hitTestResult
                        // A hit-test type of UNKNOWN_TYPE means the navigation did not come from a
                        // tapped element, such as a redirect. In that case the WebView handles it
                        // by returning false; otherwise the URL is loaded explicitly and true is
                        // returned.
                        return if (hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                            false
                        } else {
                            view.loadUrl(url)
                            true
                        }
                    }
                    return false
                }
                return false
            }
        }

        web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                super.onProgressChanged(webView, newProgress)
                // The spinner is hidden only when progress equals exactly 100; intermediate values
                // leave it showing.
                if (newProgress == 100) {
                    wvLoading.visibility = View.GONE
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
            }

            // Delegates to the default, which returns false, so no file chooser is opened for file
            // inputs on the page.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?,
            ): Boolean {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }
        }
    }
}
