/*
 * Tests the float ball, its menu, the 18+ badge, the quit dialog, customer service, the
 * questionnaire, the community calls and push messages. They drive the game through Device's taps,
 * touches and keys, and check what the screen shows, what the game was sent and what was logged.
 * Each test gets its own SdkServer and a launched FumoMainActivity from start, and stop ends the
 * server. Tests that change the server's config or settings do so before initSdk.
 */
package app

import Activity.FumoMainActivity
import JSBridge.JSBridge
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.evmevex.eyuancomm.comm.EYuanCommSdk
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import cn.evmevex.eyuancomm.core.impl.service.QiyuHalfScreenActivity
import cn.evmevex.eyuancomm.core.impl.skin.default_.DefaultLoginActivity
import cn.evmevex.eyuancomm.core.widget.floatview.FloatingBall
import com.google.firebase.messaging.FirebaseMessaging
import com.qiyukf.unicorn.api.ConsultSource
import layaair.game.browser.ExportJavaFunction
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import sdkserver.SdkServer
import java.io.ByteArrayOutputStream

/**
 * J18-J21, J23 and the float ball's account switch (J9): the ball and its menu after a login, the 18+ badge, the exit
 * dialog, customer service, the questionnaire, NAVER, and the push messaging service.
 */
@RunWith(RobolectricTestRunner::class)
class FloatBallServiceTest {
    /**
     * Tests edit its selfConfig and settings maps in place, always before calling initSdk.
     */
    private lateinit var server: SdkServer
    private lateinit var activity: FumoMainActivity

    @Before
    fun start() {
        // The order is fixed: newProcess first, then the server, then the game, so launchGame
        // finds the server already running.
        newProcess()
        server = SdkServer.start()
        activity = launchGame()
    }

    @After
    fun stop() {
        server.stop()
    }

    /** loginGame, a guest login, and the game again (the [n]th login answer). */
    private fun guestLogin(n: Int = 1) {
        aMomentLater()
        JSBridge.loginGame()
        // Device.tap returns null while no visible view shows the text, so this condition keeps
        // failing until the login screen is up and its button has been tapped.
        runUntil { Device.top is DefaultLoginActivity && Device.tap("Guest login") == true }
        // n counts loginGame answers, so a later login waits for its own answer and not the first
        // one again.
        runUntil { sent("loginGame").size == n && Device.top === activity }
    }

    private fun ball() = Device.find { it is FloatingBall }

    /**
     * Matches the whole text exactly, and only on views that Device.find counts as on screen.
     */
    private fun shows(text: String) = Device.find { it is TextView && it.text.toString() == text } != null

    /** The menu's items, as their labels show. */
    private fun openMenu(): List<String> {
        // The ball reads touches, not clicks, so it is touched at its centre rather than tapped.
        assertTrue(Device.touch("FloatingBall"))
        runUntil { shows("Switch") }
        val labels = ArrayList<String>()
        // The predicate always returns false, so find walks every visible view and collects each
        // label in tree order instead of stopping at the first.
        Device.find { if (it is TextView && it.id == id("yyxx_tv_desc")) labels.add(it.text.toString()); false }
        return labels
    }

    /**
     * Returns 0 when the app has no id of that name, and 0 matches no view.
     */
    private fun id(name: String) = activity.resources.getIdentifier(name, "id", activity.packageName)

    /**
     * Each call installs a new callback that fills only the list it returns. It must therefore be
     * called before callback is handed to the SDK.
     */
    private fun answers() = ArrayList<Pair<Int, String>>().also { list ->
        callback = object : ICallback {
            override fun onResult(code: Int, result: String) {
                list.add(code to result)
            }
        }
    }

    /**
     * Reading it before any answers() call throws, because it is lateinit.
     */
    private lateinit var callback: ICallback

    @Suppress("UNCHECKED_CAST")
    private fun floatCfg(name: String) = (server.selfConfig()["float_cfg"] as MutableMap<String, Any>)[name] as MutableMap<String, Any>

    @Test
    fun afterALoginTheBallFloatsOverTheGameGoesWithAPauseOrLogoutAndComesBackWithTheNextLogin() {
        initSdk()
        assertNull(ball())
        guestLogin()
        runUntil { ball() != null }
        assertSame(activity, ball()!!.context)

        // Going to the background removes the ball, and coming back shows it again.
        Device.pause()
        runUntil { ball() == null }
        Device.resume()
        runUntil { ball() != null }

        logout()
        assertNull(ball())
        aMomentLater()
        JSBridge.loginGame()
        // the saved account logs in by itself
        runUntil { sent("loginGame").size == 2 && Device.top === activity && ball() != null }
    }

    @Test
    fun theMenuFollowsFloatCfgAndItsItemsOpenTheMemberCenterTheirPagesAndCustomerService() {
        val icons = MockWebServer()
        // A 4x4 bitmap encoded as a PNG, which the icon server returns for every request.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        icons.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png))
        }
        // The expected menu below has Invite and no item beyond the six listed.
        floatCfg("gif_cfg")["cfg_s"] = 0L
        floatCfg("invite_cfg").putAll(mapOf("cfg_s" to 1L, "line" to "https://pages.example/vnaz/invite"))
        floatCfg("member_cfg")["icon_line"] = icons.url("/member.png").toString()
        try {
            initSdk()
            guestLogin()
            runUntil { ball() != null }
            assertEquals(listOf("Account", "Support", "Mail", "Top up", "Invite", "Switch"), openMenu())
            // the configured icon, the others the SDK's own
            val member = Device.find { it is TextView && it.text.toString() == "Account" }!!.parent as View
            // Only the member item has a configured icon line, and a BitmapDrawable shows that it
            // was loaded from the icon server.
            assertTrue((member.findViewById<ImageView>(id("yyxx_iv_icon")).drawable as? BitmapDrawable)?.bitmap != null)

            assertEquals(true, Device.tap("Account"))
            runUntil { shows("Member center") }
            Device.back()
            runUntil { !shows("Member center") }
            // Reading the pages here discards the ones loaded so far, so each check in the loop
            // sees only the page its own item opened.
            Device.newPages()
            for ((item, page) in listOf("Mail" to "mail", "Top up" to "pay", "Invite" to "invite")) {
                openMenu()
                assertEquals(true, Device.tap(item))
                runUntil { "https://pages.example/vnaz/$page" in Device.newPages() }
            }
            openMenu()
            Device.tap("Support")
            runUntil { Device.top is QiyuHalfScreenActivity }
        } finally {
            // Runs even when an assertion fails, so the icon server never outlives the test.
            icons.shutdown()
        }
    }

    @Test
    fun switchAccountInTheMenuTellsTheGameToLogOut() {
        initSdk()
        guestLogin()
        runUntil { ball() != null }
        openMenu()
        // Checked before the tap, so the message found afterwards can only come from Switch.
        assertFalse("RunJS window.Fumo&&window.Fumo.excLogout()" in ExportJavaFunction.SENT)
        Device.tap("Switch")
        runUntil { "RunJS window.Fumo&&window.Fumo.excLogout()" in ExportJavaFunction.SENT }
    }

    @Test
    fun theAgeBadgeShowsAfterInitItsTapTogglesItsPanelAndItGoesWithTheGame() {
        initSdk()
        assertTrue(shows("18+"))
        assertFalse(shows("For players aged 18 and over"))
        // The badge is touched rather than tapped. Each touch flips the panel, so two touches
        // leave it closed.
        Device.touch("18+")
        assertTrue(shows("For players aged 18 and over"))
        Device.touch("18+")
        assertFalse(shows("For players aged 18 and over"))

        activity.finish()
        runUntil { !shows("18+") }
    }

    @Test
    fun theAgeBadgeDraggedToTheRightEdgeOpensItsPanelWithinTheScreen() {
        initSdk()
        // The root view of the badge's window, whose attributes hold the window's position.
        val badge = Device.find { it is TextView && it.text.toString() == "18+" }!!.rootView
        val screen = activity.resources.displayMetrics.widthPixels
        // Dragging by the full screen width pushes the badge past the right edge, and the window
        // stops at the edge.
        Device.touch("18+", dx = screen.toFloat())
        Device.touch("18+")
        // the panel is laid out, and the badge's window moved so that both fit
        runUntil { (Device.find { it is TextView && it.text.toString() == "For players aged 18 and over" }?.width ?: 0) > 0 }
        // The right edge sits exactly at the screen's edge. With a 480 px screen and a 100 px wide
        // badge window, x must be 380.
        assertEquals(screen, Device.attributes(badge).x + badge.width)
    }

    @Test
    fun theBackKeyAsksBeforeQuittingKeepPlayingStaysAndQuitEndsTheGame() {
        initSdk()
        JSBridge.hideSplash()
        runUntil { true }
        Device.back()
        runUntil { shows("Do you want to quit the game?") }
        Device.tap("Keep playing")
        runUntil { !shows("Do you want to quit the game?") }
        assertFalse(activity.isFinishing)

        Device.back()
        // Tapping inside the loop retries until the dialog's Quit button is on screen.
        runUntil { Device.tap("Quit") == true }
        // No activity is left on Device's stack, so the finished game was destroyed.
        runUntil { Device.top == null }
        assertTrue(activity.isDestroyed)
    }

    @Test
    fun customerServiceOpensTheQiyuChatForTheSettingsGroupAndItsBackButtonClosesIt() {
        initSdk()
        guestLogin()
        val answers = answers()
        EYuanCommSdk.getInstance().openCustomerService(activity, callback)
        runUntil { Device.top is QiyuHalfScreenActivity }
        // Exactly one answer, with code 0 and the success text.
        assertEquals(listOf(0 to "打开客服成功"), answers)
        val chat = Device.top as QiyuHalfScreenActivity
        // The chat fragment carries its ConsultSource in the "source" argument, and the group must
        // be 1001.
        val source = chat.supportFragmentManager.fragments[0].requireArguments().getSerializable("source") as ConsultSource
        assertEquals(1001L, source.groupId)
        assertTrue(shows("Support"))
        // A "#" prefix makes Device.tap match by resource id rather than by text.
        Device.tap("#yyxx_iv_qiyu_back")
        runUntil { Device.top === activity }
    }

    @Test
    fun aServiceLineOpensInAWebPageFromTheLoginScreensButton() {
        floatCfg("gm_cfg")["service_line"] = "https://pages.example/vnaz/support"
        initSdk()
        JSBridge.loginGame()
        runUntil { Device.top is DefaultLoginActivity && Device.tap("Log in with account") == true }
        // the form's tab once it is laid out
        runUntil { Device.find { it is android.widget.RadioButton && it.text == "Log in" && it.width > 0 } != null }
        Device.tap("Log in")
        runUntil { Device.tap("#yyxx_iv_gm") == true }
        runUntil { "https://pages.example/vnaz/support" in Device.newPages() }
    }

    @Test
    fun theQuestionnaireOpensItsPageAndClosingItAnswers() {
        initSdk()
        val answers = answers()
        EYuanCommSdk.getInstance().openQuestionnaire(activity, "https://pages.example/vnaz/survey", callback)
        runUntil { "https://pages.example/vnaz/survey" in Device.newPages() }
        assertEquals(emptyList<Pair<Int, String>>(), answers)
        // Blank args make Device.js pick the zero-parameter gmoCloseScreen, as the page's script
        // calls it.
        Device.js("webkit", "gmoCloseScreen", "")
        runUntil { answers.isNotEmpty() }
        // The close answers with code 0 and the questionnaire's own URL.
        assertEquals(listOf(0 to "https://pages.example/vnaz/survey"), answers)
    }

    @Test
    fun naverCommunityOpensTheLoungeAndTheLoginScreenShowsTheNoticeBoardOncePerConfig() {
        // Both are set before initSdk, which the notice board check below relies on.
        server.selfConfig()["naver_notice_status"] = 1L
        server.selfConfig()["board_id"] = 7L
        initSdk()
        val answers = answers()
        EYuanCommSdk.getInstance().openNaverCommunity(activity, callback)
        runUntil { answers.isNotEmpty() }
        assertEquals(0, answers[0].first)
        // The community call is checked through its log line, which names the lounge.
        assertTrue(ShadowLog.getLogs().any { it.tag == "NNGLink" && it.msg == "startHome lounge=vnaz_lounge" })

        guestLogin()
        logout()
        aMomentLater()
        JSBridge.loginGame()
        runUntil { Device.top is DefaultLoginActivity && Device.tap("Switch account") == true }
        runUntil { shows("Sign in") }
        // Exactly one feed start for board 7, even across the logout and login again.
        assertEquals(1, ShadowLog.getLogs().count { it.tag == "NNGLink" && it.msg == "startFeed lounge=vnaz_lounge feed=7" })
    }

    @Test
    fun theMessagingServiceLogsAMessageAndKeepsANewTokenForTheUser() {
        initSdk()
        guestLogin()
        // Every JSON field becomes a string in the message Bundle, and "event" is expected back as
        // the only data payload entry.
        Device.push("""{"from":"1234567890","gcm.n.body":"A new event starts","event":"spring"}""")
        runUntil { ShadowLog.getLogs().any { it.msg == "Message Notification Body: A new event starts" } }
        assertTrue(ShadowLog.getLogs().any { it.msg == "Message data payload: {event=spring}" })

        FirebaseMessaging.refreshToken(activity)
        runUntil { ShadowLog.getLogs().any { it.msg.startsWith("sendRegistrationTokenToServer(") } }
        // The last token logged, in case more than one refresh was logged.
        val token = ShadowLog.getLogs().last { it.msg.startsWith("Refreshed token: ") }.msg.substringAfter(": ")
        // The token is stored in the device store under the logged-in user's id.
        assertEquals(token, MMKVManager.getInstance().deviceKV.decodeString(SdkLoginInfo.instance.userId, ""))
    }

    @Test
    fun aSecondStartInTheSameProcessShowsNoBallOfTheFirst() {
        server.settings()["notices"] = ArrayList<Any>()
        initSdk()
        guestLogin()
        runUntil { ball() != null }
        JSBridge.hideSplash()
        Device.back()
        runUntil { Device.tap("Quit") == true }
        runUntil { Device.top == null }

        // Device.launch finishes whatever is left on the stack and starts a new one, as a new run
        // in the same process.
        val second = Device.launch(FumoMainActivity::class.java, Intent(activity, FumoMainActivity::class.java))
        JSBridge.initSDK()
        // sent keeps counting across both starts, so the second init is the second answer.
        runUntil { sent("initSDK").size == 2 }
        aMomentLater()
        JSBridge.loginGame()
        runUntil { sent("loginGame").size == 2 && Device.top === second }
        runUntil { true }
        // A ball may or may not show, but it must never belong to the first game's activity.
        assertNotSame(activity, ball()?.context)
    }
}
