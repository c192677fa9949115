/*
 * Launches shares to LINE, Facebook or the system chooser with Android intents, picking an image
 * or a text share by whether ShareContent.text is null or empty. The entry points shareSystem,
 * shareLine and shareFacebook store their ICallback in one shared field, so each new share
 * replaces the previous caller's callback; clearCallback later reports 0 to the stored callback
 * and drops it. Every launch uses startActivityForResult with the same request code. Most failure
 * paths show showInstallDialog, which offers shareSystem as a fallback and passes it the stored
 * callback.
 */
package cn.evmevex.eyuancomm.core.impl.share

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import cn.evmevex.eyuancomm.comm.entity.ShareContent
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object ShareLauncher {
    init {
        println("MySingleton init")
    }

    /**
     * Last callback given to shareSystem, shareLine or shareFacebook; shared by all callers of
     * this object, so overlapping shares overwrite each other's callback.
     */
    private var callback: ICallback? = null

    /**
     * Sends the image straight to the LINE app; read permission on imageUri is granted through
     * both the flag and the ClipData so the receiver can open the content Uri. If LINE is not
     * installed, startActivityForResult throws, and the user gets a toast plus the install dialog.
     */
    fun shareLineImage(context: Activity, shareContent: ShareContent) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, shareContent.imageUri)
        intent.type = "image/*"//设置分享内容的类型
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setPackage("jp.naver.line.android")
        intent.clipData = ClipData.newUri(context.contentResolver, "image", shareContent.imageUri)
        try {   //防止启动分享页面失败
            context.startActivityForResult(intent, 20250820)
        } catch (e: Exception) {
            ToastUtils.toastInfo(context, ResUtils.getResString(context,"yyxx_tips_app_not_install"))
            showInstallDialog(context,shareContent,"LINE")
        }
    }

    @Throws(UnsupportedEncodingException::class)
    fun shareLineUrl(context: Activity, shareContent: ShareContent) {
        // URLEncoder uses form encoding, so for example the text "a b" becomes "a+b" in the query
        // string.
        val encodedText = URLEncoder.encode(shareContent.text, "UTF-8")
        val uri: String = "https://line.me/R/share?text=" + encodedText

        val shareIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // Checks up front for an activity able to view the URL instead of catching a launch
        // failure; with no handler the install dialog appears, without the toast that
        // shareLineImage shows.
        if (shareIntent.resolveActivity(context.packageManager) != null) {
            context.startActivityForResult(shareIntent, 20250820)
        } else {
            showInstallDialog(context,shareContent,"LINE")
        }
    }

    fun shareSystem(activity: Activity,shareContent: ShareContent, callback: ICallback?) {
        this.callback=callback
        val text: String? = shareContent.text
        // Null or empty text selects the image share; otherwise only the text is sent and imageUri
        // is ignored.
        if (text == null || text.isEmpty()) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, shareContent.imageUri)
            intent.type = "image/*"
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.clipData = ClipData.newUri(activity.contentResolver, "image", shareContent.imageUri)
            // No package is set, so the chooser lists any app that accepts the intent; this is why
            // showInstallDialog falls back to this method.
            activity.startActivityForResult(Intent.createChooser(intent, ""), 20250820)
        } else {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"//设置分享内容的类型
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, shareContent.text)
            // 创建分享的Dialog
            activity.startActivityForResult(Intent.createChooser(intent, ""), 20250820)
        }
    }


    @Throws(UnsupportedEncodingException::class)
    fun shareLine(activity: Activity,shareContent: ShareContent, callback: ICallback) {
        this.callback=callback
        val text: String? = shareContent.text
        // Same emptiness test as shareSystem: an image goes directly to the LINE app, text goes
        // through the line.me share URL.
        if (text == null || text.isEmpty()) {
            shareLineImage(activity,shareContent)
        } else {
            shareLineUrl(activity,shareContent)
        }
    }

    fun shareFacebook(activity: Activity,shareContent: ShareContent, callback: ICallback) {
        this.callback=callback
        val text: String? = shareContent.text
        // In the image branch a launch failure only shows the toast, without the install dialog
        // that the text branch offers.
        if (text == null || text.isEmpty()) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_STREAM, shareContent.imageUri)
            intent.type = "image/*"//设置分享内容的类型
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.clipData = ClipData.newUri(activity.contentResolver, "image", shareContent.imageUri)
            intent.setPackage("com.facebook.katana")
            try { //防止启动分享页面失败
                activity.startActivityForResult(intent, 20250820)
            } catch (e: Exception) {
                ToastUtils.toastInfo(activity, ResUtils.getResString(activity,"yyxx_tips_app_not_install"))
            }

        } else {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, shareContent.text)
            intent.type = "text/plain"//设置分享内容的类型
            intent.setPackage("com.facebook.katana")

            // 创建分享的Dialog
            val shareIntent: Intent = Intent.createChooser(intent, "")
            // The chooser is limited to the Facebook package; a launch failure is handled as in
            // shareLineImage, with a toast and then the install dialog.
            try {
                activity.startActivityForResult(shareIntent, 20250820)
            } catch (e: Exception) {
                ToastUtils.toastInfo(activity, ResUtils.getResString(activity,"yyxx_tips_app_not_install"))
                showInstallDialog(activity,shareContent,"FACEBOOK")
            }
        }
    }

    /**
     * The message is the named string resource formatted with appName. The positive button retries
     * through shareSystem using the stored callback, so callback is null there unless an earlier
     * entry point set it.
     */
    fun showInstallDialog(activity: Activity,shareContent:ShareContent,appName:String){
        val  text= ResUtils.getResString(activity,"yyxx_tips_app_not_install")

        AlertDialog.Builder(activity)
            .setMessage(getFormattedString(activity,"yyxx_title_share_not_install",appName))
            .setPositiveButton(ResUtils.getResString(activity,"yyxx_title_share_system"))
            { dialog, _ ->
                // 重试：使用系统分享
                dialog.dismiss()
                ShareLauncher.shareSystem(activity, shareContent, callback)
            }
            .setNegativeButton(ResUtils.getResString(activity,"yyxx_title_share_cancel"))
            { dialog, _ ->
                // 取消：直接关闭弹窗
                dialog.dismiss()
            }
            .create()
            .show()
     }

    /**
     * Looks up a string resource by name at runtime. It returns "" for a null or empty key, for a
     * name with no resource (getIdentifier gives 0) and for a formatting failure. With no args the
     * raw string is returned, so any format specifiers in it stay as written.
     */
    fun getFormattedString(context: Context, key: String?, vararg args: Any?): String {
        if (key.isNullOrEmpty()) return ""

        val resources = context.resources
        val resId = resources.getIdentifier(key, "string", context.packageName)

        if (resId == 0) return ""

        return try {
            if (args.isEmpty()) resources.getString(resId)
            else resources.getString(resId, *args)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Reports 0 with an empty message to the stored callback, then drops it, so a second call does
     * nothing; the code is 0 whatever the share's actual outcome was.
     */
    fun clearCallback(){
        callback?.onResult(0,"")
        callback = null
    }
}
