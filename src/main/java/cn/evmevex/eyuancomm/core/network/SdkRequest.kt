/*
 * Builds request bodies for account, password, captcha, binding, notice and push-token endpoints
 * by tagging a JSONObject with a "route_path" value and handing it to VolleyRequest.post, and zips
 * local log files for upload. Callers reach it through one lazily created shared instance. Most
 * request methods change the caller's JSONObject in place. If building the body throws, the
 * callback gets a ResultInfo with code -1 and the post is skipped. Otherwise the callback receives
 * whatever VolleyRequest delivers. Log upload runs on an IO coroutine and checks that logs exist,
 * that the zip was written and that it has entries, in that order, before sending it with an MD5
 * signature.
 */
package cn.evmevex.eyuancomm.core.network

import android.content.Context
import android.text.TextUtils
import cn.evmevex.eyuancomm.comm.EYuanCommSdk
import cn.evmevex.eyuancomm.comm.entity.ResultInfo
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.ext.zipAll
import cn.evmevex.eyuancomm.comm.network.Host
import cn.evmevex.eyuancomm.comm.network.VolleyRequest
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.ParamsUtils
import cn.evmevex.support.encryption.Md5Utils
import cn.evmevex.support.hawkeye.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.zip.ZipFile

/**
 * The private constructor leaves the companion's instance property as the only way to get an
 * object.
 */
class SdkRequest private constructor() {
    companion object {
        /**
         * SYNCHRONIZED mode means concurrent first accesses from several threads still create
         * exactly one SdkRequest.
         */
        private val instanceLazy: Lazy<SdkRequest> =
            lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { SdkRequest() }

        val instance: SdkRequest
            get() = instanceLazy.value
    }

    /**
     * Shared pattern for the request methods: the put runs inside runCatching. On failure,
     * onFailure reports ResultInfo(-1, message), getOrNull yields null and the method returns
     * before posting. On success put returns the non-null JSONObject, so execution falls through
     * to the post. The caller's object keeps the added route_path afterwards.
     */
    fun modifyPwd(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            jsonObject.put("route_path", "modify_pwd")
        }.onFailure {
            it.printStackTrace()
            // A null or empty exception message is replaced by fixed text, so the callback never
            // gets an empty error string.
            val errorMsg = if (TextUtils.isEmpty(it.message)) "modify pwd has some error" else it.message!!
            callback(ResultInfo(-1, errorMsg))
        }.getOrNull() ?: return
        VolleyRequest.post(context, jsonObject, callback)
    }

    fun forgotPwdByEmail(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            jsonObject.put("route_path", "forgot_pwd_email_auto")
        }.onFailure {
            it.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(it.message)) "forget pwd by email has some error" else it.message!!
            callback(ResultInfo(-1, errorMsg))
        }.getOrNull() ?: return

        VolleyRequest.post(context, jsonObject, callback)
    }

    fun forgotPwdByPhone(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            jsonObject.put("route_path", "forgot_pwd_auto")
        }.onFailure {
            it.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(it.message)) "forget pwd by phone has some error" else it.message!!
            callback(ResultInfo(-1, errorMsg))
        }.getOrNull() ?: return

        VolleyRequest.post(context, jsonObject, callback)
    }

    fun getEmailCaptcha(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            jsonObject.put("route_path", "email_captcha")
        }.onFailure {
            it.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(it.message)) "get email captcha has some error" else it.message!!
            callback(ResultInfo(-1, errorMsg))
        }.getOrNull() ?: return

        VolleyRequest.post(context, jsonObject, callback)
    }

    fun getPhoneCaptcha(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            jsonObject.put("route_path", "phone_captcha")
        }.onFailure {
            it.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(it.message)) "get phone captcha has some error" else it.message!!
            callback(ResultInfo(-1, errorMsg))
        }.getOrNull() ?: return

        VolleyRequest.post(context, jsonObject, callback)
    }

    fun reportPreRegisterUser(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            jsonObject.put("route_path", "report_pre_register_user")
        }.onFailure {
            it.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(it.message)) "bind account has some error" else it.message!!
            callback(ResultInfo(-1, errorMsg))
        }.getOrNull() ?: return

        VolleyRequest.post(context, jsonObject, callback)
    }

    /**
     * getInt throws JSONException when "login_type" is missing or not convertible to an int, which
     * lands in onFailure. For example, login_type 4 routes to member_login, while 1 or 7 route to
     * third_plat_login.
     */
    fun userLogin(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            val loginType = jsonObject.getInt("login_type")
            // login type 4 is a member account login, everything else a third-party platform
            if (loginType == 4) {
                jsonObject.put("route_path", "member_login")
            } else {
                jsonObject.put("route_path", "third_plat_login")
            }
        }.onFailure {
            it.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(it.message)) "user login has some error" else it.message!!
            callback(ResultInfo(-1, errorMsg))
        }.getOrNull() ?: return

        // The login event is recorded only after a route was chosen, so a malformed body neither
        // records the event nor posts.
        EYuanCommSdk.getInstance().recordEvent(context, "app_call_login_api", null)
        VolleyRequest.post(context, jsonObject, callback)
    }

    fun userRegister(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            jsonObject.put("route_path", "member_register")
        }.onFailure {
            it.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(it.message)) "user register has some error" else it.message!!
            callback(ResultInfo(-1, errorMsg))
        }.getOrNull() ?: return

        VolleyRequest.post(context, jsonObject, callback)
    }

    fun bindMemberUser(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            jsonObject.put("route_path", "bind_member_user")
        }.onFailure {
            it.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(it.message)) "bind account has some error" else it.message!!
            callback(ResultInfo(-1, errorMsg))
        }.getOrNull() ?: return

        VolleyRequest.post(context, jsonObject, callback)
    }

    fun bindThirdPlatLogin(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            jsonObject.put("route_path", "bind_third_plat_login")
        }.onFailure {
            it.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(it.message)) "bind third plat login has some error" else it.message!!
            callback(ResultInfo(-1, errorMsg))
        }.getOrNull() ?: return

        VolleyRequest.post(context, jsonObject, callback)
    }

    fun bindPhone(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            jsonObject.put("route_path", "bind_phone")
        }.onFailure {
            it.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(it.message)) "bind phone has some error" else it.message!!
            callback(ResultInfo(-1, errorMsg))
        }.getOrNull() ?: return

        VolleyRequest.post(context, jsonObject, callback)
    }

    fun bindMemberPhone(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            jsonObject.put("route_path", "bind_member_phone")
            // "common" is stored as the two-character string "{}", not as a nested JSONObject, and
            // it replaces any "common" value the caller supplied.
            jsonObject.put("common", "{}")
        }.onFailure {
            it.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(it.message)) "bind member phone has some error" else it.message!!
            callback(ResultInfo(-1, errorMsg))
        }.getOrNull() ?: return
        // The whole body, including every field the caller put in, is written to the log at error
        // level before posting.
        LogUtils.e( "jsonobj" +jsonObject)
        VolleyRequest.post(context, jsonObject, callback)
    }

    fun bindMemberEmail(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            jsonObject.put("route_path", "bind_member_email")
            // As in bindMemberPhone, this replaces any caller-supplied "common" with the string
            // "{}".
            jsonObject.put("common", "{}")
        }.onFailure {
            it.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(it.message)) "bind member phone has some error" else it.message!!
            callback(ResultInfo(-1, errorMsg))
        }.getOrNull() ?: return
        LogUtils.e("jsonobjbandemail" +jsonObject)
        VolleyRequest.post(context, jsonObject, callback)
    }

    fun bindEmail(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            jsonObject.put("route_path", "bind_email")
        }.onFailure {
            it.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(it.message)) "bind email has some error" else it.message!!
            callback(ResultInfo(-1, errorMsg))
        }.getOrNull() ?: return

        VolleyRequest.post(context, jsonObject, callback)
    }

    fun preRegGetAward(context: Context, jsonObject: JSONObject, callback: (ResultInfo) -> Unit) {
        runCatching {
            jsonObject.put("route_path", "pre_reg_get_award")
            // task_id is forced to "pre_reg", overwriting any value the caller set.
            jsonObject.put("task_id", "pre_reg")
        }.onFailure {
            it.printStackTrace()
            val errorMsg = if (TextUtils.isEmpty(it.message)) "bind account has some error" else it.message!!
            callback(ResultInfo(-1, errorMsg))
        }.getOrNull() ?: return

        VolleyRequest.post(context, jsonObject, callback)
    }

    @Throws(JSONException::class)
    fun readNotice(context: Context, userId: String, callback: (ResultInfo) -> Unit) {
        val jsonObject = JSONObject()
        jsonObject.put("route_path", "read_notice")
        jsonObject.put("uid", userId)
        jsonObject.put("action", "sdk")

        VolleyRequest.post(context, jsonObject, callback)
    }

    fun downloadImage(context: Context, url: String) {
        // An empty URL returns silently, and there is no callback to tell the caller nothing
        // happened.
        if (TextUtils.isEmpty(url)) {
            return
        }

        VolleyRequest.downloadImageFile(context, url, ::onDownloadImageResponse)
    }

    /**
     * The download outcome is only logged; the code argument is ignored and nothing reaches the
     * original caller.
     */
    private fun onDownloadImageResponse(code: Int, result: String) {
        Logger.d("downloadImageFile onResponse $result")
    }

    fun reportNotificationToken(context: Context, uid: String, token: String, callback: (ResultInfo) -> Unit) {
        // The body is built from a fresh JSONObject rather than a caller-supplied one, so no
        // caller state is changed.
        val jsonObject = JSONObject()
        runCatching {
            jsonObject.put("route_path", "report_notification_token")
            jsonObject.put("uid", uid)
            jsonObject.put("token", token)
        }.onFailure {
            it.printStackTrace()
            val msg = if (TextUtils.isEmpty(it.message)) "query event error" else it.message!!
            callback(ResultInfo(-1, msg))
        }.getOrNull() ?: return

        VolleyRequest.post(context, jsonObject, callback)
    }

    fun uploadLogFile(context: Context, userClick: Boolean, callback: (ResultInfo) -> Unit) {
        // Both folders are resolved on the calling thread; all file work below runs on the IO
        // dispatcher, and every callback is invoked from that background thread.
        val logFolder = Logger.getLogDirectory(context)
        val uploadFolder = File(context.getExternalFilesDir(null), "logs")
        CoroutineScope(Dispatchers.IO).launch {
            // listFiles returns null when the path is not a readable directory. The check
            // "?.isEmpty() != false" is true for null (null != false) and for an empty array (true
            // != false), and false only when at least one file exists.
            if (!logFolder.exists() || logFolder.listFiles()?.isEmpty() != false) {
                callback(ResultInfo(-1, "log file not found"))
                return@launch
            }

            if (!uploadFolder.exists()) uploadFolder.mkdirs()
            val uploadFile = File(uploadFolder, "upload_file.zip")
            // A zip left over from an earlier run is deleted, so the existence and length checks
            // below reflect only this run's output.
            if (uploadFile.exists()) uploadFile.delete()

            // Zip the log files
            logFolder.zipAll(uploadFile.absolutePath)
            // A missing or zero-length file means zipAll produced nothing usable.
            if (!uploadFile.exists() || uploadFile.length() <= 0) {
                callback(ResultInfo(-1, "zip log file failed"))
                return@launch
            }

            // Opening the zip can throw if the archive is malformed. getOrDefault(false) turns
            // that into the same "empty" outcome as a zip with no entries.
            val zipHasEntries = runCatching {
                ZipFile(uploadFile).use { it.entries().hasMoreElements() }
            }.getOrDefault(false)
            if (!zipHasEntries) {
                callback(ResultInfo(-1, "zip log file is empty"))
                return@launch
            }

            // The MD5 of the finished zip is sent as upload_file_sign, so it must be computed
            // after zipping completes and before the file is uploaded.
            val uploadFileMD5 = Md5Utils.getFileMD5(uploadFile)
            val jsonObject = JSONObject().apply {
                put("gcp_code", ParamsUtils.getGcpCode(context))
                put("game_code", ParamsUtils.getGameCode(context))
                // userClick selects "user_upload_log" for an upload the user started and "log"
                // otherwise.
                if (userClick) {
                    put("upload_type", "user_upload_log")
                } else {
                    put("upload_type", "log")
                }
                put("upload_file_sign", uploadFileMD5)
                put("uid", SdkLoginInfo.instance.userId)
            }

            // The zip and the metadata object go to the upload_log path on Host.HOST, and the
            // callback receives the upload's ResultInfo.
            VolleyRequest.uploadFile(context, "${Host.HOST}/upload_log", uploadFile, jsonObject, callback)
        }
    }
}
