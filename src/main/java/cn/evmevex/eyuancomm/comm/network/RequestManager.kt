/*
 * Keeps one Volley RequestQueue for the whole process, built on first use with a disk cache in the
 * app's cache directory and a BasicNetwork over HttpDnsHurlStack, and started at once. addRequest
 * goes through getQueue, so callers never build or start a queue themselves.
 */
package cn.evmevex.eyuancomm.comm.network

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache

object RequestManager {

    /**
     * Volatile so that the unlocked read at the top of getQueue sees a queue that another thread
     * has already published.
     */
    @Volatile
    private var requestQueue: RequestQueue? = null

    private fun createQueue(context: Context): RequestQueue {
        val cacheDir = context.cacheDir
        val cache = DiskBasedCache(cacheDir)
        val stack = HttpDnsHurlStack(context.applicationContext)
        val network = BasicNetwork(stack)
        return RequestQueue(cache, network).also {
            it.start()
        }
    }

    fun getQueue(context: Context): RequestQueue {
        requestQueue?.let {
            return it
        }

        return synchronized(this) {
            var queue = requestQueue
            if (queue == null) {
                // The application context keeps this long-lived queue from holding on to an
                // Activity.
                queue = createQueue(context = context.applicationContext)
                requestQueue = queue
            }
            queue
        }
    }

    fun addRequest(context: Context, request: Request<*>) {
        getQueue(context).add(request)
    }

}
