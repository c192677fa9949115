/*
 * Share request of text, an optional image Uri and a target app type, which defaults to system
 * sharing.
 */
package cn.evmevex.eyuancomm.comm.entity

import android.net.Uri

/**
 * Description: 分享对象
 */
class ShareContent {
    var text = ""
    var imageUri: Uri? = null
    var appType = APP_TYPE_SYSTEM //应用类型

    companion object {
        //系统分享
        const val APP_TYPE_SYSTEM = 0

        //仅分享到FB
        const val APP_TYPE_FB = 1

        //仅分享到LINE
        const val APP_TYPE_LINE = 2
    }
}
