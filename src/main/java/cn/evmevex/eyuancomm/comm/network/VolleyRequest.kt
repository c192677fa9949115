/*
 * Builds Volley requests for the SDK server and hands them to RequestManager with caching turned
 * off. JSON posts get the common parameters from CommSdkDrive unless they already have them, and
 * each reply, network failure or constructor exception becomes a ResultInfo for the callback. A
 * private BytesRequest carries raw bytes both ways for image downloads and hand-built multipart
 * uploads, and reports either bytes or a VolleyError through one function.
 */
package cn.evmevex.eyuancomm.comm.network

import android.content.Context
import cn.evmevex.eyuancomm.comm.entity.ResultInfo
import cn.evmevex.eyuancomm.comm.impl.CommSdkDrive
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.core.utils.ImageCache
import cn.evmevex.support.encryption.Md5Utils
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import java.io.ByteArrayOutputStream
import java.io.File
import org.json.JSONObject

/**
 * SDK 网络请求: JSON posts through [RequestManager]; answers are `{"code":..,"msg":..,"data":..}`, delivered on the
 * main thread.
 */
object VolleyRequest {

    /**
     * Posts to the SDK server, with the common params unless the caller set its own.
     */
    fun post(context: Context, params: JSONObject, callback: (ResultInfo) -> Unit) {
        // The common block is parsed back out of CommSdkDrive's JSON string and added to the
        // caller's own params object, which is changed in place.
        if (!params.has("common")) {
            params.put("common", JSONObject(CommSdkDrive.getInstance().getCommMap()).getJSONObject("common"))
        }
        doPost(context, Host.HOST, params, callback)
    }

    fun doPost(context: Context, url: String, params: JSONObject, callback: (ResultInfo) -> Unit) {
        // optString gives an empty string when the body has no route_path.
        Logger.d("VolleyRequest", "post $url ${params.optString("route_path")}")
        // If building the request throws, the callback gets -1 and the exception text at once, and
        // nothing is queued.
        val request = try {
            JsonObjectRequest(Request.Method.POST, url, params, { response ->
                callback.invoke(toResult(response))
            }, { error ->
                Logger.e("VolleyRequest", "post $url failed: $error")
                callback.invoke(ResultInfo(-1, error.toString()))
            })
        } catch (e: Exception) {
            callback.invoke(ResultInfo(-1, e.toString()))
            return
        }
        send(context, request)
    }

    /**
     * Downloads an image into [ImageCache] under the MD5 of its url; the callback gets 0 and the url, or -1 and the
     * error.
     */
    fun downloadImageFile(context: Context, url: String, callback: (Int, String) -> Unit) {
        // A null body and content type make this a plain GET, and the reply bytes are kept
        // unparsed.
        send(context, BytesRequest(Request.Method.GET, url, null, null) { bytes, error ->
            if (bytes != null) {
                // Keyed by the url's MD5, so repeat downloads of one url use the same cache key.
                ImageCache.put(context, Md5Utils.encodeByMD5(url), bytes)
                callback.invoke(0, url)
            } else {
                callback.invoke(-1, error.toString())
            }
        })
    }

    /**
     * Uploads a file as multipart/form-data: the params as text fields and the file as the part "file".
     */
    fun uploadFile(context: Context, url: String, file: File, params: JSONObject, callback: (ResultInfo) -> Unit) {
        val boundary = "----yyxx" + System.currentTimeMillis()
        val body = ByteArrayOutputStream()
        // Each field becomes one part: a boundary line, a Content-Disposition naming the key, a
        // blank line, then the value's string form. For example, key uid with value 7 yields the
        // part named uid whose content is 7.
        params.keys().forEach { key ->
            body.write("--$boundary\r\nContent-Disposition: form-data; name=\"$key\"\r\n\r\n${params.opt(key)}\r\n".toByteArray())
        }
        // The file part follows all text fields and carries the file's own name as filename.
        body.write("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"${file.name}\"\r\nContent-Type: application/octet-stream\r\n\r\n".toByteArray())
        // readBytes loads the whole file into memory before the request is sent.
        body.write(file.readBytes())
        // The closing boundary ends with two extra dashes, which marks the end of the multipart
        // body.
        body.write("\r\n--$boundary--\r\n".toByteArray())
        send(context, BytesRequest(Request.Method.POST, url, body.toByteArray(), "multipart/form-data; boundary=$boundary") { bytes, error ->
            val result = try {
                // String(bytes) decodes as UTF-8, and a reply that is not a JSON object makes
                // JSONObject throw, which the catch turns into -1.
                if (bytes != null) toResult(JSONObject(String(bytes))) else ResultInfo(-1, error.toString())
            } catch (e: Exception) {
                ResultInfo(-1, e.toString())
            }
            callback.invoke(result)
        })
    }

    private fun toResult(response: JSONObject): ResultInfo {
        val data = response.opt("data")
        // code defaults to -1 when absent, and absent or JSON null data becomes an empty string.
        // Objects pass on as their JSON text, so {"code":0,"msg":"ok","data":{"a":1}} gives 0, ok
        // and {"a":1}.
        return ResultInfo(response.optInt("code", -1), response.optString("msg"), if (data == null || data == JSONObject.NULL) "" else data.toString())
    }

    private fun send(context: Context, request: Request<*>) {
        // every SDK route posts to the same address: answers must not come from the cache
        request.setShouldCache(false)
        RequestManager.addRequest(context, request)
    }

    private class BytesRequest(
        method: Int,
        url: String,
        private val body: ByteArray?,
        private val contentType: String?,
        private val done: (ByteArray?, VolleyError?) -> Unit
    ) : Request<ByteArray>(method, url, Response.ErrorListener { done(null, it) }) {
        // The null cache entry means Volley stores nothing from this reply.
        override fun parseNetworkResponse(response: NetworkResponse): Response<ByteArray> = Response.success(response.data, null)

        // Volley calls this only on success; failures go through the ErrorListener, which passes
        // null bytes with the error.
        override fun deliverResponse(response: ByteArray) = done(response, null)

        override fun getBody(): ByteArray? = body

        // Without a content type, Volley's default form-encoded type is used.
        override fun getBodyContentType(): String = contentType ?: super.getBodyContentType()
    }
}
