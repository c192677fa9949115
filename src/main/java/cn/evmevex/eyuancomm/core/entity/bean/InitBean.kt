/*
 * Turns the init JSON string into an InitBean, the only way to obtain one since the constructor is
 * private. parse first installs empty notice, privacy and float configs so the lateinit fields are
 * always set. It then copies each known key into a field only when JsonUtils.hasJsonKey reports it
 * present, leaving field defaults otherwise. Nested objects fill NoticeCfg and PrivacyCfg, and
 * JSON arrays are appended to the three lists. A JSONException stops parsing where it occurs, but
 * the partly filled bean is still returned.
 */
package cn.evmevex.eyuancomm.core.entity.bean

import android.text.TextUtils
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.support.JsonUtils
import org.json.JSONException
import org.json.JSONObject

class InitBean private constructor() {

    companion object {
        fun parse(json: String): InitBean {
            // Defaults are set before the empty check, so an empty or malformed string still
            // yields a bean whose lateinit fields can be read without throwing.
            val initBean = InitBean()
            initBean.noticeCfg = NoticeCfg()
            initBean.privacyCfg = PrivacyCfg()
            initBean.floatCfg = FloatConfig.parse(JSONObject())
            // An empty string skips all parsing and returns the defaults, e.g. countryCode "HK"
            // and currencyCode "HKD".
            if (!TextUtils.isEmpty(json)) {
                try {
                    val data = JSONObject(json)
                    Logger.e("initBean: $data")
                    // These two use optInt with no presence check, so a missing or non-numeric
                    // value gives 0.
                    initBean.checkedUserAgreement = data.optInt("is_checked_user_agreement", 0)
                    initBean.checked18Status = data.optInt("is_checked_18_status", 0)
                    if (JsonUtils.hasJsonKey(data, "notice_cfg")) {
                        val jsonNoticeCfg = data.getJSONObject("notice_cfg")
                        if (JsonUtils.hasJsonKey(jsonNoticeCfg, "cfg_s")) {
                            // getInt throws JSONException on a non-numeric value, which aborts the
                            // rest of parse, unlike the optInt reads further down.
                            val switchStatus = jsonNoticeCfg.getInt("cfg_s")
                            initBean.noticeCfg.switchStatus = switchStatus
                        }
                        if (JsonUtils.hasJsonKey(jsonNoticeCfg, "line")) {
                            val url = jsonNoticeCfg.getString("line")
                            initBean.noticeCfg.url = url
                        }
                        if (JsonUtils.hasJsonKey(jsonNoticeCfg, "show_count")) {
                            val showCount = jsonNoticeCfg.getInt("show_count")
                            initBean.noticeCfg.showCount = showCount
                        }
                    }
                    if (JsonUtils.hasJsonKey(data, "privacy_cfg")) {
                        val jsonPrivacyCfg = data.getJSONObject("privacy_cfg")
                        if (JsonUtils.hasJsonKey(jsonPrivacyCfg, "cfg_s")) {
                            val switchStatus = jsonPrivacyCfg.getInt("cfg_s")
                            initBean.privacyCfg.switchStatus = switchStatus
                        }
                        if (JsonUtils.hasJsonKey(jsonPrivacyCfg, "line")) {
                            val url = jsonPrivacyCfg.getString("line")
                            initBean.privacyCfg.url = url
                        }
                        if (JsonUtils.hasJsonKey(jsonPrivacyCfg, "privacy_cfg_window_status")) {
                            // Stored on the bean itself, not on privacyCfg; optInt turns a
                            // non-numeric value into 0 instead of aborting.
                            val windowStatus = jsonPrivacyCfg.optInt("privacy_cfg_window_status", 0)
                            initBean.privacyWindowStatus = windowStatus
                        }
                        if (JsonUtils.hasJsonKey(jsonPrivacyCfg, "user_service_line")) {
                            val userServiceLine = jsonPrivacyCfg.optString("user_service_line")
                            initBean.userServiceLine = userServiceLine
                        }
                    }
                    if (JsonUtils.hasJsonKey(data, "float_cfg")) {
                        val floatCfgJson = data.getJSONObject("float_cfg")
                        // Replaces the placeholder built from an empty JSON object at the top of
                        // parse.
                        val floatCfg = FloatConfig.parse(floatCfgJson)
                        initBean.floatCfg = floatCfg
                    }
                    if (JsonUtils.hasJsonKey(data, "reward_id")) {
                        val rewardId = data.getString("reward_id")
                        initBean.rewardId = rewardId
                    }
                    if (JsonUtils.hasJsonKey(data, "area_code_list")) {
                        val areaCodeListJson = data.getJSONArray("area_code_list")
                        val length = areaCodeListJson.length()
                        for (i in 0 until length) {
                            // Elements may be numbers or strings; each is stored via toString, so
                            // [852, "86"] becomes ["852", "86"].
                            val code = areaCodeListJson[i]
                            initBean.areaCodeList.add(code.toString())
                        }
                    }
                    if (JsonUtils.hasJsonKey(data, "sdk_rn_cfg")) {
                        val rnCfg = data.getInt("sdk_rn_cfg")
                        // Only the exact value 1 enables it; 0, 2 or any other number gives false.
                        initBean.sdkRnEnabled = rnCfg == 1
                    }
                    if (JsonUtils.hasJsonKey(data, "sdk_ui_code")) {
                        val sdkUiCode = data.optString("sdk_ui_code", "0")
                        initBean.sdkUiCode = sdkUiCode
                    }
                    if (JsonUtils.hasJsonKey(data, "user_delete")) {
                        val userDelete = data.optInt("user_delete", 0)
                        initBean.userDelete = userDelete
                    }
                    if (JsonUtils.hasJsonKey(data, "user_delete_link")) {
                        val userDeleteLink = data.optString("user_delete_link", "")
                        initBean.userDeleteLink = userDeleteLink
                    }
                    if (JsonUtils.hasJsonKey(data, "country_code")) {
                        // When the key is absent, the field keeps its default "HK" (and
                        // currencyCode its default "HKD"), matching these fallbacks.
                        val countryCode = data.optString("country_code", "HK")
                        initBean.countryCode = countryCode
                    }
                    if (JsonUtils.hasJsonKey(data, "currency_code")) {
                        val currencyCode = data.optString("currency_code", "HKD")
                        initBean.currencyCode = currencyCode
                    }
                    if (JsonUtils.hasJsonKey(data, "logintype_list")) {
                        val loginTypeList = data.getJSONArray("logintype_list")
                        val length = loginTypeList.length()
                        for (i in 0 until length) {
                            // Uses the same string conversion as the area codes; parse only
                            // appends to this list.
                            initBean.loginTypeList.add(loginTypeList[i].toString())
                        }
                    }
                    if (JsonUtils.hasJsonKey(data, "is_auto_register")) {
                        val autoRegister = data.optInt("is_auto_register", 0)
                        initBean.autoRegister = autoRegister
                    }
                    if (JsonUtils.hasJsonKey(data, "naver_notice_status")) {
                        val naverNoticeStatus = data.optInt("naver_notice_status", 0)
                        initBean.naverNoticeStatus = naverNoticeStatus
                    }
                    if (JsonUtils.hasJsonKey(data, "board_id")) {
                        // optInt without a fallback yields 0 for a non-numeric value.
                        val boardId = data.optInt("board_id")
                        initBean.boardId = boardId
                    }
                    if (JsonUtils.hasJsonKey(data, "naver_community_status")) {
                        val naverCommunityStatus = data.optInt("naver_community_status", 0)
                        initBean.naverCommunityStatus = naverCommunityStatus
                    }
                    if (JsonUtils.hasJsonKey(data, "naver_community_line")) {
                        val naverCommunityLine = data.optString("naver_community_line", "")
                        initBean.naverCommunityLine = naverCommunityLine
                    }
                    if (JsonUtils.hasJsonKey(data, "bind_third_account_status")) {
                        val bindThirdAccountStatus =
                            data.optInt("bind_third_account_status", 0)
                        initBean.bindThirdAccountStatus = bindThirdAccountStatus
                    }
                    if (JsonUtils.hasJsonKey(data, "bind_third_account_list")) {
                        val bindThirdAccountList = data.getJSONArray("bind_third_account_list")
                        for (i in 0 until bindThirdAccountList.length()) {
                            // optInt maps a non-numeric element to 0, so [3, "x"] is stored as [3,
                            // 0].
                            val list = bindThirdAccountList.optInt(i)
                            initBean.bindThirdAccountList.add(list)
                        }
                    }
                } catch (e: JSONException) {
                    // Only JSONException is caught. Fields read before the failing key keep their
                    // parsed values and later ones stay at their defaults, and the error is only
                    // printed.
                    e.printStackTrace()
                }
            }
            return initBean
        }
    }

    /**
     * Assigned at the start of parse, which is the only creator, so reading them never hits an
     * uninitialized lateinit.
     */
    lateinit var noticeCfg: NoticeCfg
    lateinit var privacyCfg: PrivacyCfg
    lateinit var floatCfg: FloatConfig
    var sdkRnEnabled = false
    var userDelete = 0
    var checkedUserAgreement = 0
    var checked18Status = 0
    var autoRegister = 0
    var privacyWindowStatus = 0
    var naverNoticeStatus = 0
    var boardId = 0
    var naverCommunityStatus = 0
    var bindThirdAccountStatus = 0
    var rewardId = ""
    /**
     * Starts empty for each instance and parse only appends, so each bean holds exactly the codes
     * from its own payload.
     */
    val areaCodeList: MutableList<String> = ArrayList()
    var sdkUiCode = ""
    // 用户注销链接
    var userDeleteLink: String = ""
    /**
     * Not touched by parse; it stays empty until assigned elsewhere.
     */
    var fcmToken: String = ""
    var countryCode = "HK"
    var currencyCode = "HKD"
    var userServiceLine = ""
    var naverCommunityLine = ""

    val loginTypeList: MutableList<String> = ArrayList()
    val bindThirdAccountList: MutableList<Int> = ArrayList()

    class NoticeCfg {
        var switchStatus = 0  //公告开关状态
        var url = "" //公告链接

        // Stays 0 when the notice config has no show_count key.
        var showCount = 0

        override fun toString(): String {
            return "NoticeCfg(switch=$switchStatus, url='$url', showCount=$showCount)"
        }


    }

    class PrivacyCfg {
        var switchStatus = 0 //隐私政策开关状态
        var url = "" //、隐私协议链接

        override fun toString(): String {
            return "PrivacyCfg(switch=$switchStatus, url='$url')"
        }
    }

    override fun toString(): String {
        // Lists only some fields; the flags, login types and most strings are left out.
        return "InitBean(noticeCfg=$noticeCfg, privacyCfg=$privacyCfg, floatCfg=$floatCfg, rewardId='$rewardId', areaCodeList=$areaCodeList)"
    }
}
