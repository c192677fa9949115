/*
 * Runs the login, password-recovery and member-center flows with the skin the server chooses when
 * sdk_ui_code is "2", whose login screen is MagicLoginActivity. start sets that code before the
 * game launches and the SDK is initialised, so every test begins with the SDK ready. The helpers
 * chain: accountForm opens the form, signIn fills it and tapToLogIn waits for the game's nth
 * answer, while switchAccount reaches the form through a saved session after a logout.
 * playerOneWith and newPasswordLogsIn bracket the recovery tests, and link runs the member
 * center's captcha dialog.
 */
package app

import Activity.FumoMainActivity
import JSBridge.JSBridge
import android.widget.EditText
import android.widget.TextView
import cn.evmevex.eyuancomm.comm.EYuanCommSdk
import cn.evmevex.eyuancomm.comm.entity.MemberEmailInfo
import cn.evmevex.eyuancomm.comm.entity.MemberPhoneInfo
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.impl.service.QiyuHalfScreenActivity
import cn.evmevex.eyuancomm.core.impl.skin.magic.MagicLoginActivity
import cn.evmevex.eyuancomm.core.utils.LoginSessionStore
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdkserver.SdkServer

/** J8 and the magic member center (J17): the skin the server picks with sdk_ui_code "2". */
@RunWith(RobolectricTestRunner::class)
class MagicSkinTest {
    private lateinit var server: SdkServer
    private lateinit var activity: FumoMainActivity

    @Before
    fun start() {
        newProcess()
        server = SdkServer.start()
        // Set before launchGame and initSdk below, so the skin is chosen from the start.
        server.selfConfig()["sdk_ui_code"] = "2"
        activity = launchGame()
        initSdk()
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * [n] counts from 1: openid(2) is the second login's openid.
     */
    private fun openid(n: Int) = JSONObject(sent("loginGame")[n - 1]).getString("openid")

    /**
     * A width above zero keeps to views that are laid out, so a view that exists but is not yet
     * measured does not count.
     */
    private fun shows(text: String) = Device.find { it is TextView && it.text.toString() == text && it.width > 0 } != null

    /** Taps [text] once it is laid out and takes the tap (a button just tapped takes none for a second). */
    private fun tap(text: String) = runUntil { Device.tap(text) == true }

    /** loginGame, then the magic login screen's first page shows [first]. */
    private fun loginGame(first: String) {
        aMomentLater()
        JSBridge.loginGame()
        // [first] tells which page is expected, the chooser's or the saved session's.
        runUntil { Device.top is MagicLoginActivity && shows(first) }
    }

    /** Taps, and waits until the game got its [n]th login answer. */
    private fun tapToLogIn(text: String, n: Int = 1): String {
        tap(text)
        runUntil { sent("loginGame").size >= n }
        return openid(n)
    }

    /** After a logout: the saved session's dialog, whose switch button leads to the form. */
    private fun switchAccount() {
        loginGame("Switch account")
        Device.tap("Switch account")
        // The form is open once its Sign in button is laid out.
        runUntil { shows("Sign in") }
    }

    private fun signIn(account: String, password: String): String {
        Device.type("Account", account)
        Device.type("Password", password)
        return tapToLogIn("Sign in")
    }

    private fun accountForm() {
        loginGame("Log in with account")
        tap("Log in with account")
        runUntil { shows("Sign in") }
    }

    private fun memberCenter() {
        EYuanCommSdk.getInstance().openMemberCenter(activity)
        runUntil { shows("Member center") }
    }

    @Test
    fun anAccountLogsInFromTheMagicForm() {
        accountForm()
        val openid = signIn("player_one", "secret99")
        assertEquals(server.store().userNamed("player_one")!!["uid"], openid)
        assertEquals(JSONObject(sent("loginGame")[0]).getString("game_token"), SdkLoginInfo.instance.token)
        runUntil { Device.top is FumoMainActivity }
    }

    @Test
    fun theFormChecksItsFieldsAndAWrongPasswordEndsInTheServersMessage() {
        accountForm()
        tap("Sign in")
        runUntil { toast() == "Invalid account name" }
        Device.type("Account", "player_one")
        Device.type("Password", "12 45")
        tap("Sign in")
        runUntil { toast() == "Invalid password" }
        Device.type("12 45", "wrong_one")
        tap("Sign in")
        runUntil { toast() == "wrong password" }
        assertEquals(emptyList<String>(), sent("loginGame"))
        assertTrue(Device.top is MagicLoginActivity)
    }

    @Test
    fun aNewAccountRegistersOnTheSecondPageAndLogsIn() {
        accountForm()
        Device.tap("Register")
        runUntil { Device.type("Choose an account name", "magic_new") }
        Device.type("Choose a password", "secret42")
        val openid = tapToLogIn("Create account")
        assertEquals(server.store().userNamed("magic_new")!!["uid"], openid)
    }

    @Test
    fun withTheAgreementSwitchedOffTheFormSignsInAndRegistersWithoutItsHiddenBox() {
        // the server's config as the SDK keeps it: the agreement switched off, unchecked by default, a first player registered by itself
        EYuanGameSdk.initBean!!.apply { checkedUserAgreement = 0; autoRegister = 1; privacyCfg.switchStatus = 0 }
        // No tap is needed; the first login registers a player by itself.
        JSBridge.loginGame()
        runUntil { sent("loginGame").size == 1 }
        logout()
        switchAccount()
        Device.type("Account", "player_one")
        Device.type("Password", "secret99")
        // The second answer shows the form signs in with the agreement switched off.
        assertEquals(server.store().userNamed("player_one")!!["uid"], tapToLogIn("Sign in", 2))
        logout()
        switchAccount()
        Device.tap("Register")
        runUntil { Device.type("Choose an account name", "magic_new") }
        Device.type("Choose a password", "secret42")
        // The third answer comes from the register page under the same config.
        val openid = tapToLogIn("Create account", 3)
        assertEquals(server.store().userNamed("magic_new")!!["uid"], openid)
    }

    /** player_one logs in from the form and binds [target] (an email, or a phone number of area 84) through the SDK's calls. */
    private fun playerOneWith(target: String) {
        accountForm()
        signIn("player_one", "secret99")
        val answers = ArrayList<Int>()
        val answer = object : ICallback {
            override fun onResult(code: Int, result: String) {
                answers.add(code)
            }
        }
        aMomentLater()
        val sdk = EYuanCommSdk.getInstance()
        // A target holding "@" is taken as an email, anything else as a phone number of area 84.
        if ('@' in target) sdk.emailCaptchaReq(activity, target, answer) else sdk.phoneCaptchaReq(activity, "84", target, answer)
        runUntil { answers.size == 1 }
        if ('@' in target) {
            sdk.bindEmailReq(activity, MemberEmailInfo().apply { email = target; smsCode = server.lastCaptcha(target) }, answer)
        } else {
            sdk.bindPhoneReq(activity, MemberPhoneInfo().apply { areaCode = "84"; phoneNum = target; smsCode = server.lastCaptcha(target) }, answer)
        }
        runUntil { answers.size == 2 }
        // Both the captcha request and the bind answered with code 0.
        assertEquals(listOf(0, 0), answers)
        logout()
        switchAccount()
        // Ends on the recovery page, ready for the caller's fields.
        tap("Forgot password?")
    }

    /** The recovery's confirm: the server sends a new password to [target], and the form logs in with it. */
    private fun newPasswordLogsIn(target: String) {
        tap("Confirm")
        runUntil { toast() == "a new password has been sent to $target" }
        // The server's last message to the target is the new password, typed over the old one in
        // the form.
        runUntil { Device.type("secret99", server.store().lastMessage(target)) }
        // The second login answer, the first being playerOneWith's sign-in.
        tapToLogIn("Sign in", 2)
    }

    @Test
    fun aForgottenPasswordIsSentToTheBoundPhoneAndThenLogsIn() {
        playerOneWith("912345678")
        runUntil { Device.type("Account", "player_one") }
        Device.type("Phone number", "912345678")
        tap("Confirm")
        // Confirm is refused until an area code is chosen from the arrow's list.
        runUntil { toast() == "Please choose an area code" }
        tap("#yyxx_iv_arrow")
        tap("84")
        Device.type("912345678", "912345670")
        tap("Confirm")
        // A number other than the bound one gets the server's mismatch message.
        runUntil { toast() == "the phone_num does not match the account" }
        Device.type("912345670", "912345678")
        newPasswordLogsIn("912345678")
    }

    @Test
    fun aForgottenPasswordIsSentToTheBoundEmailAndThenLogsIn() {
        playerOneWith("p1@example.org")
        Device.tap("Email")
        // the phone page has scrolled away
        runUntil { Device.find { it is EditText && "Phone number".contentEquals(it.hint) } == null }
        Device.type("Account", "player_one")
        tap("Confirm")
        // The Email page is refused while its address is empty.
        runUntil { toast() == "Invalid email address" }
        Device.type("Email address", "p1@example.org")
        newPasswordLogsIn("p1@example.org")
    }

    @Test
    fun theDropdownListsEarlierAccountsAPickFillsTheFormAndRemoveForgetsOne() {
        accountForm()
        signIn("player_one", "secret99")
        logout()
        switchAccount()
        Device.tap("Register")
        runUntil { Device.type("Choose an account name", "magic_two") }
        Device.type("Choose a password", "secret42")
        tapToLogIn("Create account", 2)
        logout()

        switchAccount()
        // The newest saved account, magic_two, fills the form first.
        assertTrue(Device.find { it is EditText && it.text.toString() == "magic_two" } != null)
        tap("Saved accounts")
        // Picking from the dropdown fills the form with that account.
        tap("player_one")
        runUntil { Device.find { it is EditText && it.text.toString() == "player_one" } != null }
        tap("Saved accounts")
        // Remove drops magic_two: only player_one stays saved, and the dropdown's button goes once
        // a single account is left.
        tap("Remove")
        runUntil { LoginSessionStore.instance.getRecentSessions().map { it.userName } == listOf("player_one") }
        runUntil { Device.find { it.contentDescription == "Saved accounts" } == null }
        tapToLogIn("Sign in", 3)
        // The third login is player_one's, so its openid equals the first one.
        assertEquals(openid(1), openid(3))
    }

    @Test
    fun theAgreementTheDeleteAccountPageAndCustomerServiceOpenWhatTheyLinkTo() {
        loginGame("Log in with account")
        // The agreement line and the form's link both open the privacy page; Back returns to the
        // form each time.
        tap("I have read and agree to the User Agreement and Privacy Policy")
        runUntil { "https://pages.example/vnaz/privacy" in Device.newPages() }
        Device.back()
        tap("Log in with account")
        tap("User Agreement")
        runUntil { "https://pages.example/vnaz/privacy" in Device.newPages() }
        Device.back()
        tap("Delete account")
        runUntil { "https://pages.example/vnaz/delete-account" in Device.newPages() }
        Device.back()
        tap("Customer service")
        // Customer service opens the half-screen service activity.
        runUntil { Device.top is QiyuHalfScreenActivity }
    }

    @Test
    fun googleFromTheChooserAndFacebookAndGuestFromTheFormSignIn() {
        loginGame("Sign in with Google")
        tapToLogIn("Sign in with Google")
        // Facebook and Guest are tapped on the form reached through a saved session; they are the
        // second and third answers.
        for ((n, icon) in listOf(2 to "Facebook", 3 to "Guest")) {
            logout()
            switchAccount()
            tapToLogIn(icon, n)
        }
        val users = (1..3).map { server.store().user(openid(it)) }
        // Google gives key 3 and Facebook 1, while the guest has no linked platform.
        assertEquals(listOf(setOf("3"), setOf("1"), setOf<String>()), users.map { (it["third"] as Map<*, *>).keys })
        // The guest user keeps the device it logged in from.
        assertTrue(users[2]["guest_device"].toString().isNotEmpty())
    }

    @Test
    fun aGuestFromTheChooserLogsInAgainByItselfFromTheSavedSession() {
        loginGame("Play as guest")
        val guest = tapToLogIn("Play as guest")
        logout()
        loginGame("Switch account")
        // The saved session's dialog names the guest, and it logs in again with the same openid.
        assertTrue(shows("Guest"))
        runUntil { sent("loginGame").size == 2 }
        assertEquals(guest, openid(2))
    }

    @Test
    fun aGuestLinksAnAccountInTheMemberCenter() {
        loginGame("Play as guest")
        val guest = tapToLogIn("Play as guest")
        memberCenter()
        tap("Link an account")
        tap("Confirm")
        // An empty link form is refused before any request.
        runUntil { toast() == "Invalid account name" }
        Device.type("Account name", "guest_acc1")
        Device.type("Password", "secret55")
        tap("Confirm")
        runUntil { shows("Change password") }
        // Once linked, the rows change: password, phone and email appear, and the account row is
        // gone.
        assertTrue(shows("Link a phone number") && shows("Link an email address") && !shows("Link an account"))
        // The new account name belongs to the guest's own uid.
        assertEquals(guest, server.store().userNamed("guest_acc1")!!["uid"])
    }

    /** player_one links [target] in the member center's [row]: the code the server sent it, once a confirm without it is refused. */
    private fun link(row: String, target: String, fill: () -> Unit) {
        accountForm()
        signIn("player_one", "secret99")
        memberCenter()
        tap(row)
        fill()
        tap("Get code")
        runUntil { toast() == "captcha sent to $target" }
        tap("Confirm")
        runUntil { toast() == "Invalid verification code" }
        Device.type("Verification code", server.lastCaptcha(target))
        tap("Confirm")
        // Done when the bound toast shows and the dialog's Get code button is gone.
        runUntil { toast() == "$target bound" && !shows("Get code") }
    }

    @Test
    fun aPhoneIsLinkedInTheMemberCenterWithTheCodeSentToIt() {
        link("Link a phone number", "912345678") {
            tap("#yyxx_iv_arrow")
            tap("84")
            Device.type("Phone number", "912345678")
        }
        assertEquals("912345678", SdkLoginInfo.instance.phoneNum)
        // The server keeps the area code picked from the list.
        assertEquals("84", server.store().userNamed("player_one")!!["area_code"])
    }

    @Test
    fun anEmailIsLinkedInTheMemberCenterWithTheCodeSentToIt() {
        link("Link an email address", "p1@example.org") { Device.type("Email address", "p1@example.org") }
        assertEquals("p1@example.org", SdkLoginInfo.instance.email)
    }

    @Test
    fun thePasswordIsChangedInTheMemberCenterAndTheNewOneLogsIn() {
        accountForm()
        signIn("player_one", "secret99")
        memberCenter()
        tap("Change password")
        Device.type("Current password", "secret99")
        Device.type("New password", "new")
        tap("Confirm")
        // "new" is refused locally as a new password.
        runUntil { toast() == "Invalid new password" }
        Device.type("new", "secret77")
        tap("Confirm")
        // Done when the success toast shows and the dialog has closed.
        runUntil { toast() == "password changed" && !shows("Current password") }
        // Back closes the member center before the logout.
        Device.back()
        logout()
        switchAccount()
        // The saved form still holds the old password, so it is typed over.
        Device.type("secret99", "secret77")
        tapToLogIn("Sign in", 2)
    }
}
