/*
 * Passes a share result to the dialog's page: code 0 runs the page's wk.FBShareCallback(1), and
 * any other code runs it with -1.
 */
package cn.evmevex.eyuancomm.core.impl.skin.default_.dialog

import cn.evmevex.eyuancomm.comm.internal.ICallback

class FbShareCallback(private val web: VNRealNameWeb) : ICallback {
    override fun onResult(resultCode: Int, msg: String) {
        val webView = web.getWebView()
        if (resultCode == 0) {
            webView.loadUrl("javascript:wk.FBShareCallback(1)")
        } else {
            webView.loadUrl("javascript:wk.FBShareCallback(-1)")
        }
    }
}
