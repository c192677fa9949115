/*
 * Shows a non-cancelable dialog that hosts a WebView loading the given url, optionally widened,
 * and closes itself when the page calls gmoCloseScreen through a JavaScript bridge. init runs
 * setupWebView, which inflates the layout, sizes the window, registers the bridge, configures
 * settings and starts loading. The WebViewClient closes the dialog through an alert on SSL errors
 * and decides which http(s) navigations it reloads itself.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.http.SslError
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.evmevex.eyuancomm.core.impl.SdkJsImpl
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GmoRealNameDialog(context: Context, private val fullWidth: Boolean, private val url: String) : Dialog(context) {

    private lateinit var webView: WebView

    private val jsCallback = object : SdkJsImpl.JsCallback {

        // Every bridge call returns an empty string and only gmoCloseScreen has an effect. dismiss
        // is launched on the Main dispatcher because bridge calls may arrive off the UI thread.
        override fun handleJsCall(method: String, data: String): String {
            if (method == "gmoCloseScreen") {
                CoroutineScope(Dispatchers.Main).launch { dismiss() }
            }
            return ""
        }

    }

    init {
        // Neither outside taps nor back close it; only the bridge call or the SSL alert dismisses
        // it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setupWebView()
    }

    private fun setupWebView() {
        // 布局窗口
        val inflater = LayoutInflater.from(context)
        val resId = ResUtils.getResId(context, "yyxx_gmo_real_name_dialog_0", "layout")
        val view = inflater.inflate(resId, null)
        setContentView(view)
        val attr = window!!.attributes
        if (attr != null) {
            attr.gravity = Gravity.CENTER
            if (fullWidth) {
                val heightAndWidth = DensityUtils.getHeightAndWidth(context)
                // Integer math on the first value from getHeightAndWidth, e.g. 1080 gives 1080 * 2
                // / 3 = 720.
                attr.width = heightAndWidth[0] * 2 / 3
            }
        }

        webView = view.findViewById(ResUtils.getResId(context, "yyxx_gmo_webview", "id"))
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        val javaScriptInterface = SdkJsImpl(jsCallback)
        // Page scripts reach SdkJsImpl under the name webkit; javaScriptEnabled below is needed
        // for them to call it.
        webView.addJavascriptInterface(javaScriptInterface, "webkit")

        // 自适应屏幕
        val webSettings = webView.settings
        webSettings.allowFileAccess = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = false
        webSettings.useWideViewPort = true
        webSettings.setSupportMultipleWindows(false)
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.setGeolocationEnabled(true)
        // 设置数据库路径
        webSettings.databasePath = context.getDir("databases", Context.MODE_PRIVATE).path
        webSettings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).path)
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
        // Pages are fetched from the network, not from the HTTP cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        CookieManager.getInstance().flush()

        // When offline, an inline text message is shown instead of requesting url.
        if (DeviceInfoUtils.isNetworkConnected(context)) {
            webView.loadUrl(url)
        } else {
            webView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
        }
        webView.webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // The failing load is cancelled, and a non-cancelable alert is shown whose confirm
                // button closes this dialog.
                handler.cancel()
                AlertDialog.Builder(view.context)
                    .setMessage(ResUtils.getResString(context, "yyxx_ssh_verify_error"))
                    .setPositiveButton(ResUtils.getResString(context, "yyxx_tv_confirm")) { _, _ -> dismiss() }
                    .setCancelable(false)
                    .create().show()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val hitTestResult = view.hitTestResult
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Returning false lets the WebView load the url itself. That happens on the
                    // first page with no back history, or when the hit test type is UNKNOWN_TYPE;
                    // otherwise the url is loaded explicitly and true is returned. Non-http(s)
                    // schemes also return false.
                    return if (!view.canGoBack()) {
                        false
                    } else 
                        if (hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                            false
                        } else {
                            view.loadUrl(url)
                            true
                        }
                }
                return false
            }
        }

    }

}
