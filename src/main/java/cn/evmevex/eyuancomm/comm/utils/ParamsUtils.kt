/*
 * Reads settings from the yyxx_game section of the yyxx_comm.properties file, one key per
 * accessor, and converts each value to a String, Boolean, Int or Long. Every accessor follows the
 * same pattern. It looks the key up through PropertiesUtils and returns the converted value when
 * it is non-empty. Otherwise, or when any exception is thrown, it falls back to a fixed default:
 * an empty string, false, 0, or 1 for the language setting. The object holds no fields, so every
 * call goes back to PropertiesUtils, and the two billing checks inherit whatever getChannelId
 * returns. simulateDeviceId is separate: it builds an identifier from Build fields and the current
 * time.
 */
package cn.evmevex.eyuancomm.comm.utils

import android.content.Context
import android.os.Build
import android.text.TextUtils
import cn.evmevex.support.PropertiesUtils
import cn.evmevex.support.encryption.Md5Utils

object ParamsUtils {
    /**
     * Returns the YYXX_CHANNEL_ID value as raw text, or an empty string when the key is missing,
     * empty or the lookup throws. isOneStoreBilling and isSamsungBilling compare this string
     * exactly, so surrounding spaces in the property would make both of them false.
     */
    @JvmStatic
    fun getChannelId(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_CHANNEL_ID"
            )
            // TextUtils.isEmpty treats both null and "" as empty, so neither case reaches the
            // return, and both end in the "" default below.
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            // The exception is only printed and never rethrown, so a broken properties file looks
            // to callers exactly like an absent key.
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Uses Boolean.parseBoolean, which ignores case and accepts only the word true. "TRUE" gives
     * true, while "yes" or "1" gives false. A missing key also gives false, so this switch is off
     * unless it is set explicitly.
     */
    fun getAdjustTrace(context: Context): Boolean {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_ADJUST_TRACE"
            )
            if (!TextUtils.isEmpty(value)) {
                return java.lang.Boolean.parseBoolean(value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Same lookup and parsing as getAdjustTrace but for YYXX_AUTO_REG. Any value other than a
     * case-insensitive "true" leaves the flag false.
     */
    fun getAutoReg(context: Context): Boolean {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_AUTO_REG"
            )
            if (!TextUtils.isEmpty(value)) {
                return java.lang.Boolean.parseBoolean(value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Same parsing rules as the other trace flags, applied to YYXX_DATA_POINT_TRACE.
     */
    fun getDataPointTrace(context: Context): Boolean {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_DATA_POINT_TRACE"
            )
            if (!TextUtils.isEmpty(value)) {
                return java.lang.Boolean.parseBoolean(value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getFacebookTrace(context: Context): Boolean {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_FACEBOOK_TRACE"
            )
            if (!TextUtils.isEmpty(value)) {
                return java.lang.Boolean.parseBoolean(value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getFirebaseTrace(context: Context): Boolean {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_FIREBASE_TRACE"
            )
            if (!TextUtils.isEmpty(value)) {
                return java.lang.Boolean.parseBoolean(value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Returns the YYXX_LANG_ENV value as an Int. Unlike the other numeric accessors, its default
     * is 1 rather than 0.
     */
    @JvmStatic
    fun getLangEnv(context: Context): Int {
        // Holds the default, which survives both an empty value and a failed parse. This is
        // because the assignment inside the try happens only after toInt succeeds.
        var valueInt = 1
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_LANG_ENV"
            )
            if (!TextUtils.isEmpty(value)) {
                // toInt throws NumberFormatException on non-numeric text, which the catch below
                // absorbs. For example, "2" returns 2, while "en" or " 2" (with a space) returns
                // the default 1.
                valueInt = value!!.toInt()
                return valueInt
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return valueInt
    }

    /**
     * Same parsing rules as the other trace flags, applied to YYXX_TIKTOK_TRACE.
     */
    fun getTiktokTrace(context: Context): Boolean {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_TIKTOK_TRACE"
            )
            if (!TextUtils.isEmpty(value)) {
                return java.lang.Boolean.parseBoolean(value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * The string accessors from here on share getChannelId's shape: the raw property text, or ""
     * when it is missing or the lookup throws. Callers should check for an empty result rather
     * than null.
     */
    @JvmStatic
    fun getAdjustAppId(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_ADJUST_APP_ID"
            )
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Note that the key read here has no YYXX_ prefix, unlike most keys in this object.
     */
    @JvmStatic
    fun getTiktokAppId(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "TIKTOK_APP_ID"
            )
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getAppLovinKey(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "APPLOVIN_AD_KEY"
            )
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getDnsId(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_HTTPDNS_ID"
            )
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getDnsKey(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_HTTPDNS_KEY"
            )
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getAdjustChannelToken(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_ADJUST_CHANNEL_TOKEN"
            )
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getGameCode(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_GAME_CODE"
            )
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getGcpCode(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_GCP_CODE"
            )
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * True only when the channel id is exactly the string "7". An empty or missing channel id
     * makes this false.
     */
    @JvmStatic
    fun isOneStoreBilling(context: Context): Boolean {
        return getChannelId(context) == "7"
    }

    /**
     * True only when the channel id is exactly the string "8". Since the two checks compare the
     * same value, at most one of them can be true.
     */
    @JvmStatic
    fun isSamsungBilling(context: Context): Boolean {
        return getChannelId(context) == "8"
    }

    @JvmStatic
    fun getOneStorePublicKey(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_ONESTORE_PUBLIC_KEY"
            )
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Parses YYXX_SAMSUNG_IAP_MODE as an Int. Both a missing value and text that does not parse
     * give 0, so 0 cannot be told apart from a configuration error.
     */
    @JvmStatic
    fun getSamsungIapMode(context: Context): Int {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_SAMSUNG_IAP_MODE")
            if (!TextUtils.isEmpty(value)) {
                // The !! cannot fire here, because isEmpty has already rejected null. Only toInt
                // can throw, and the catch handles it.
                return value!!.toInt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    @JvmStatic
    fun getQiyuAppKey(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_QIYU_APP_KEY"
            )
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Parses YYXX_QIYU_GROUP_ID as a Long, so ids beyond the Int range are kept whole. Missing or
     * non-numeric text gives 0.
     */
    @JvmStatic
    fun getQiyuGroupId(context: Context): Long {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_QIYU_GROUP_ID"
            )
            if (!TextUtils.isEmpty(value)) {
                return value!!.toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The Int literal 0 is widened to the Long return type here.
        return 0
    }

    /**
     * Returns the YYXX_LD_PAY_ENCY text unchanged, or "" when it is missing. No decoding happens
     * in this method.
     */
    @JvmStatic
    fun getLDPayEncy(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_LD_PAY_ENCY"
            )
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * The four accessors that follow read YYXX_NAVER_* keys the same way, each returning "" when
     * its key is absent.
     */
    @JvmStatic
    fun getNaverClientId(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_NAVER_CLIENT_ID"
            )
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getNaverClientSecret(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_NAVER_CLIENT_SECRET"
            )
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getNaverClientName(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_NAVER_CLIENT_NAME"
            )
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getNaverGameLoungeId(context: Context): String {
        try {
            val value = PropertiesUtils.getValue4Properties(
                context, "yyxx_comm.properties",
                "yyxx_game", "YYXX_NAVER_GAME_LOUNGE_ID"
            )
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 模拟设备ID
     */
    fun simulateDeviceId(): String {
        // Builds a 13-character digit string. Each digit is the length of one Build field modulo
        // 10, so a BRAND of "google" (6 characters) contributes the digit 6, and a 12-character
        // MODEL contributes 2.
        var deviceId = ""
        // The field order is fixed, so two devices give the same digit string only when all 13
        // field lengths match modulo 10.
        deviceId += Build.BOARD.length % 10
        deviceId += Build.BRAND.length % 10
        deviceId += Build.HARDWARE.length % 10
        deviceId += Build.DEVICE.length % 10
        deviceId += Build.DISPLAY.length % 10
        deviceId += Build.HOST.length % 10
        deviceId += Build.ID.length % 10
        deviceId += Build.MANUFACTURER.length % 10
        deviceId += Build.MODEL.length % 10
        deviceId += Build.PRODUCT.length % 10
        deviceId += Build.TAGS.length % 10
        deviceId += Build.TYPE.length % 10
        deviceId += Build.USER.length % 10
        // The current time in milliseconds is appended before hashing. As a result, two calls on
        // the same device almost always give different results, so a caller that needs a stable id
        // must store the first result.
        val enMd5 = Md5Utils.encodeByMD5(deviceId + System.currentTimeMillis())
        // The "sim" prefix marks the id as generated here rather than read from the device.
        return "sim" + enMd5
    }
}
