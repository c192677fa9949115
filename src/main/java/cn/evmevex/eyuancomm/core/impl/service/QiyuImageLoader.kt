/*
 * Serves Unicorn's image requests through Glide, always using the application context.
 * Asynchronous loads wrap the listener in a CustomTarget that stays in pendingTargets until Glide
 * reports ready, failed or cleared. Synchronous loads block on a Glide future and return null on
 * any exception. Both paths share the same caching options and map sizes of zero or less to the
 * original image size.
 */
package cn.evmevex.eyuancomm.core.impl.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import cn.evmevex.eyuancomm.comm.utils.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.UnicornImageLoader
import java.util.Collections
import java.util.WeakHashMap

internal class QiyuImageLoader(context: Context) : UnicornImageLoader {

    /**
     * Glide requests made with the application context follow the app's lifetime, not an
     * activity's.
     */
    private val context = context.applicationContext
    /**
     * A set view over a WeakHashMap, so membership does not keep a target reachable. Each terminal
     * callback removes its own target.
     */
    private val pendingTargets = Collections.newSetFromMap(WeakHashMap<CustomTarget<Bitmap>, Boolean>())

    override fun loadImage(
        uri: String,
        width: Int,
        height: Int,
        listener: ImageLoaderListener
    ) {
        val target = object : CustomTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                pendingTargets.remove(this)
                listener.onLoadComplete(resource)
            }

            // A cleared request removes its target without telling the listener, so the listener
            // then gets no callback at all.
            override fun onLoadCleared(placeholder: Drawable?) {
                pendingTargets.remove(this)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                pendingTargets.remove(this)
                // Always reports failure with a null argument instead of the error drawable.
                listener.onLoadFailed(null)
            }
        }

        pendingTargets.add(target)
        Glide.with(context)
            .asBitmap()
            .load(uri)
            .apply(createRequestOptions())
            .override(toOverrideSize(width), toOverrideSize(height))
            .into(target)
    }

    /**
     * get() blocks the calling thread until the bitmap is decoded. Any exception from the load or
     * the wait is logged and turned into a null result.
     */
    override fun loadImageSync(uri: String, width: Int, height: Int): Bitmap? {
        return try {
            Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(createRequestOptions())
                .submit(toOverrideSize(width), toOverrideSize(height))
                .get()
        } catch (throwable: Exception) {
            Logger.e("Qiyu loadImageSync failed: ${throwable.message}")
            null
        }
    }

    private fun createRequestOptions(): RequestOptions {
        return RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(false)
    }

    private fun toOverrideSize(size: Int): Int {
        // For example, 200 stays 200, while 0 or -1 becomes SIZE_ORIGINAL so Glide does not
        // downscale along that side.
        return if (size > 0) size else Target.SIZE_ORIGINAL
    }
}
