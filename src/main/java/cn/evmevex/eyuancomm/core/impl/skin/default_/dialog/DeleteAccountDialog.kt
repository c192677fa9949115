/*
 * Shows a title-less dialog with a transparent background that hosts a WebView page for the given
 * url. It is built entirely in the init block: the layout is inflated first, then a WebView is
 * created and added to the layout's container. Layout and view ids are looked up by name at
 * runtime through ResUtils. A shared progress bar is hidden when loading reaches 100 or an error
 * arrives. With no network, a short inline HTML message is shown instead of the url.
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
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils

class DeleteAccountDialog(context: Context, url: String, private val landscape: Boolean) :
    Dialog(context) {

    /**
     * Assigned once in initView during construction, so callers can use it (for example to attach
     * a click listener) as soon as the constructor returns; only this class can reassign it.
     */
    lateinit var ivReturn: ImageView
        private set
    lateinit var loadingBar: ProgressBar

    /**
     * initView must run first: loadPage looks up the container view from the inflated layout, and
     * its clients touch loadingBar, which initView assigns.
     */
    init {
        initView(context)
        loadPage(url)
    }

    private fun initView(context: Context){
        setCanceledOnTouchOutside(false)
        if (window != null) {
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflate = LayoutInflater.from(context)
            .inflate(ResUtils.getResId(context,"yyxx_delete_account_dialog_0","layout"),null)
        setContentView(inflate)
        ivReturn = findViewById(ResUtils.getResId(context,"yyxx_iv_return","id"))
        loadingBar = findViewById(ResUtils.getResId(context,"yyxx_webview_loading","id"))
    }


    private fun loadPage(url: String) {

        val webView = WebView(context).also {
            it.isVerticalScrollBarEnabled = true
            it.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            findViewById<FrameLayout>(ResUtils.getResId(context,"yyxx_webview_container","id")).run {
                it.setBackgroundColor(Color.WHITE)
                addView(it)
            }
        }

        webView.settings.apply {
            allowFileAccess = true
            setSupportZoom(true)
            builtInZoomControls = false
            useWideViewPort = true
            setSupportMultipleWindows(false)
            domStorageEnabled = true
            javaScriptEnabled = true
            setGeolocationEnabled(true)
            // Every load goes to the network; nothing is served from the WebView cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }


        // Writes the in-memory cookie state to persistent storage before the page starts loading.
        CookieManager.getInstance().flush()
        if (DeviceInfoUtils.isNetworkConnected(context)) {
            webView.loadUrl(url)
        } else {
            // When offline, the message string is rendered as the page body instead of requesting
            // url; onProgressChanged still hides loadingBar when this local load completes.
            webView.loadData(
                NETWORK_EXCEPTION, HTML_MIMETYPE, null
            )
        }
        webView.webViewClient = object : WebViewClient() {

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                loadingBar.visibility = View.GONE
            }

            // Returns false on every path, so the WebView always continues the navigation itself;
            // the extra loadUrl happens only for http(s) URLs when there is back history and the
            // hit-test type is known.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                    false
                } else {
                    if (!view.canGoBack()) {
                        return false
                    }
                    // The hit-test type is WebView.HitTestResult.UNKNOWN_TYPE for a
                    // redirect or a script navigation rather than a tapped link; the WebView then
                    // loads it itself.
                    if (view.hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                        return false
                    }
                    view.loadUrl(url)
                    false
                }
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Only the value 100 hides the bar, and nothing here shows it again for later
                // navigations.
                if (newProgress == 100) {
                    loadingBar.visibility = View.GONE
                }
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {

                // The default implementation returns false, so no file chooser is opened for file
                // inputs on the page.
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }
        }
    }

    companion object {

        /**
         * The charset in the MIME type tells the WebView how to decode the inline message text.
         */
        private const val HTML_MIMETYPE = "text/html; charset=UTF-8"

        private const val NETWORK_EXCEPTION = "网络异常,请检查重试"
    }
}
