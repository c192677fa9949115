/*
 * Builds request payloads for the SDK's server calls and passes them to VolleyRequest, which
 * reports results through a ResultInfo callback. Most methods share one shape. Inside runCatching
 * they fill a JSONObject with a route_path naming the server action plus its fields. If building
 * fails they report a ResultInfo with code -1; otherwise they post the object. dpEventRecord
 * differs: it encrypts an event batch and posts it to one of two fixed endpoints, chosen by game
 * code. A single instance, created on first use, is reached through getInstance.
 */
package cn.evmevex.eyuancomm.comm.network

import android.content.Context
import android.text.TextUtils
import cn.evmevex.eyuancomm.comm.entity.ResultInfo
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.entity.SdkRoleInfo
import cn.evmevex.eyuancomm.comm.impl.CommSdkDrive
import cn.evmevex.eyuancomm.comm.utils.ParamsUtils
import cn.evmevex.support.StrUtils
import cn.evmevex.support.encryption.Base64Utils
import cn.evmevex.support.encryption.HexUtils
import cn.evmevex.support.encryption.Md5Utils
import org.json.JSONArray
import org.json.JSONObject

class SdkRequest private constructor() {
    companion object {
        @JvmStatic
        fun getInstance(): SdkRequest {
            // InstanceHolder is initialized on first access of the nested object, so the instance
            // is created lazily, and JVM class initialization keeps that creation to one instance
            // across threads.
            return InstanceHolder.instance
        }
    }

    private object InstanceHolder {
        val instance: SdkRequest = SdkRequest()
    }

    /**
     * Sends route get_user_info with the uid; common is put as the two-character string {}, not as
     * a nested JSON object.
     */
    fun queryUserAccumulatedRecharge(context: Context, uid: String, callback: (ResultInfo) -> Unit) {
        val params = JSONObject()
        runCatching {
            params.put("route_path", "get_user_info")
            params.put("uid", uid)
            params.put("common", "{}")
        }.onFailure { e ->
            e.printStackTrace()
            // The fallback text is used when the exception message is null or empty; the callback
            // then runs on the calling thread and no request is sent, and every runCatching method
            // below handles failure the same way.
            val errorMsg = if (TextUtils.isEmpty(e.message)) "query user accumulated recharge error" else e.message!!
            callback.invoke(ResultInfo(-1, errorMsg))
        }.onSuccess { json ->
            VolleyRequest.post(context, params, callback)
        }
    }

    /**
     * 上报用户角色数据
     * @param context Context
     * @param roleInfo SdkRoleInfo
     * @param timing String
     * @param callback (ResultInfo) -> Unit
     */
    fun submitRoleData(context: Context, roleInfo: SdkRoleInfo, timing: String, callback: (ResultInfo) -> Unit) {
        val params = JSONObject()
        runCatching {
            params.put("route_path", "report_role_info")
            // timing is passed through unchanged as report_role_type.
            params.put("report_role_type", timing)
            // Each role field is copied as is; org.json's put with a null value removes the key,
            // so null fields are omitted rather than sent as JSON null.
            params.put("uid", roleInfo.userId)
            params.put("role_id", roleInfo.roleId)
            params.put("role_name", roleInfo.roleName)
            params.put("role_level", roleInfo.roleLevel)
            params.put("role_power", roleInfo.rolePower)
            params.put("role_gold", roleInfo.roleGold)
            params.put("role_change", roleInfo.roleChange)
            params.put("role_ctime", roleInfo.roleCTime)
            params.put("party_id", roleInfo.partyId)
            params.put("party_name", roleInfo.partyName)
            params.put("server_id", roleInfo.serverId)
            params.put("server_name", roleInfo.serverName)
            params.put("vip_level", roleInfo.vipLevel)
        }.onFailure { e ->
            e.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(e.message)) "submit role data has some error" else e.message!!
            callback.invoke(ResultInfo(-1, errorMsg))
        }.onSuccess { json ->
            VolleyRequest.post(context, params, callback)
        }
    }

    fun getFbPageInfo(context: Context, callback: (ResultInfo) -> Unit) {
        val params = JSONObject()
        runCatching {
            // Only the route is put here; no user or role fields go with this request.
            params.put("route_path", "get_fbpage_info")
        }.onFailure { e ->
            e.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(e.message)) "query event error" else e.message!!
            callback.invoke(ResultInfo(-1, errorMsg))
        }.onSuccess { json ->
            VolleyRequest.post(context, params, callback)
        }
    }

    fun queryEventReport(context: Context, uid: String, callback: (ResultInfo) -> Unit) {
        val params = JSONObject()
        runCatching {
            params.put("route_path", "event_report")
            // The uid is the only field besides the route for this call.
            params.put("uid", uid)
        }.onFailure { e ->
            e.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(e.message)) "query event error" else e.message!!
            callback.invoke(ResultInfo(-1, errorMsg))
        }.onSuccess { json ->
            VolleyRequest.post(context, params, callback)
        }
    }

    // 数据采集接口
    fun dpEventRecord(context: Context, eventData: JSONArray, callback: (ResultInfo) -> Unit) {
        try {
            val bodyParams = JSONObject()
            // Each call derives a fresh key: sourceKey is the MD5 of the current milliseconds plus
            // 16 random characters, and signEncode is the MD5 of sourceKey followed by its
            // reverse.
            val dateMils = System.currentTimeMillis().toString()
            val sourceKey = Md5Utils.encodeByMD5(dateMils + StrUtils.getRandomString(16))
            val signEncode = Md5Utils.encodeByMD5(sourceKey + StrUtils.reverseString(sourceKey))
            // row is the number of events in data, e.g. 3 for a three-element array.
            bodyParams.put("row", eventData.length())
            bodyParams.put("data", eventData)
            // Characters 8 to 23, sixteen in all, become the key given to invokeDpJob; for a
            // 32-character hex digest that is its middle half.
            val aesKey = signEncode!!.substring(8, 24)
            // The result of invokeDpJob is treated as a hex string: it is decoded to bytes and
            // then Base64-encoded into p.
            val priStr = CommSdkDrive.getInstance().invokeDpJob(aesKey, bodyParams.toString())
            val sendData = Base64Utils.encode(HexUtils.hexString2Bytes(priStr))
            val sendDataJson = JSONObject()
            sendDataJson.put("p", sendData)
            // ts carries sourceKey itself; the derived key and signEncode are not put into the
            // request.
            sendDataJson.put("ts", sourceKey)
            // Game codes in this fixed list post to the first endpoint and all others to the
            // second; the code is read through ParamsUtils for this context.
            if (arrayOf("100001", "100002", "100003", "100004", "100005", "100006", "100007", "100008").contains(ParamsUtils.getGameCode(context))) {
                VolleyRequest.doPost(context, "https://collect.example/api/v1/event-record", sendDataJson, callback)
            } else {
                VolleyRequest.doPost(context, "https://records.example/event_record", sendDataJson, callback)
            }
        } catch (e: Exception) {
            // A failure at any step stops before posting and is only printed.
            e.printStackTrace()
        }
    }

    /**
     * 上报错误信息
     * @param type Int
     * @param msg String
     * @param callback (ResultInfo) -> Unit
     */
    fun reportErrorInfo(context: Context, type: Int, msg: String, callback: (ResultInfo) -> Unit) {
        val params = JSONObject()
        runCatching {
            params.put("route_path", "report_error_info")
            // type goes in as an integer under report_type and msg as error_msg.
            params.put("report_type", type)
            params.put("error_msg", msg)
        }.onFailure { e ->
            e.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(e.message)) "query event error" else e.message!!
            callback.invoke(ResultInfo(-1, errorMsg))
        }.onSuccess { json ->
            VolleyRequest.post(context, params, callback)
        }
    }

    /**
     * 初始化接口
     * @param context Context
     * @param extObject String
     * @param callback (ResultInfo) -> Unit
     */
    fun initSdk(context: Context, extObject: String, callback: (ResultInfo) -> Unit) {
        val params = JSONObject()
        runCatching {
            params.put("route_path", "initialize")
            // extObject is put as a string value, so any JSON it holds arrives as text rather than
            // as a nested object; the same holds for channel_ext in userVerify and createOrder.
            params.put("channel_init_ext", extObject)
        }.onFailure { e ->
            e.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(e.message)) "initialize sdk has some error" else e.message!!
            callback.invoke(ResultInfo(-1, errorMsg))
        }.onSuccess { json ->
            VolleyRequest.post(context, params, callback)
        }
    }

    /**
     *  登录校验
     * @param context Context
     * @param extObject String
     * @param callback (ResultInfo) -> Unit
     */
    fun userVerify(context: Context, extObject: String, callback: (ResultInfo) -> Unit) {
        val params = JSONObject()
        runCatching {
            params.put("route_path", "login_verify")
            params.put("channel_ext", extObject)
        }.onFailure { e ->
            e.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(e.message)) "verify user login has some error" else e.message!!
            callback.invoke(ResultInfo(-1, errorMsg))
        }.onSuccess { json ->
            VolleyRequest.post(context, params, callback)
        }
    }

    /**
     * 充值下单
     * @param context Context
     * @param extObject String
     */
    fun createOrder(context: Context, extObject: String, chargeInfo: SdkChargeInfo, callback: (ResultInfo) -> Unit) {
        val params = JSONObject()
        runCatching {
            params.put("route_path", "order_init")
            // TextUtils.isEmpty treats null and empty alike, so a charge without its own user id
            // falls back to the logged-in user's id from SdkLoginInfo.
            if (TextUtils.isEmpty(chargeInfo.userId)) {
                params.put("uid", SdkLoginInfo.instance.userId)
            } else {
                params.put("uid", chargeInfo.userId)
            }
            // The remaining charge fields are copied unchanged, and as with role data, a null
            // value leaves its key out.
            params.put("role_id", chargeInfo.roleId)
            params.put("role_name", chargeInfo.roleName)
            params.put("role_level", chargeInfo.roleLevel)
            params.put("role_ctime", chargeInfo.roleCTime)
            params.put("server_id", chargeInfo.serverId)
            params.put("server_name", chargeInfo.serverName)
            params.put("amount", chargeInfo.amount)
            params.put("product_id", chargeInfo.productId)
            params.put("product_name", chargeInfo.productName)
            params.put("product_desc", chargeInfo.productDesc)
            params.put("cp_order_id", chargeInfo.cpOrderId)
            params.put("cp_ext", chargeInfo.cpExt)
            // channel_ext is put last, after the order fields, and carries the caller's string
            // unchanged.
            params.put("channel_ext", extObject)
        }.onFailure { e ->
            e.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(e.message)) "create order has some error" else e.message!!
            callback.invoke(ResultInfo(-1, errorMsg))
        }.onSuccess { json ->
            VolleyRequest.post(context, params, callback)
        }
    }

    /**
     * 通知订单
     * @param context Context
     * @param jsonObject JSONObject
     */
    fun notifyOrder(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            // route_path is written into the caller's own JSONObject, so that object is changed in
            // place and any route_path already in it is overwritten.
            jsonObject.put("route_path", "order_notify")
        }.onFailure { e ->
            e.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(e.message)) "notify order has some error" else e.message!!
            callback.invoke(ResultInfo(-1, errorMsg))
        }.onSuccess { json ->
            VolleyRequest.post(context, jsonObject, callback)
        }
    }
}
