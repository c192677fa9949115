/*
 * Drives the game's login through the default skin inside a Robolectric process and checks what
 * reaches the game and a local SdkServer. Each test starts with a new process, a started server
 * and a launched FumoMainActivity, and the server is stopped after it, so any config a test
 * changes holds only for that test. Tests move the UI through Device taps and typing, wait with
 * runUntil, and read the game's answers from sent("loginGame"). Those answers are JSON strings
 * carrying openid and game_token, and each openid must match the uid the server's store holds for
 * that user.
 */
package app

import Activity.FumoMainActivity
import JSBridge.JSBridge
import cn.evmevex.eyuancomm.comm.EYuanCommSdk
import cn.evmevex.eyuancomm.comm.entity.MemberEmailInfo
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.impl.CommSdkDrive
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.core.impl.skin.default_.DefaultLoginActivity
import layaair.game.browser.ExportJavaFunction
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import sdkserver.SdkServer
import java.io.File

/** J7 and J9's logout: the default skin's ways in, the steps after a login, and the game's logout. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Started anew for each test and stopped in stop; tests that change its selfConfig or settings
     * do so before initSdk.
     */
    private lateinit var server: SdkServer
    /**
     * The game activity from launchGame, passed to the SDK's captcha and bind calls as their
     * activity.
     */
    private lateinit var activity: FumoMainActivity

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

    /** loginGame, then the login screen's first page (the type dialog, or the saved account's dialog). */
    private fun loginGame(first: String) {
        aMomentLater()
        JSBridge.loginGame()
        // Both conditions are needed: the login activity can be on top before its first page is
        // shown. [first] names that page: a saved session shows "Switch account", and no saved
        // session shows the type dialog.
        runUntil { Device.top is DefaultLoginActivity && Device.find { it is android.widget.TextView && it.text.toString() == first } != null }
    }

    /** Taps, and waits until the game got its [n]th login answer: the openid. */
    private fun tapToLogIn(text: String, n: Int = 1): String {
        // Device.tap answers whether it found and tapped the text, so a missing button fails here
        // instead of timing out in the wait below.
        assertEquals(true, Device.tap(text))
        runUntil { sent("loginGame").size >= n }
        // [n] counts from 1, so the answer is read at index n - 1; n = 2 reads the second login,
        // the one after a logout.
        return JSONObject(sent("loginGame")[n - 1]).getString("openid")
    }

    private fun accountForm() {
        loginGame("Log in with account")
        Device.tap("Log in with account")
        // the tab once the form is laid out
        runUntil { Device.find { it is android.widget.RadioButton && it.text == "Log in" && it.width > 0 } != null }
        Device.tap("Log in")
        // The hint is a CharSequence, so it is compared with contentEquals; the Account field
        // appears once the Log in tab is selected.
        runUntil { Device.find { it is android.widget.EditText && "Account".contentEquals(it.hint) } != null }
    }

    /**
     * Reads the request log the server keeps for this device, keyed by the SDK's device_id; two
     * equal reads show that nothing reached the server in between.
     */
    private fun requests() = server.store().device(CommSdkDrive.getInstance().getCommParam("device_id"))["requests"]

    @Test
    fun anAccountTheServerHoldsLogsInAndTheGameGetsItsOpenidAndToken() {
        initSdk()
        accountForm()
        // Device.type answers whether it found a field with that hint or text, so both fields must
        // exist.
        assertTrue(Device.type("Account", "player_one") && Device.type("Password", "secret99"))
        val openid = tapToLogIn("Sign in")
        assertEquals(server.store().userNamed("player_one")!!["uid"], openid)
        val token = JSONObject(sent("loginGame")[0]).getString("game_token")
        // The token the game got is the one the SDK keeps for the logged-in user.
        assertEquals(token, SdkLoginInfo.instance.token)
        // The login screen closes after the answer.
        runUntil { Device.top is FumoMainActivity }
    }

    @Test
    fun theFormChecksItsFieldsBeforeAskingAndAWrongPasswordShowsTheServersMessage() {
        initSdk()
        accountForm()
        // Two letters make an invalid name and an empty password is invalid; both are refused
        // before any request, which the unchanged request log below proves.
        val before = requests()
        Device.type("Account", "pl")
        Device.type("Password", "secret99")
        Device.tap("Sign in")
        runUntil { toast() == "Invalid account name" }
        // Device.type finds a field by its current text as well as its hint, so the field holding
        // "pl" is typed over.
        Device.type("pl", "player_one")
        Device.type("secret99", "")
        // Repeated until the tap takes, since the button just tapped may not take another tap at
        // once.
        runUntil { Device.tap("Sign in") == true }
        runUntil { toast() == "Invalid password" }
        assertEquals(before, requests())

        // Only this try reaches the server; its message becomes the toast, the game gets no answer
        // and the login screen stays on top.
        Device.type("Password", "wrong_one")
        runUntil { Device.tap("Sign in") == true }
        runUntil { toast() == "wrong password" }
        assertEquals(emptyList<String>(), sent("loginGame"))
        assertTrue(Device.top is DefaultLoginActivity)
    }

    @Test
    fun aNewAccountRegistersAndLogsIn() {
        initSdk()
        loginGame("Log in with account")
        Device.tap("Log in with account")
        runUntil { Device.type("Choose an account name", "new_player") }
        Device.type("Choose a password", "secret42")
        val openid = tapToLogIn("Create account")
        assertEquals(openid, server.store().userNamed("new_player")!!["uid"])
    }

    @Test
    fun autoRegisterTriesAgainWhenTheServerRefusesTheNameAndLogsInWithAGeneratedOne() {
        // With auto-register on, the pattern "^$" matches only an empty name, so the server
        // refuses every generated name.
        server.selfConfig()["is_auto_register"] = 1L
        server.settings()["account_pattern"] = "^$"
        initSdk()
        // the first try and three more, then the type dialog
        loginGame("Guest login")
        // The retry log line must be there, and no login may reach the game.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("重试第 3 次") })
        assertEquals(emptyList<String>(), sent("loginGame"))
        // Back closes the type dialog and returns to the game.
        Device.back()
        runUntil { Device.top is FumoMainActivity }

        // Names of 6 to 20 letters, digits or underscores now pass, so the next login registers
        // the generated name without showing the dialog.
        server.settings()["account_pattern"] = "^[A-Za-z0-9_]{6,20}$"
        aMomentLater()
        JSBridge.loginGame()
        runUntil { sent("loginGame").isNotEmpty() }
        // The toast ends with the generated name after its last space; that user's uid must be the
        // openid the game got.
        val generated = toast()!!.substringAfterLast(' ')
        assertEquals(JSONObject(sent("loginGame")[0]).getString("openid"), server.store().userNamed(generated)!!["uid"])
    }

    @Test
    fun theSavedSessionLogsInByItselfAndItsSwitchButtonLeadsToTheForm() {
        initSdk()
        accountForm()
        Device.type("Account", "player_one")
        Device.type("Password", "secret99")
        val openid = tapToLogIn("Sign in")
        logout()

        // The saved session's dialog shows the saved name and logs in by itself: a second answer
        // arrives with the first login's openid.
        loginGame("Switch account")
        assertTrue(Device.find { it is android.widget.TextView && it.text.toString() == "player_one" } != null)
        runUntil { sent("loginGame").size == 2 }
        assertEquals(openid, JSONObject(sent("loginGame")[1]).getString("openid"))

        logout()
        loginGame("Switch account")
        // Tapping the switch button stops the saved session's own login: the form opens with the
        // saved name and the game still has only two answers.
        Device.tap("Switch account")
        runUntil { Device.find { it is android.widget.EditText && it.text.toString() == "player_one" } != null }
        assertEquals(2, sent("loginGame").size)
    }

    @Test
    fun googleFacebookAndNaverSignInThroughTheirScreensAndTheServer() {
        initSdk()
        loginGame("Google login")
        val google = tapToLogIn("Google login", 1)
        // Each pair is the answer count to wait for and a view id marked by "#"; Facebook's login
        // is the second answer and Naver's the third.
        for ((n, icon) in listOf(2 to "#yyxx_iv_facebook", 3 to "#yyxx_iv_naver")) {
            logout()
            loginGame("Switch account")
            Device.tap("Switch account")
            runUntil { Device.tap(icon) == true }
            runUntil { sent("loginGame").size == n }
        }
        // Each answer's openid leads to its user's "third" map, whose keys are the codes of the
        // platforms that user is linked by.
        val third = sent("loginGame").map { server.store().user(JSONObject(it).getString("openid"))["third"] as Map<*, *> }
        // In login order, Google gives key 3, Facebook 1 and Naver 5.
        assertEquals(listOf(setOf("3"), setOf("1"), setOf("5")), third.map { it.keys })
        assertEquals(google, JSONObject(sent("loginGame")[0]).getString("openid"))
    }

    @Test
    fun aForgottenPasswordIsSentToTheBoundEmailAndThenLogsIn() {
        initSdk()
        accountForm()
        Device.type("Account", "player_one")
        Device.type("Password", "secret99")
        tapToLogIn("Sign in")
        // The callback keeps only result codes; the list's size tells how many calls have
        // answered.
        val answers = ArrayList<Int>()
        val answer = object : ICallback {
            override fun onResult(code: Int, result: String) {
                answers.add(code)
            }
        }
        EYuanCommSdk.getInstance().emailCaptchaReq(activity, "p1@example.org", answer)
        runUntil { answers.size == 1 }
        // The bind sends the captcha the server last issued for that address.
        EYuanCommSdk.getInstance().bindEmailReq(activity, MemberEmailInfo().apply { email = "p1@example.org"; smsCode = server.lastCaptcha("p1@example.org") }, answer)
        runUntil { answers.size == 2 }
        logout()

        loginGame("Switch account")
        Device.tap("Switch account")
        runUntil { Device.tap("Forgot password?") == true }
        // Device.tap answers null when nothing matches, so this waits until the By email option
        // exists and its email field takes text.
        runUntil { Device.tap("By email") != null && Device.type("Email address", "p2@example.org") }
        Device.type("Account", "player_one")
        Device.tap("Confirm")
        // An address not bound to the account is refused with the server's message.
        runUntil { toast() == "the email does not match the account" }
        Device.type("p2@example.org", "p1@example.org")
        runUntil { Device.tap("Confirm") == true }
        runUntil { toast() == "a new password has been sent to p1@example.org" }
        // The server's last message to the bound address is the new password, typed over the old
        // one still in the form.
        runUntil { Device.type("secret99", server.store().lastMessage("p1@example.org")) }
        tapToLogIn("Sign in", 2)
    }

    @Test
    fun afterALoginTheTokenIsReportedOnceTheLogsGoUpAndTheRealNamePagesOpen() {
        @Suppress("UNCHECKED_CAST")
        val login = server.settings()["login"] as MutableMap<String, Any>
        login["upload_log_auto"] = 1L
        login["is_checked_18_status"] = 0L
        // A log file is written first so the upload has something to send.
        Logger.getLogDirectory(activity).let { it.mkdirs(); File(it, "today.log").writeText("a day of logs") }
        initSdk()
        loginGame("Guest login")
        tapToLogIn("Guest login")
        runUntil { server.store().uploads().isNotEmpty() && "https://pages.example/vnaz/age-check" in Device.newPages() }
        val uid = SdkLoginInfo.instance.userId
        assertEquals(uid, server.store().uploads()[0]["uid"])
        // The SDK reported a notification token for the user, and the server stored it.
        val token = server.store().user(uid)["notification_token"]
        assertTrue(token.toString().isNotEmpty())

        logout()
        // Age check done and phone real-name required: the second login opens the phone-check page
        // instead.
        login["is_checked_18_status"] = 1L
        login["phone_rn_required"] = 1L
        loginGame("Switch account")
        runUntil { sent("loginGame").size == 2 && "https://pages.example/vnaz/phone-check" in Device.newPages() }
        // The token report's success line appears at most once across both logins.
        assertFalse(ShadowLog.getLogs().count { it.msg.contains("reportFcmToken success") } > 1)
    }

    @Test
    fun aLoginWhoseInitFailsIsRefusedBySdk() {
        // No initSdk and a stopped server: the login is refused with the logged reason, and the
        // game gets no answer and stays on top.
        server.stop()
        JSBridge.loginGame()
        runUntil { ShadowLog.getLogs().any { it.msg == "失败原因：EYuanGameSdk 初始化失败或还未进行初始化" } }
        assertEquals(emptyList<String>(), sent("loginGame"))
        assertTrue(Device.top is FumoMainActivity)
    }

    @Test
    fun logoutEndsTheLoginTellsTheGameAndTheNextLoginAsksAgain() {
        initSdk()
        loginGame("Guest login")
        tapToLogIn("Guest login")
        runUntil { Device.top is FumoMainActivity }
        aMomentLater()
        JSBridge.logout()
        // The game is told of the logout through a JS call that ExportJavaFunction records.
        runUntil { "RunJS window.Fumo&&window.Fumo.excLogout()" in ExportJavaFunction.SENT }
        assertEquals("", EYuanCommSdk.getInstance().getCurrentUserId())
        // The next login asks again, through the saved session's dialog.
        loginGame("Switch account")
    }
}
