/*
 * Exercises the default skin's member center and its dialogs, the SDK's public captcha and bind
 * calls, the web pages the SDK opens with their eyuangame bridge, the log upload and the agreement
 * pages, all against a local SdkServer. Each test starts a new process, a server and the game.
 * logIn initialises the SDK only if the game has not yet called initSDK, then logs in as a guest
 * or with an account and returns the newest answer's openid. Bridge calls go through Device.js
 * with an interface name, a method and a command of a name and a JSON body; the token answers of
 * getToken are checked against SdkLoginInfo.
 */
package app

import Activity.FumoMainActivity
import JSBridge.JSBridge
import android.net.Uri
import android.webkit.ValueCallback
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import cn.evmevex.eyuancomm.comm.EYuanCommSdk
import cn.evmevex.eyuancomm.comm.entity.MemberEmailInfo
import cn.evmevex.eyuancomm.comm.entity.MemberPhoneInfo
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.impl.CommSdkDrive
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.core.impl.service.QiyuHalfScreenActivity
import cn.evmevex.eyuancomm.core.impl.skin.default_.DefaultLoginActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdkserver.SdkServer
import java.io.File

/**
 * J17, J22, J24: the default skin's member center and its dialogs, the SDK's public bind calls, the SDK's web pages
 * and their JS bridge `eyuangame`, the user's log upload, the agreement and delete-account pages.
 */
@RunWith(RobolectricTestRunner::class)
class MemberCenterTest {
    private lateinit var server: SdkServer
    private lateinit var activity: FumoMainActivity
    /**
     * Read when the test object is built, which JUnit does before start runs.
     */
    private val sdk = EYuanCommSdk.getInstance()

    @Before
    fun start() {
        newProcess()
        server = SdkServer.start()
        activity = launchGame()
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun shows(text: String) = Device.find { it is TextView && it.text.toString() == text && it.width > 0 } != null

    /** A guest login, or with [account] that account's, back in the game: the openid. */
    private fun logIn(account: String? = null, pwd: String = "secret99"): String {
        // An initSDK entry means the game already called init, so a second logIn in the same test
        // skips it.
        if (sent("initSDK").isEmpty()) initSdk()
        aMomentLater()
        // The count before the call lets the wait below tell a new answer from earlier ones.
        val n = sent("loginGame").size
        JSBridge.loginGame()
        if (account == null) {
            runUntil { Device.top is DefaultLoginActivity && Device.tap("Guest login") == true }
        } else {
            // With a saved session the first button is Switch account; tap answers null when Log
            // in with account is missing, so the elvis operator tries the other.
            runUntil { Device.top is DefaultLoginActivity && (Device.tap("Log in with account") ?: Device.tap("Switch account")) == true }
            runUntil { Device.find { it is RadioButton && it.text == "Log in" && it.width > 0 } != null }
            Device.tap("Log in")
            runUntil { Device.type("Account", account) }
            Device.type("Password", pwd)
            Device.tap("Sign in")
        }
        runUntil { sent("loginGame").size > n && Device.top is FumoMainActivity }
        // The last entry is the answer this login produced.
        return JSONObject(sent("loginGame").last()).getString("openid")
    }

    private fun memberCenter() {
        sdk.openMemberCenter(activity)
        runUntil { shows("Member center") }
    }

    /** The rows of the member center, as shown. */
    private fun rows() = listOf("Link an account", "Link a phone number", "Link an email address", "Link a third-party account", "Change password").filter { shows(it) }

    /**
     * The server's record of the user now logged in.
     */
    private fun user() = server.store().user(SdkLoginInfo.instance.userId)

    /** A link on the open page leads to another host, whose page gets nothing from the bridge; a link back to [origin] gets the token again. */
    private fun aLinkElsewhereGetsNoToken(origin: String) {
        Device.follow("https://elsewhere.example/")
        runUntil { "https://elsewhere.example/" in Device.newPages() }
        // The bridge answers the other host's page with an empty string.
        assertEquals("", Device.js("eyuangame", "jsCallback", "getToken {}"))
        Device.follow(origin)
        runUntil { origin in Device.newPages() }
        assertEquals(SdkLoginInfo.instance.token, Device.js("eyuangame", "jsCallback", "getToken {}"))
    }

    /** A callback that keeps what it was told. */
    private class Answers : ICallback, ArrayList<Pair<Int, String>>() {
        override fun onResult(code: Int, msg: String) {
            add(code to msg)
        }
    }

    @Test
    fun aGuestBindsAnAccountInTheMemberCenterAndThenLogsInWithIt() {
        val openid = logIn()
        memberCenter()
        // A guest sees only the account and third-party rows.
        assertTrue(shows("Guest login"))
        assertEquals(listOf("Link an account", "Link a third-party account"), rows())
        Device.tap("Link an account")
        runUntil { Device.type("Account name", "guest_bound") }
        Device.type("Password", "pass1234")
        Device.tap("Confirm")
        runUntil { toast() == "account bound" }
        assertEquals("guest_bound", user()["uname"])
        // After binding, phone and email appear, but Change password not yet.
        assertEquals(listOf("Link a phone number", "Link an email address", "Link a third-party account"), rows())

        logout()
        // The bound account logs in as the same user as the guest.
        assertEquals(openid, logIn("guest_bound", "pass1234"))
    }

    @Test
    fun aPhoneBindsWithTheCaptchaOfItsCountdownButNotWithAnEmptyOne() {
        logIn("player_one")
        memberCenter()
        assertEquals(listOf("Link a phone number", "Link an email address", "Link a third-party account"), rows())
        Device.tap("Link a phone number")
        runUntil { Device.tap("#yyxx_iv_arrow") == true }
        runUntil { Device.tap("84") == true }
        Device.type("Phone number", "912-345-678")
        Device.tap("Get code")
        // The dashed number is refused locally, before any captcha is asked for.
        assertEquals("Invalid phone number", toast())
        Device.type("912-345-678", "912345678")
        runUntil { Device.tap("Get code") == true }
        // The Get code button is disabled and shows a countdown of digits and "s", such as 60s.
        runUntil { Device.find { it is Button && !it.isEnabled && it.text.matches(Regex("\\d+s")) } != null }
        Device.tap("Confirm")
        assertEquals("Invalid verification code", toast())
        // An empty code is refused, and the server still has no phone for the user.
        assertEquals("", user()["phone_num"])

        Device.type("Verification code", server.lastCaptcha("912345678"))
        runUntil { Device.tap("Confirm") == true }
        runUntil { toast() == "912345678 bound" }
        assertEquals("84", user()["area_code"])
        // Change password appears once a phone is bound.
        assertEquals(listOf("Link a phone number", "Link an email address", "Link a third-party account", "Change password"), rows())
    }

    @Test
    fun anEmailBindsWithItsCaptchaAndAMalformedOneGetsNone() {
        logIn("player_one")
        memberCenter()
        Device.tap("Link an email address")
        runUntil { Device.type("Email address", "p3.example.org") }
        Device.tap("Get code")
        runUntil { toast() == "email is not valid" }
        // A malformed address gets the server's refusal, and the button stays free for another
        // try.
        assertTrue(shows("Get code"))

        Device.type("p3.example.org", "p3@example.org")
        runUntil { Device.tap("Get code") == true }
        runUntil { toast() == "captcha sent to p3@example.org" }
        Device.type("Verification code", server.lastCaptcha("p3@example.org"))
        Device.tap("Confirm")
        runUntil { toast() == "p3@example.org bound" }
        assertEquals("p3@example.org", user()["email"])
        // Change password appears once an email is bound.
        assertTrue(shows("Change password"))
    }

    @Test
    fun facebookGoogleAndNaverLinkThroughTheirScreensAndTheServer() {
        logIn()
        memberCenter()
        Device.tap("Link a third-party account")
        runUntil { shows("Linked accounts") }
        // Facebook's and Google's screens answer through FumoMainActivity.onActivityResult
        for (n in 1..3) {
            // Each Link tap adds one platform to the SDK's bind list, so the wait counts 1, 2,
            // then 3.
            runUntil { Device.tap("Link") == true }
            runUntil { SdkLoginInfo.instance.bindLoginTypeList.size == n }
        }
        assertEquals(setOf("1", "3", "5"), (user()["third"] as Map<*, *>).keys)
        // All three platforms linked: no Link button remains.
        assertNull(Device.find { it is Button && it.text == "Link" })
    }

    @Test
    fun thePasswordChangesOnlyWithTheRightOldOneAndTheNewOneLogsIn() {
        val openid = logIn("player_one")
        aMomentLater()
        val answers = Answers()
        // An email is bound through the public calls before the member center opens.
        sdk.emailCaptchaReq(activity, "p1@example.org", answers)
        runUntil { answers.size == 1 }
        sdk.bindEmailReq(activity, MemberEmailInfo().apply { email = "p1@example.org"; smsCode = server.lastCaptcha("p1@example.org") }, answers)
        runUntil { answers.size == 2 }
        memberCenter()
        Device.tap("Change password")
        runUntil { Device.type("Current password", "secret00") }
        Device.type("New password", "newpass55")
        Device.tap("Confirm")
        // A wrong current password is refused by the server.
        runUntil { toast() == "wrong password" }
        Device.type("secret00", "secret99")
        runUntil { Device.tap("Confirm") == true }
        runUntil { toast() == "password changed" }
        // The dialog closes after a successful change.
        assertFalse(shows("Current password"))

        logout()
        // The new password logs the same user in.
        assertEquals(openid, logIn("player_one", "newpass55"))
    }

    @Test
    fun thePublicCallsReachTheServerAndAnswerTheirCallbacks() {
        // Before init the area-code list is empty; after it, the server's six codes come back in
        // order.
        assertEquals(emptyList<String>(), sdk.getAreaCodeList())
        initSdk()
        assertEquals(listOf("84", "86", "852", "853", "886", "1"), sdk.getAreaCodeList())
        assertEquals("", sdk.getCurrentUserId())
        val openid = logIn()
        assertEquals(openid, sdk.getCurrentUserId())
        assertEquals("1.9.5", sdk.getSdkVersion())

        aMomentLater()
        val answers = Answers()
        sdk.phoneCaptchaReq(activity, "84", "912345678", answers)
        runUntil { answers.size == 1 }
        // The code "000000" is refused with -1, and the third call, using the server's last
        // captcha, binds.
        sdk.bindPhoneReq(activity, MemberPhoneInfo().apply { areaCode = "84"; phoneNum = "912345678"; smsCode = "000000" }, answers)
        runUntil { answers.size == 2 }
        sdk.bindPhoneReq(activity, MemberPhoneInfo().apply { areaCode = "84"; phoneNum = "912345678"; smsCode = server.lastCaptcha("912345678") }, answers)
        runUntil { answers.size == 3 }
        assertEquals(listOf(0 to "captcha sent to 912345678", -1 to "wrong or expired captcha", 0 to "912345678 bound"), answers)
        assertEquals("912345678", user()["phone_num"])
    }

    @Test
    fun theWebPagesScriptReadsTheLoginSharesAndGetsAFileThroughTheBridge() {
        logIn()
        // the notice pops the mail page up after the login
        runUntil { "https://pages.example/vnaz/mail" in Device.newPages() }
        // The bridge's commands read the logged-in user, the token and the common params the SDK
        // sends.
        val role = JSONObject(Device.js("eyuangame", "jsCallback", "getRoleInfo {}") as String)
        assertEquals(SdkLoginInfo.instance.userId, role.getString("uid"))
        assertEquals(SdkLoginInfo.instance.token, Device.js("eyuangame", "jsCallback", "getToken {}"))
        val common = JSONObject(Device.js("eyuangame", "jsCallback", "getCommon {}") as String).getJSONObject("common")
        assertEquals(CommSdkDrive.getInstance().getCommParam("device_id"), common.getString("device_id"))
        assertEquals(CommSdkDrive.getInstance().getCommParam("firebase_id"), Device.js("eyuangame", "jsCallback", "getFirebaseInstanceId {}"))

        // Sharing opens the share screen; its Post tap sends the page the callback with 1.
        Device.js("eyuangame", "jsCallback", """facebookShare {"line":"https://pages.example/vnaz/event","tag":"#vnaz","quote":"Join"}""")
        runUntil { Device.tap("Post") == true }
        runUntil { "javascript:wk.FBShareCallback(1)" in Device.newPages() }

        Device.js("eyuangame", "jsCallback", """jumpFacebookPage {"account_id":"42","account_name":"vnazgame"}""")
        // Device.step hands back the intents started; the only one opens the page named by
        // account_name.
        assertEquals("https://www.facebook.com/vnazgame", Device.step().single().dataString)

        // the page's file input: the chooser is answered through FumoMainActivity.onActivityResult (request 2)
        val files = ArrayList<Array<Uri>?>()
        assertTrue(Device.chooseFile(ValueCallback { files.add(it) }))
        // Gives the chooser a pass before the pick.
        runUntil { true }
        Device.pick("content://media/external/images/media/7")
        runUntil { files.isNotEmpty() }
        assertEquals(listOf(Uri.parse("content://media/external/images/media/7")), files[0]!!.toList())
        aLinkElsewhereGetsNoToken("https://pages.example/vnaz/mail")

        // The customer-service command opens the half-screen service activity.
        Device.js("eyuangame", "QYCustomerService", "")
        runUntil { Device.top is QiyuHalfScreenActivity }
    }

    @Test
    fun theVnRealNamePagesLeadFromAgeToPhoneAndTheirPageOpensTheMemberCenter() {
        @Suppress("UNCHECKED_CAST")
        val login = server.settings()["login"] as MutableMap<String, Any>
        // Age check unset and phone required, with the notices emptied so no mail page opens
        // first.
        login["is_checked_18_status"] = 0L
        login["phone_rn_required"] = 1L
        server.settings()["notices"] = emptyList<Any>()
        logIn()
        runUntil { "https://pages.example/vnaz/age-check" in Device.newPages() }
        val common = JSONObject(Device.js("eyuangame", "jsCallback", "getCommon {}") as String).getJSONObject("common")
        assertEquals(SdkLoginInfo.instance.userId, common.getString("uid"))
        // a chooser left without a pick answers the page with no file
        val files = ArrayList<Array<Uri>?>()
        assertTrue(Device.chooseFile(ValueCallback { files.add(it) }))
        runUntil { true }
        // Back leaves the chooser without a pick.
        Device.back()
        runUntil { files.isNotEmpty() }
        assertEquals(0, files[0]!!.size)
        aLinkElsewhereGetsNoToken("https://pages.example/vnaz/age-check")

        // Finishing the age check leads to the phone-check page.
        Device.js("eyuangame", "jsCallback", "verify_finish {}")
        runUntil { "https://pages.example/vnaz/phone-check" in Device.newPages() }
        aLinkElsewhereGetsNoToken("https://pages.example/vnaz/phone-check")
        // The page's jump command opens the member center.
        Device.js("eyuangame", "jsCallback", "jump2bindPhone {}")
        runUntil { shows("Member center") }
        // the member center opened by the page links a platform account as the one the game opens
        Device.tap("Link a third-party account")
        runUntil { Device.tap("Link") == true }
        runUntil { SdkLoginInfo.instance.bindLoginTypeList.contains(1) }
    }

    @Test
    fun theUsersLogUploadSendsTheZippedLogsAndAFailedOneSaysWhy() {
        logIn()
        runUntil { "https://pages.example/vnaz/mail" in Device.newPages() }
        val logs = Logger.getLogDirectory(activity)
        // With the log directory gone, the upload fails with a toast and sends nothing.
        logs.deleteRecursively()
        Device.js("eyuangame", "jsCallback", "submitLog {}")
        runUntil { toast() == "log file not found" }
        assertEquals(emptyList<Any>(), server.store().uploads())

        logs.mkdirs()
        File(logs, "today.log").writeText("a day of logs")
        Device.js("eyuangame", "jsCallback", "submitLog {}")
        runUntil { toast() == "log uploaded" }
        // The second try sends one upload, typed as the user's own, under the user's uid.
        val upload = server.store().uploads().single()
        assertEquals("user_upload_log", upload["upload_type"])
        assertEquals(SdkLoginInfo.instance.userId, upload["uid"])
    }

    @Test
    fun theAgreementAndDeleteAccountPagesReturnToTheFormAndShowTheOfflineMessage() {
        initSdk()
        JSBridge.loginGame()
        runUntil { Device.top is DefaultLoginActivity && Device.tap("Log in with account") == true }
        runUntil { Device.find { it is RadioButton && it.text == "Log in" && it.width > 0 } != null }
        Device.tap("Log in")
        runUntil { Device.tap("User Agreement") == true }
        runUntil { "https://pages.example/vnaz/terms" in Device.newPages() }
        // The return icon brings each page back to the form.
        runUntil { Device.tap("#yyxx_iv_return") == true }
        runUntil { Device.tap("Delete account") == true }
        runUntil { "https://pages.example/vnaz/delete-account" in Device.newPages() }
        runUntil { Device.tap("#yyxx_iv_return") == true }
        runUntil { shows("Sign in") }

        // Offline, the privacy link loads a data page holding the SDK's network message.
        Device.network(false)
        Device.tap("Privacy Policy")
        runUntil { "data:网络异常,请检查重试" in Device.newPages() }
    }
}
