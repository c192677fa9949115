/*
 * Sets up the Unicorn customer-service SDK from the app key and group id read through ParamsUtils,
 * and opens the half-screen chat. openService first calls initSdk, which reports false when either
 * value is missing. initSdk skips work when Unicorn is already initialised with the same key;
 * otherwise it configures with one shared image loader and fixed UI options. openService then
 * sends the logged-in user's profile to Unicorn and builds a ConsultSource from the source tag,
 * user JSON and group id. Finally it launches QiyuHalfScreenActivity. Failures are logged and
 * returned as false rather than thrown.
 */
package cn.evmevex.eyuancomm.core.impl.service

import android.app.Activity
import android.content.Context
import android.net.Uri
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.ParamsUtils
import cn.evmevex.support.ResUtils
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.qiyukf.unicorn.api.YSFUserInfo
import org.json.JSONArray
import org.json.JSONObject

internal object QiyuManager {

    /**
     * Holds the last key for which config and init both succeeded; stays empty until then.
     */
    private var appKey: String = ""
    private var imageLoader: QiyuImageLoader? = null

    fun isAvailable(context: Context, fallbackUrl: String?): Boolean {
        // Either a local configuration or a non-empty fallbackUrl is enough; both are not required.
        return isConfigured(context) || !fallbackUrl.isNullOrEmpty()
    }

    fun initSdk(context: Context): Boolean {
        if (!isConfigured(context)) {
            return false
        }

        val appContext = context.applicationContext
        val qiyuAppKey = ParamsUtils.getQiyuAppKey(appContext)

        // Same key and already initialised returns true without reconfiguring; a changed key falls
        // through and configures again.
        if (Unicorn.isInit() && appKey == qiyuAppKey) {
            return true
        }

        // One loader is created per process and reused by every later configuration.
        if (imageLoader == null) {
            imageLoader = QiyuImageLoader(appContext)
        }

        return try {
            val configSuccess = Unicorn.config(
                appContext,
                qiyuAppKey,
                buildOptions(),
                imageLoader!!
            )
            val initSuccess = Unicorn.initSdk()
            // The key is recorded only on full success, so a failed attempt is retried on the next
            // call.
            if (configSuccess && initSuccess) {
                appKey = qiyuAppKey
            }
            configSuccess && initSuccess
        } catch (throwable: Exception) {
            Logger.e("Qiyu init failed: ${throwable.message}")
            false
        }
    }

    fun openService(activity: Activity, sourceTag: String): Boolean {
        if (!initSdk(activity)) {
            return false
        }

        // Checked again even after initSdk returned true, before any user data is sent.
        if (!Unicorn.isInit()) {
            Logger.e("Qiyu service unavailable.")
            return false
        }

        // Done before launching, so the profile is set when the chat fragment opens.
        syncUserInfo()

        // This string resource becomes the window header; sourceTag is used only inside the
        // ConsultSource.
        val safeTitle = getServiceDescription(activity)
        val source = buildConsultSource(activity, sourceTag)
        return try {
            QiyuHalfScreenActivity.launch(activity, safeTitle, source)
            true
        } catch (throwable: Exception) {
            Logger.e("Qiyu open failed: ${throwable.message}")
            false
        }
    }

    fun onAttach(activity: Activity) {
    }

    private fun syncUserInfo() {
        val loginInfo = SdkLoginInfo.instance
        // With no logged-in user nothing is sent, and any user info set earlier is left as it was.
        if (loginInfo.userId.isEmpty()) {
            return
        }

        val userInfo = YSFUserInfo().apply {
            userId = loginInfo.userId
            data = buildUserDataJson(loginInfo)
        }
        Unicorn.setUserInfo(userInfo)
    }

    private fun buildOptions(): YSFOptions {
        val ui = UICustomization().apply {
            hideAudio = true
            isShowTitleAvatar = false
        }
        return YSFOptions().apply {
            uiCustomization = ui
        }
    }

    private fun buildConsultSource(context: Context, title: String): ConsultSource {
        return ConsultSource(
            "yyxx://qiyu/${Uri.encode(title)}",

            title,
            buildUserInfoJson()
        ).apply {
            groupId = ParamsUtils.getQiyuGroupId(context.applicationContext)
        }
    }

    /**
     * Produces an array of key, label and value objects. Fields with empty values are left out, so
     * a user with only a uid and a phone set yields two entries.
     */
    private fun buildUserDataJson(loginInfo: SdkLoginInfo): String {
        val data = JSONArray().apply {
            addField(this, "uid", "UID", loginInfo.userId)
            addField(this, "phone", "Phone", loginInfo.phoneNum)
            addField(this, "email", "Email", loginInfo.email)
            addField(this, "roleId", "Role ID", loginInfo.currentRoleId)
            addField(this, "roleName", "Role Name", loginInfo.currentRoleName)
            addField(this, "roleLevel", "Role Level", loginInfo.currentRoleLevel)
            addField(this, "serverId", "Server ID", loginInfo.currentServerId)
            addField(this, "serverName", "Server Name", loginInfo.currentServerName)
        }
        return data.toString()
    }

    private fun addField(
        dataArray: JSONArray,
        key: String,
        label: String,
        value: String
    ) {
        if (value.isEmpty()) {
            return
        }

        dataArray.put(
            JSONObject().apply {
                put("key", key)
                put("label", label)
                put("value", value)
            }
        )
    }

    /**
     * Unlike buildUserDataJson, this writes all five fields even when they are empty strings.
     */
    private fun buildUserInfoJson(): String {
        val loginInfo = SdkLoginInfo.instance

        return JSONObject().apply {
            put("uid", loginInfo.userId)
            put("roleId", loginInfo.currentRoleId)
            put("roleName", loginInfo.currentRoleName)
            put("serverId", loginInfo.currentServerId)
            put("serverName", loginInfo.currentServerName)
        }.toString()
    }

    private fun getServiceDescription(context: Context): String {
        return ResUtils.getResString(context, "yyxx_tv_float_gm_desc")
    }

    /**
     * Both values are required, and the group id must be positive; a group id of 0 counts as not
     * configured.
     */
    private fun isConfigured(context: Context): Boolean {
        return ParamsUtils.getQiyuAppKey(context).isNotEmpty() &&
            ParamsUtils.getQiyuGroupId(context) > 0L
    }
}
