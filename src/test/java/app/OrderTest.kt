/*
 * Drives the game's createOrder call through JSBridge under Robolectric and checks the result in
 * several places: SdkServer's order store, PlayBillingStandIn's owned purchases and connected
 * clients, the intents and pages the app opens, and the Adjust, Firebase and Facebook event logs.
 * Each test starts from reset static state, a newly started server and bound services. It then
 * goes through started, login and usually enterGame before ordering. Every helper counts the
 * answers already in ExportJavaFunction.SENT before calling, then pumps until one more appears, so
 * an earlier answer cannot end the wait.
 */
package app

import Activity.FumoMainActivity
import JSBridge.JSBridge
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import com.adjust.sdk.Adjust
import com.android.billingclient.api.PlayBillingStandIn
import com.android.billingclient.api.Purchase
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import layaair.game.browser.ExportJavaFunction
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdkserver.SdkServer
import java.util.function.Consumer

/** JS createOrder through the SDK to Play billing, the browser or the web payment, and the server stand-in (J10). */
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    private lateinit var server: SdkServer
    /**
     * Filled by until with whatever Device.step returns on each pump round; the browser test looks
     * here for the ACTION_VIEW intent.
     */
    private val opened = ArrayList<Intent>()
    /**
     * Receives every line passed to Device.log; refusedBeforePaying uses it to check that no
     * screen named ProxyBillingActivity appeared.
     */
    private val screens = ArrayList<String>()
    /**
     * Passed to roleLauncher; its role_id "r1" is the one the order carries and the one the
     * pre-registration record is expected to hold.
     */
    private val role = """{"role_id":"r1","role_name":"Hero","level":"3","roleCTime":"1700000000","power":"100","balance":"5","recharge":"0","partyId":"p1","partyName":"Guild","server_no":"s1","server_name":"S1","vip_level":"1"}"""

    @Before
    fun start() {
        // Static singletons survive from test to test under Robolectric, so they are reset before
        // the server starts and the services are rebuilt.
        newProcess()
        PlayBillingStandIn.reset()
        server = SdkServer.start()
        bindAppServices()
        // Empties the log of JS answers so each test reads only its own.
        ExportJavaFunction.SENT.clear()
        Device.log = Consumer { screens += it }
    }

    @After
    fun stop() {
        // Detaches the log consumer so a later test's lines do not land in this instance's list.
        Device.log = null
        // Stops the server that start created for this test.
        server.stop()
    }

    /** Runs the app, with Android starting what it asks for, until [done] holds. */
    private fun until(done: () -> Boolean) = pumpUntil { opened += Device.step(); done() }

    /** The launcher starts the game, which calls initSDK (the privacy terms were agreed before). */
    private fun started() {
        Device.launch(FumoMainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), FumoMainActivity::class.java))
        // Stored after launch; the comment on started says the terms were agreed before, so the
        // flag must be set before initSDK runs.
        MMKVManager.getInstance().deviceKV.encode("has_agreed_native_privacy", true)
        // Counts the earlier initSDK answers so the wait below ends only on the new one.
        val inits = sent("initSDK").size
        JSBridge.initSDK()
        until { sent("initSDK").size > inits }
    }

    private fun loggedIn(): String {
        started()
        return login()
    }

    /** A guest login, or the saved session's. */
    private fun login(): String {
        val logins = sent("loginGame").size
        JSBridge.loginGame()
        // A saved session answers at once, while a fresh device shows a "Guest login" button;
        // tapping it (a non-null result) ends this wait.
        until { sent("loginGame").size > logins || Device.tap("Guest login") != null }
        // After a tap, waits for the answer the guest login produces.
        until { sent("loginGame").size > logins }
        // The openid of the newest answer, which the paid-order test compares with the uid stored
        // on the server's order.
        return JSONObject(sent("loginGame").last()).getString("openid")
    }

    /**
     * A role enters the game; the pre-register check that this starts on Play ends (and releases billing) before the
     * player buys, as it does while a player takes a moment.
     */
    private fun enterGame() {
        JSBridge.roleLauncher(role)
        // Runs the main-looper tasks that roleLauncher queued, including the pre-register check on
        // Play.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The SDK refuses a charge or a login within 1.5 s of the one before. */
    private fun pastTheThrottle() = Thread.sleep(1600)

    /** The game's order, as JS createOrder sends it. */
    private fun order(product: String = "com.yyrh.fumo.gem60") =
        """{"product_label":"$product","amount":"9900","cp_order_id":"cp-1","ext":"x","order_name":"60 Gems","role_id":"r1","role_name":"Hero","level":"3","roleCTime":"1700000000","server_no":"s1","server_name":"S1"}"""

    private fun createOrder(product: String = "com.yyrh.fumo.gem60"): JSONObject {
        val answers = sent("createOrder").size
        JSBridge.createOrder(order(product))
        until { sent("createOrder").size > answers }
        // Only the newest answer is parsed, since earlier tests in the same instance may have left
        // answers.
        return JSONObject(sent("createOrder").last())
    }

    /** The SDK refuses the order before Play's purchase screen, and JS gets the channel's failure. */
    private fun refusedBeforePaying() {
        // The whole answer must match, so any extra field also fails the test.
        assertEquals("""{"code":-1,"message":"支付失败"}""", createOrder().toString())
        assertEquals(emptyList<String>(), screens.filter { it.contains("ProxyBillingActivity") })
    }

    private fun orderSettings(vararg values: Pair<String, Any>) {
        // settings() gives back values of type Any; the "order" entry is cast to a mutable map so
        // the new values merge over the existing ones.
        @Suppress("UNCHECKED_CAST")
        (server.settings()["order"] as MutableMap<String, Any>).putAll(values)
    }

    @Test
    fun aPaidPurchaseIsDeliveredConsumedAndTracked() {
        val uid = loggedIn()
        enterGame()
        // The purchase screen will report this state, so the Play flow completes as paid.
        PlayBillingStandIn.setPendingPurchase(Purchase.PurchaseState.PURCHASED)
        assertEquals(0, createOrder().getInt("code"))
        val order = server.store().orders().single()
        // The game's label com.yyrh.fumo.gem60 is stored on the server under product id
        // com.vnpay.gem60.
        assertEquals(listOf(uid, "com.vnpay.gem60", "paid"), listOf(order["uid"].toString(), order["product_id"], order["status"]))
        // No token left owned means the purchase was consumed.
        assertEquals(emptyList<String>(), PlayBillingStandIn.ownedPurchaseTokens())
        // Zero connected clients means billing was released after the order.
        assertEquals(0, PlayBillingStandIn.connectedClients())
        val id = order["order_id"]
        // The same server order id must reach all three trackers.
        assertTrue(Adjust.getTrackedEvents().any { it.eventToken == "vz06pu" && it.orderId == id })
        assertTrue(FirebaseAnalytics.getLoggedEvents().any { it.name == "purchase" && it.params.getString("order_id") == id })
        assertTrue(AppEventsLogger.getLoggedEvents().any { it.eventName == "fb_mobile_purchase" && it.params.getString("order") == id })
    }

    @Test
    fun anUnconsumedPurchaseIsDeliveredAndConsumedBeforeTheNewOne() {
        loggedIn()
        enterGame()
        // With no pending purchase set, the order is created on the server but the answer is -1;
        // that order's id is reused below.
        assertEquals(-1, createOrder().getInt("code"))
        val earlier = server.store().orders().single()["order_id"] as String
        // the earlier order was paid on Play, and the app was gone before it told the server
        PlayBillingStandIn.addOwnedPurchase("com.vnpay.gem60", earlier)
        PlayBillingStandIn.setPendingPurchase(Purchase.PurchaseState.PURCHASED)
        // The earlier createOrder was a charge, so a second charge at once would be refused.
        pastTheThrottle()
        assertEquals(0, createOrder("com.yyrh.fumo.gem300").getInt("code"))
        // Both the earlier order and the new one end up paid, and the asserts below show nothing
        // is left owned.
        assertEquals(listOf("paid", "paid"), server.store().orders().map { it["status"] })
        assertEquals(emptyList<String>(), PlayBillingStandIn.ownedPurchaseTokens())
    }

    @Test
    fun theBrowserPaymentOpensThePaymentPage() {
        loggedIn()
        enterGame()
        // With is_pay_open_browser set to 1, the page is opened in a browser; {order_id} in the
        // template is replaced, so order=EY-5 comes out as ?order=EY-5.
        orderSettings("is_pay_open_browser" to 1L, "payment_url" to "https://pages.example/vnaz/pay?order={order_id}")
        JSBridge.createOrder(order())
        until { opened.any { it.action == Intent.ACTION_VIEW } }
        val id = server.store().orders().single()["order_id"]
        assertEquals("https://pages.example/vnaz/pay?order=$id", opened.single { it.action == Intent.ACTION_VIEW }.dataString)
    }

    @Test
    fun theWebPaymentShowsThePaymentPage() {
        loggedIn()
        enterGame()
        // With payment set to 3, the page is shown inside the app rather than sent to a browser.
        orderSettings("payment" to 3L, "payment_url" to "https://pages.example/vnaz/pay?order={order_id}")
        val pages = ArrayList<String>()
        JSBridge.createOrder(order())
        // Collects the pages from each pump round, because the wait checks the whole list.
        until { pages.addAll(Device.newPages()); pages.any { it.startsWith("https://pages.example/vnaz/pay") } }
        val id = server.store().orders().single()["order_id"]
        // The list of pages is the failure message, so a failure shows what was loaded instead.
        assertTrue(pages.toString(), "https://pages.example/vnaz/pay?order=$id" in pages)
    }

    @Test
    fun noOrderBeforeALogin() {
        started()
        // started() alone gives no login, so the order is refused by the check on uid.
        assertEquals("""{"code":-1,"message":"uid is required"}""", createOrder().toString())
    }

    @Test
    fun noPaymentBeforeARoleEntersTheGame() {
        loggedIn()
        // Logged in, but roleLauncher was never called.
        refusedBeforePaying()
    }

    @Test
    fun noPaymentWithoutANetwork() {
        loggedIn()
        enterGame()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The default network is reported as inactive before the order.
        shadowOf(connectivity).setDefaultNetworkActive(false)
        refusedBeforePaying()
    }

    @Test
    fun aRepeatWithinTheThrottleIsRefused() {
        loggedIn()
        enterGame()
        // the first order stays open: its purchase is pending
        PlayBillingStandIn.setPendingPurchase(Purchase.PurchaseState.PENDING)
        // Not waited for, so the next call comes within the throttle window while this order is
        // still open.
        JSBridge.createOrder(order())
        assertEquals("调用充值接口太频繁", createOrder().getString("message"))
    }

    @Test
    fun theServerRefusesAnUnknownProduct() {
        loggedIn()
        enterGame()
        // The unknown product is named in the message by its server id, not by the game's label.
        assertEquals("unknown product com.vnpay.gem1", createOrder("com.yyrh.fumo.gem1").getString("message"))
    }

    @Test
    fun aPreRegistrationIsReportedAtTheFirstLoginAndAwardedWhenARoleEnters() {
        // An owned purchase with no order id attached before the first login; the token is
        // returned for the check below.
        val token = PlayBillingStandIn.addOwnedPurchase("com.vnpay.gem60", null)
        val uid = loggedIn()
        // The report is made at login; the wait also requires billing to be released.
        until { server.store().preRegistrations().isNotEmpty() && PlayBillingStandIn.connectedClients() == 0 }
        assertEquals(listOf(token, uid), server.store().preRegistrations().single().let { listOf(it["purchase_token"], it["uid"].toString()) })
        enterGame()
        // The record gains an "awarded" key only after a role enters, and billing must be free
        // again.
        until { server.store().preRegistrations().single().containsKey("awarded") && PlayBillingStandIn.connectedClients() == 0 }
        assertEquals("r1", server.store().preRegistrations().single()["role_id"])
        assertEquals(emptyList<String>(), PlayBillingStandIn.ownedPurchaseTokens())
        // billing is free again for the player's next order
        assertEquals("""{"code":-1,"message":"支付失败"}""", createOrder().toString())
    }

    @Test
    fun anUnconsumedPaidOrderIsConsumedAtTheNextLogin() {
        loggedIn()
        // an order paid on Play that the app did not finish
        PlayBillingStandIn.addOwnedPurchase("com.vnpay.gem60", "EY-paid-before")
        // Waits past the throttle, so the second login is not refused.
        pastTheThrottle()
        login()
        // There is no assert here; pumpUntil fails after 10 s if the token is never consumed and
        // billing never released.
        until { PlayBillingStandIn.ownedPurchaseTokens().isEmpty() && PlayBillingStandIn.connectedClients() == 0 }
    }
}
