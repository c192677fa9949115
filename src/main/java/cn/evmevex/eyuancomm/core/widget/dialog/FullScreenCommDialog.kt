/*
 * Everything is set up in init: a WebView that fills the window, with JavaScript and DOM storage
 * on, a bridge object exposed to the page as "webkit", and a dismiss listener; the url is loaded
 * only after all of that is in place.
 */
package cn.evmevex.eyuancomm.core.widget.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.core.impl.SdkJsImpl

/**
 * 全屏网页弹窗 (the questionnaire): the page can close it through the SDK's JS bridge (`gmoCloseScreen`), and Back
 * closes it too; the callback then gets 0 and the url.
 */
@SuppressLint("SetJavaScriptEnabled")
class FullScreenCommDialog(context: Context, url: String, callback: ICallback, themeResId: Int) : Dialog(context, themeResId) {

    init {
        val webView = WebView(context)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(SdkJsImpl(object : SdkJsImpl.JsCallback {
            override fun handleJsCall(method: String, data: String): String {
                // Dismiss is posted to the WebView's thread rather than called inline, and every
                // method name, matched or not, gets an empty string back.
                if (method == "gmoCloseScreen") webView.post { dismiss() }
                return ""
            }
        }), "webkit")
        setContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Sizing the content view does not size the dialog's window, so the window is stretched to
        // the full screen separately.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The listener runs on every dismissal, whether from the bridge or from Back, so the
        // callback cannot tell which one closed the dialog.
        setOnDismissListener { callback.onResult(0, url) }
        webView.loadUrl(url)
    }
}
