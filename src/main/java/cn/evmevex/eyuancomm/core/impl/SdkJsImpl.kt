/*
 * Bridge object that a WebView exposes to page scripts; each @JavascriptInterface method forwards
 * to JsCallback.handleJsCall under a method name. jsCallback returns the handler's string to the
 * script, while the two fixed-name calls pass empty data and discard the result.
 */
package cn.evmevex.eyuancomm.core.impl

import android.webkit.JavascriptInterface
import cn.evmevex.eyuancomm.comm.utils.Logger
import org.json.JSONException

/**
 * JavaScript 桥接实现。
 * 用于接收 Web 页面通过 JavaScript 发起的调用，并转发给回调。
 *
 * 支持的 JS 方法：
 * - jsCallback(method, data) — 统一回调分发
 * - QYCustomerService()
 * - gmoCloseScreen()
 */
class SdkJsImpl(val callback: JsCallback) {

    interface JsCallback {
        /**
         * WebView invokes bridge methods on its own background thread, so handlers run off the
         * main thread.
         */
        @Throws(JSONException::class)
        fun handleJsCall(method: String, data: String): String
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun jsCallback(method: String, data: String): String {
        Logger.d("jsCallback method : $method , data : $data")
        return callback.handleJsCall(method, data)
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun QYCustomerService() {
        callback.handleJsCall("QYCustomerService", "")
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun gmoCloseScreen() {
        callback.handleJsCall("gmoCloseScreen", "")
    }

}
