package cn.evmevex.eyuancomm.comm.network

import android.content.Context
import cn.evmevex.eyuancomm.comm.entity.ResultInfo
import cn.evmevex.eyuancomm.comm.impl.CommSdkDrive
import cn.evmevex.eyuancomm.comm.utils.Logger
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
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
        if (!params.has("common")) {
            params.put("common", JSONObject(CommSdkDrive.getInstance().getCommMap()).getJSONObject("common"))
        }
        doPost(context, Host.HOST, params, callback)
    }

    fun doPost(context: Context, url: String, params: JSONObject, callback: (ResultInfo) -> Unit) {
        Logger.d("VolleyRequest", "post $url ${params.optString("route_path")}")
        val request = try {
            JsonObjectRequest(Request.Method.POST, url, params, { response ->
                val data = response.opt("data")
                callback.invoke(ResultInfo(response.optInt("code", -1), response.optString("msg"), if (data == null || data == JSONObject.NULL) "" else data.toString()))
            }, { error ->
                Logger.e("VolleyRequest", "post $url failed: $error")
                callback.invoke(ResultInfo(-1, error.toString()))
            })
        } catch (e: Exception) {
            callback.invoke(ResultInfo(-1, e.toString()))
            return
        }
        // every SDK route posts to the same address: answers must not come from the cache
        request.setShouldCache(false)
        RequestManager.addRequest(context, request)
    }
}
