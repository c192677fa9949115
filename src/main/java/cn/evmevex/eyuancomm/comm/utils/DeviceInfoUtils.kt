/*
 * Builds a snapshot of the device environment. getDeviceEnv combines three things: a network-type
 * string from a support-library helper, a ROM label found by probing system properties, and a flag
 * that is set when the active network uses a VPN transport or the JVM HTTP proxy properties are
 * set. ROM detection reads system properties through reflection and falls back to the Android
 * release version. getNetworkTypeSafe is a separate entry point that sorts the active network into
 * WIFI, MOBILE-<generation>, ETHERNET, OTHER or NONE. The object holds no state, so its methods
 * can be called in any order.
 */
package cn.evmevex.eyuancomm.comm.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager

/**
 * 设备信息工具类
 *
 */
object DeviceInfoUtils {


    /**
     * 设备环境数据
     */
    data class DeviceEnv(
        val networkType: String,
        val rom: String,
        val isProxy: Boolean
    )

    /**
     * ROM 信息
     */
    data class RomInfo(val name: String, val version: String) {
        override fun toString(): String {
            // An empty version prints only the name, so the fallback with a blank release gives
            // "Android" with no trailing space. Name "Android" with version "14" gives "Android
            // 14".
            return if (version.isNotEmpty()) "$name $version" else name
        }
    }

    /**
     * 获取设备环境数据
     */
    fun getDeviceEnv(context: Context): DeviceEnv {

        val networkType =
            cn.evmevex.support.device.DeviceInfoUtils.getNetworkType(context)
        val rom = getRomInfo().toString()
        val isProxy = isVpnOrProxy(context)

        return DeviceEnv(networkType, rom, isProxy)
    }

    /**
     * 判断是否为 VPN 或代理
     */
    private fun isVpnOrProxy(context: Context): Boolean {
        // This short-circuits: once a VPN transport is found, the proxy properties are not read.
        return isVpnActive(context) || isProxyConfigured()
    }

    /**
     * 安全检查是否使用VPN
     */
    private fun isVpnActive(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // When there is no active network or no capabilities, the result is "not a VPN" rather
        // than an error.
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    /**
     * 安全检查是否配置了代理
     */
    private fun isProxyConfigured(): Boolean {
        val host = System.getProperty("http.proxyHost")
        val port = System.getProperty("http.proxyPort")
        // A non-empty host with port "8080" gives true, while a port of exactly "0" gives false
        // even when a host is set.
        return !host.isNullOrEmpty() && port != "0"
    }

    /**
     * 获取网络类型
     */
    @SuppressLint("MissingPermission")
    fun getNetworkTypeSafe(context: Context): String {
        // Any exception thrown while querying the connectivity service ends as "NONE", the same
        // value used when there is no network.
        try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return "NONE"

            val network = connectivityManager.activeNetwork ?: return "NONE"
            val capabilities =
                connectivityManager.getNetworkCapabilities(network) ?: return "NONE"

            // The first matching transport wins, so a network that reports both Wi-Fi and cellular
            // is labelled WIFI.
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                // A cellular network whose generation cannot be mapped comes out as
                // "MOBILE-UNKNOWN".
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE-${
                    getMobileGeneration(
                        context
                    )
                }"

                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
                else -> "OTHER"
            }
        } catch (e: Exception) {
            return "NONE"
        }
    }

    /**
     * 获取移动网络代数
     */
    @SuppressLint("MissingPermission")
    private fun getMobileGeneration(context: Context): String {
        return try {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    ?: return "UNKNOWN"

            // Only the six listed constants are mapped, and every other value gives "UNKNOWN". The
            // surrounding catch also turns a SecurityException from reading dataNetworkType
            // without phone-state permission into "UNKNOWN".
            when (telephonyManager.dataNetworkType) {
                TelephonyManager.NETWORK_TYPE_GPRS,           // 1
                TelephonyManager.NETWORK_TYPE_EDGE -> "2G"    // 2

                TelephonyManager.NETWORK_TYPE_UMTS,           // 3
                TelephonyManager.NETWORK_TYPE_HSPA -> "3G"    // 10

                TelephonyManager.NETWORK_TYPE_LTE -> "4G"     // 13

                TelephonyManager.NETWORK_TYPE_NR -> "5G"      // 20

                else -> {
                    "UNKNOWN"
                }
            }

        } catch (e: Exception) {
            "UNKNOWN"
        }
    }

    /**
     * 获取系统属性值
     */
    private fun getSystemProperty(key: String): String {
        return try {
            // android.os.SystemProperties is reached by reflection. Any failure, such as a missing
            // class or method or a failed cast, returns an empty string, which getRomInfo treats
            // as "property absent".
            val systemProperties = Class.forName("android.os.SystemProperties")
            val getMethod = systemProperties.getMethod("get", String::class.java)
            getMethod.invoke(null, key) as String
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 获取 ROM 信息
     */
    private fun getRomInfo(): RomInfo {
        // 小米 HyperOS / MIUI
        getSystemProperty("ro.mi.os.version.name").takeIf { it.isNotEmpty() }?.let {
            // Properties are tried in a fixed order and the first non-empty value wins. A device
            // that sets several of these properties gets the earliest label, so reordering these
            // checks changes the result.
            return RomInfo("HyperOS", it)
        }
        getSystemProperty("ro.miui.ui.version.name").takeIf { it.isNotEmpty() }?.let {
            return RomInfo("MIUI", it)
        }

        // ColorOS
        getSystemProperty("ro.build.version.opporom").takeIf { it.isNotEmpty() }?.let {
            return RomInfo("ColorOS", it)
        }

        // VivoOS
        getSystemProperty("ro.vivo.os.version").takeIf { it.isNotEmpty() }?.let {
            return RomInfo("VivoOS", it)
        }

        // EMUI
        getSystemProperty("ro.build.version.emui").takeIf { it.isNotEmpty() }?.let {
            return RomInfo("EMUI", it)
        }

        // MagicOS
        getSystemProperty("ro.build.version.magic").takeIf { it.isNotEmpty() }?.let {
            return RomInfo("MagicOS", it)
        }

        // OneUI
        getSystemProperty("ro.build.version.oneui").takeIf { it.isNotEmpty() }?.let {
            return RomInfo("OneUI", it)
        }

        // 默认 Android 版本
        return RomInfo("Android", Build.VERSION.RELEASE ?: "")
    }
}
