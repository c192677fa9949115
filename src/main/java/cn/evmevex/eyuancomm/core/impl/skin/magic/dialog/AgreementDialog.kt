/*
 * Shows the user agreement page in a title-less dialog with a transparent window background, using
 * a WebView placed inside a container from the inflated layout. The constructor runs a fixed
 * sequence. It stores the orientation flag, builds the views from resource names resolved at
 * runtime through ResUtils, then creates and configures the WebView and loads the given URL. The
 * return icon has a public getter and a private setter, so other code can reach it but cannot
 * replace it. When the device reports no network, a short HTML notice is loaded instead of the
 * page.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils

/**
 * @Description 用户协议 Dialog
 */
class AgreementDialog(
    context: Context,
    aboutUrl: String,
    landscape: Boolean
) :
    Dialog(context) {
    lateinit var ivReturn: ImageView
        private set
    private lateinit var tvTitle: TextView
    private val landscape: Boolean

    /**
     * @param aboutUrl 加载的 URL
     */
    init {
        this.landscape = landscape
        // initView must run before loadWebContent, because loadWebContent looks up the WebView
        // container in the content view that initView sets.
        initView(context)
        loadWebContent(aboutUrl)
    }

    private fun initView(context: Context) {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android requires requestWindowFeature to be called before setContentView, and calling it
        // after content has been added throws, so these steps must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = LayoutInflater.from(context)
        // Layouts and view ids are found by name at runtime, so a renamed resource is not caught
        // at compile time.
        val rootView = inflater.inflate(
            ResUtils.getResId(
                context, "yyxx_agreement_dialog_magic", "layout"
            ), null
        )
        setContentView(rootView)
        ivReturn = findViewById(ResUtils.getResId(context, "yyxx_iv_return", "id"))
        tvTitle = findViewById(ResUtils.getResId(context, "yyxx_tv_title", "id"))
        tvTitle.setText(ResUtils.getResString(context, "yyxx_tv_agreement_title"))
    }

    /**
     * 配置webview
     *
     * @param aboutUrl 网址
     */
    private fun loadWebContent(aboutUrl: String) {
        // A new WebView is built in code for each dialog and then added to the container taken
        // from the layout.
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
        webSettings.setJavaScriptEnabled(true) // 是否允许执行Js
        webSettings.setGeolocationEnabled(true)
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        // Writes the cookies currently held in memory to persistent storage before the page loads.
        CookieManager.getInstance().flush()

        //加载需要显示的网页
        if (DeviceInfoUtils.isNetworkConnected(context)) {
            wWebView.loadUrl(aboutUrl)
        } else {
            wWebView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
        }

        //设置 WebViewClient
        wWebView.setWebViewClient(AgreementWebViewClient())
    }
}
