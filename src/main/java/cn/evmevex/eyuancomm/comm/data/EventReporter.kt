/*
 * Sends tracking events to the server and keeps a per-event flag in device key-value storage, so a
 * name is reported once unless its report fails. reportEvent checks the flag, sets it before the
 * request, and clears it and files an error report on a failing result code or exception. The
 * event "app_network_error" is never flagged, so it can be sent repeatedly.
 */
package cn.evmevex.eyuancomm.comm.data

import android.content.Context
import cn.evmevex.eyuancomm.comm.impl.CommSdkDrive
import cn.evmevex.eyuancomm.comm.network.SdkRequest
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import org.json.JSONArray
import org.json.JSONObject

class EventReporter private constructor() {

    private fun reportError(context: Context, code: Int, msg: String) {
        SdkRequest.getInstance().reportErrorInfo(context, code, msg) {
            Logger.i("已将打点错误信息上报")
        }
    }

    fun reportDeviceId(deviceId: String, idType: Int) {
        // Passes the ID and its type to CommSdkDrive under the keys "device_id" and "id_type".
        CommSdkDrive.getInstance().setDpDeviceId(key = "device_id",deviceId)
        CommSdkDrive.getInstance().setDpDeviceType(key = "id_type",idType)
    }

    fun reportEvent(context: Context, eventData: EventData) {
        val deviceKVSet = MMKVManager.getInstance().getDeviceKV()
        // 检查是否已尝试上报
        if (deviceKVSet.containsKey(eventData.pn) &&
            deviceKVSet.getBoolean(eventData.pn, false)){
            Logger.e("pn: ${eventData.pn}, 已存在上报记录，拦截此次调用")
            return
        }

        try {
            // 准备上报数据
            val jsonObject = JSONObject().apply {
                put("pn", eventData.pn)
                // When params is null, org.json's put with a null value removes the key, so "pv"
                // is omitted.
                put("pv", eventData.params?.toString())
            }
            val requestArray = JSONArray().apply {
                put(jsonObject)
            }
            //非网络错误事件先标记为已上报，失败时再清除
            if (eventData.pn != "app_network_error"){
                // Marking before the asynchronous request blocks a second call for the same pn
                // while the first is in flight.
                deviceKVSet.encode(eventData.pn,true)
            }

            // 使用JSONArray格式请求
            SdkRequest.getInstance().dpEventRecord(context, requestArray) { result ->
                if (result.code == 0 || result.code == 1){
                    Logger.i("上报打点日志成功:" + eventData.pn)
                } else {
                    Logger.i("上报打点日志失败:" + eventData.pn)
                    reportError(context, result.code, eventData.pn)
                    deviceKVSet.encode(eventData.pn, false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            //未成功
            deviceKVSet.encode(eventData.pn, false)
            Logger.i("上报打点日志异常:${e.message}")
            e.message?.let { reportError(context, 500, it) }
        }
    }

    companion object {
        private val lazyInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EventReporter() }
        fun getInstance() = lazyInstance
    }
}
