/*
 * Holds login session fields and writes them to JSON under the keys uid, uname, pwd and
 * login_type; the defaults are empty strings and -1.
 */
package cn.evmevex.eyuancomm.core.entity

import org.json.JSONObject

data class Session(
    var userId: String = "", var userName: String = "", var pwd: String = "", var loginType: Int = -1
) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            json.put("uid", userId)
            json.put("uname", userName)
            json.put("pwd", pwd)
            json.put("login_type", loginType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return json
    }
}
