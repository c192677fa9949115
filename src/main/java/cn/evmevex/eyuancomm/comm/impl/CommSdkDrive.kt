/*
 * One shared instance keeps two concurrent maps. The first holds string parameters that getCommMap
 * serializes as the common block of SDK requests. The second holds data-point fields that
 * invokeDpJob merges into each body before encrypting it. initSdkDrive fills the common map from
 * game and channel codes, version constants, package, OS, locale and network environment, and
 * setCommParam can add or replace entries later.
 */
package cn.evmevex.eyuancomm.comm.impl

import android.app.Application
import android.os.Build
import cn.evmevex.eyuancomm.Version
import cn.evmevex.eyuancomm.comm.utils.DeviceInfoUtils
import cn.evmevex.eyuancomm.comm.utils.ParamsUtils
import cn.evmevex.support.encryption.HexUtils
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * 通用请求参数 (sent with every SDK request) and the data-point upload's device fields and encryption.
 */
class CommSdkDrive private constructor() {

    /**
     * ConcurrentHashMap rejects null values, which is why nullable version and Build fields are
     * mapped to empty strings.
     */
    private val commParams = ConcurrentHashMap<String, String>()

    /**
     * Holds String or Int values, and each key overwrites the same-named field of the body in
     * invokeDpJob.
     */
    private val dpParams = ConcurrentHashMap<String, Any>()

    companion object {
        private val instance = CommSdkDrive()

        @JvmStatic
        fun getInstance() = instance
    }

    fun initSdkDrive(application: Application) {
        setCommParam("game_code", ParamsUtils.getGameCode(application))
        setCommParam("gcp_code", ParamsUtils.getGcpCode(application))
        setCommParam("channel_id", ParamsUtils.getChannelId(application))
        setCommParam("sdk_version", Version.VERSION_NAME)
        setCommParam("sdk_version_code", Version.VERSION_CODE.toString())
        setCommParam("server_version", Version.SERVER_VERSION)
        setCommParam("package_name", application.packageName)
        setCommParam("app_version", application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: "")
        setCommParam("os", "android")
        setCommParam("os_version", Build.VERSION.RELEASE ?: "")
        setCommParam("brand", Build.BRAND ?: "")
        setCommParam("model", Build.MODEL ?: "")
        setCommParam("lang", Locale.getDefault().toLanguageTag())
        val env = DeviceInfoUtils.getDeviceEnv(application)
        setCommParam("network", env.networkType)
        setCommParam("rom", env.rom)
        setCommParam("is_proxy", if (env.isProxy) "1" else "0")
    }

    fun setCommParam(key: String, value: String) {
        commParams[key] = value
    }

    /**
     * A missing key gives an empty string, never null.
     */
    fun getCommParam(key: String): String = commParams[key] ?: ""

    /**
     * 通用参数 as `{"common":{...}}`.
     */
    fun getCommMap(): String = JSONObject().put("common", JSONObject(commParams.toMap())).toString()

    fun setDpDeviceId(key: String, value: String) {
        dpParams[key] = value
    }

    fun setDpDeviceType(key: String, value: Int) {
        dpParams[key] = value
    }

    /**
     * Adds the device fields to the data-point body and encrypts it (AES/ECB/PKCS5Padding with the 16-character
     * key); the result is hex.
     */
    fun invokeDpJob(aesKey: String, data: String): String {
        val body = JSONObject(data)
        // Parsing throws JSONException when data is not a JSON object. The device fields are put
        // afterwards, so they win over same-named keys.
        dpParams.forEach { (key, value) -> body.put(key, value) }
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(aesKey.toByteArray(), "AES"))
        // PKCS5 padding rounds the body up to whole 16-byte blocks and adds a full block when it
        // is already aligned: a 20-byte body gives 32 cipher bytes, and a 32-byte body gives 48.
        return HexUtils.bytes2HexString(cipher.doFinal(body.toString().toByteArray()))
    }
}
