/*
 * Persists the remembered login sessions as one JSON string in the user MMKV store, keyed "test"
 * when Host.IP_MODEL is 2 and "online" otherwise, so each host mode keeps its own list. Every
 * public call reloads and reparses the stored string rather than caching it, and the two writers
 * rebuild the whole {"info": [...]} document and overwrite the key. Index 0 holds the most
 * recently saved session, which getLastSession and getRecentSessions rely on.
 */
package cn.evmevex.eyuancomm.core.utils

import android.text.TextUtils
import cn.evmevex.eyuancomm.comm.network.Host
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import cn.evmevex.eyuancomm.core.entity.Session
import cn.evmevex.support.JsonUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LoginSessionStore private constructor() {
    companion object {
        /**
         * Created once on first access; the synchronized lazy mode keeps concurrent first calls
         * from building two instances.
         */
        val instance: LoginSessionStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LoginSessionStore()
        }
    }

    /**
     * Returns an empty list when nothing is stored under the current mode's key, so callers never
     * see null.
     */
    private fun loadSessions(): MutableList<Session> {
        val key = if (Host.IP_MODEL != 2) "online" else "test"
        val data = MMKVManager.getInstance().userKV.decodeString(key)
        if (TextUtils.isEmpty(data)) return mutableListOf()
        return parseSessions(data!!)
    }

    fun getLastSession(): Session? {
        val sessions = loadSessions()
        if (sessions.isEmpty()) return null

        // saveSession always puts the newest session at the front, so index 0 is the latest login.
        val lastSession = sessions[0]
        Logger.d("最后登录的用户信息:$lastSession")
        return lastSession
    }

    fun getRecentSessions(): MutableList<Session> {
        val sessions = loadSessions()
        if (sessions.isEmpty()) return mutableListOf()
        if (sessions.size <= 3) return sessions

        // With more than three stored, only sessions of login type 4 are returned, at most three
        val result = mutableListOf<Session>()
        for (session in sessions) {
            if (session.loginType == 4) result.add(session)
            if (result.size == 3) break
        }
        return result
    }

    /**
     * Synchronized on the instance so two saves, or a save and a removal, cannot interleave their
     * load-modify-write and lose an entry; the getters are not synchronized.
     */
    @Synchronized
    fun saveSession(currentSession: Session) {
        val sessions = loadSessions()
        if (sessions.isNotEmpty()) {
            // Sessions are matched by userId only: with [A, B, C] stored and B saved again, B's
            // old entry is removed and the new one inserted at the front, giving [B, A, C].
            val index = sessions.indexOfFirst { it.userId == currentSession.userId }
            if (index == -1) {
                sessions.add(0, currentSession)
            } else {
                sessions.removeAt(index)
                sessions.add(0, currentSession)
            }
        } else {
            sessions.add(currentSession)
        }

        // The whole list is re-serialized, so the stored fields come from Session.toJson and must
        // use the keys parseSessions reads back.
        val jsonArray = JSONArray()
        val jsonEntity = JSONObject()
        for (s in sessions) {
            jsonArray.put(s.toJson())
        }
        try {
            jsonEntity.put("info", jsonArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val key = when (Host.IP_MODEL) {
            2 -> "test"
            3 -> "online"
            else -> "online"
        }
        MMKVManager.getInstance().userKV.encode(key, jsonEntity.toString())
    }

    private fun parseSessions(data: String): MutableList<Session> {
        if (TextUtils.isEmpty(data)) return mutableListOf()
        Logger.d("文件读出来")

        val sessions = mutableListOf<Session>()
        try {
            val jsonEntity = JSONObject(data)
            // A missing "info" array or a malformed entry yields an empty list, not a partial one,
            // since the catch discards sessions already parsed.
            if (!JsonUtils.hasJsonKey(jsonEntity, "info")) return mutableListOf()
            val json = jsonEntity.getJSONArray("info")
            val size = json.length()
            for (i in 0 until size) {
                val session = Session()
                val jsonObject = json.getJSONObject(i)
                // Each field is optional; an absent key leaves the Session's own default in place.
                if (JsonUtils.hasJsonKey(jsonObject, "uid")) {
                    session.userId = jsonObject.getString("uid")
                }
                if (JsonUtils.hasJsonKey(jsonObject, "uname")) {
                    session.userName = jsonObject.getString("uname")
                }
                if (JsonUtils.hasJsonKey(jsonObject, "pwd")) {
                    session.pwd = jsonObject.getString("pwd")
                }
                if (JsonUtils.hasJsonKey(jsonObject, "login_type")) {
                    session.loginType = jsonObject.getInt("login_type")
                }
                sessions.add(session)
            }
            return sessions
        } catch (e: JSONException) {
            e.printStackTrace()
            return mutableListOf()
        }
    }

    @Synchronized
    fun removeSession(userId: String) {
        val sessions = loadSessions()
        if (sessions.isEmpty()) return

        val index = sessions.indexOfFirst { it.userId == userId }
        // An unknown userId leaves the list unchanged, but it is still written back.
        if (index != -1) sessions.removeAt(index)

        val jsonArray = JSONArray()
        val jsonEntity = JSONObject()
        for (s in sessions) {
            Logger.d(s.toString())
            jsonArray.put(s.toJson())
        }
        try {
            jsonEntity.put("info", jsonArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Logger.d("写入用户信息")

        val key = when (Host.IP_MODEL) {
            2 -> "test"
            3 -> "online"
            else -> "online"
        }
        MMKVManager.getInstance().userKV.encode(key, jsonEntity.toString())
    }
}
