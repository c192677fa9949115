package cn.evmevex.eyuancomm.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/**
 * 图片缓存: downloaded images kept in the cache dir under a key (the MD5 of their url).
 */
object ImageCache {

    private fun file(context: Context, key: String) = File(File(context.cacheDir, "yyxx_images"), key)

    @JvmStatic
    fun put(context: Context, key: String, bytes: ByteArray) {
        file(context, key).apply { parentFile?.mkdirs() }.writeBytes(bytes)
    }

    /**
     * Null when nothing is cached under the key.
     */
    @JvmStatic
    fun getBitmap(context: Context, key: String?): Bitmap? {
        val file = file(context, key ?: return null)
        return if (file.exists()) BitmapFactory.decodeFile(file.path) else null
    }
}
