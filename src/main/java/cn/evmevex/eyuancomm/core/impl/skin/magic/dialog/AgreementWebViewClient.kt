package cn.evmevex.eyuancomm.core.impl.skin.magic.dialog

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps the agreement's http(s) links inside the WebView; other schemes are not followed.
 */
class AgreementWebViewClient : WebViewClient() {
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return !(url.startsWith("http:") || url.startsWith("https:"))
    }
}
