/*
 * Keeps login state for one user session in a single shared instance, reached through the
 * companion's instance property. Its fields are public vars written directly; reset returns most
 * of them to their starting values, and toJsonString turns a subset into a JSON string. Every
 * holder of instance reads and writes the same object, so a change made anywhere is seen
 * everywhere.
 */
package cn.evmevex.eyuancomm.comm.entity

import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SdkLoginInfo private constructor() {
    var userId = "" //用户ID
    var token = "" //SDK令牌

    //是否注册用户
    var isRegUser: Boolean = false
    var phoneNum = ""
    var email = ""

    var popup: Int = 0

    var notice: Int = 0
    var hasBindAccount = false
    var loginType: Int = -1
    var currentRoleId = ""
    var currentRoleName = ""
    var currentRoleLevel = ""
    var currentServerId = ""
    var currentServerName = ""

    var sdk_phone_rn = 1
    var sdk_phone_rn_line = ""

    var user_register_time = 0

    var countryCode = "HK"
    var naverCommunityStatus = 0
    var bindLoginTypeList: MutableList<Int> = ArrayList()
    var is_checked_18_status = 0
    var checked_18_status_line = ""

    /**
     * popup, notice, is_checked_18_status and checked_18_status_line keep their values. The list
     * is cleared in place, so references to it taken earlier also become empty.
     */
    fun reset() {
        this.userId = ""
        this.token = ""
        this.isRegUser = false
        this.phoneNum = ""
        this.email = ""
        this.hasBindAccount = false
        this.loginType = -1
        this.currentRoleId = ""
        this.currentRoleName = ""
        this.currentRoleLevel = ""
        this.currentServerId = ""
        this.currentServerName = ""
        this.sdk_phone_rn = 1
        this.sdk_phone_rn_line = ""
        this.user_register_time = 0
        this.countryCode = "HK"
        this.naverCommunityStatus = 0
        this.bindLoginTypeList.clear()
    }


    /**
     * userId goes out under the key uid, and an empty list still gives an empty bindLoginTypeList
     * array. On JSONException the keys put before the failure are returned.
     */
    fun toJsonString(): String {
        val jsonObject = JSONObject()
        return try {
            jsonObject.put("uid", userId)
            jsonObject.put("token", token)
            jsonObject.put("phoneNum", phoneNum)
            jsonObject.put("email", email)
            jsonObject.put("countryCode", countryCode)
            jsonObject.put("loginType", loginType)
            jsonObject.put("hasBindAccount", hasBindAccount)
            jsonObject.put("naverCommunityStatus", naverCommunityStatus)
            val bindLoginTypes = JSONArray()
            for (i in this.bindLoginTypeList) {
                bindLoginTypes.put(i)
            }
            jsonObject.put("bindLoginTypeList",bindLoginTypes)
            jsonObject.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            jsonObject.toString()
        }
    }


    /**
     * Omits countryCode, naverCommunityStatus, bindLoginTypeList and both 18 status fields.
     */
    override fun toString(): String {
        return "SdkLoginInfo(userId='$userId', token='$token', isRegUser=$isRegUser, phoneNum='$phoneNum', email='$email', popup=$popup, notice=$notice, hasBindAccount=$hasBindAccount, loginType=$loginType, currentRoleId='$currentRoleId', currentRoleName='$currentRoleName', currentRoleLevel='$currentRoleLevel', currentServerId='$currentServerId', currentServerName='$currentServerName', sdk_phone_rn=$sdk_phone_rn, sdk_phone_rn_line='$sdk_phone_rn_line', user_register_time=$user_register_time)"
    }


    companion object {
        /**
         * Lets Java call SdkLoginInfo.getInstance() without going through Companion.
         */
        @JvmStatic
        val instance: SdkLoginInfo
            get() = InstanceHolder.getInstance()
    }

    /**
     * The holder object is created on first access, so the single SdkLoginInfo is built at that
     * point.
     */
    private object InstanceHolder {
        private val instance = SdkLoginInfo()
        fun getInstance(): SdkLoginInfo {
            return instance
        }
    }
}
