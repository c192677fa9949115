/*
 * Runs the shell as different channel builds against a local SdkServer and checks each channel's
 * login, charge, logout, exit and float-ball flows from the game's side. start calls newProcess
 * and bindAppServices, empties ExportJavaFunction.SENT and launches the main activity.
 * channelBuild then replaces the channel id in the assets, starts the server and repeats the
 * Application's SDK set-up and the launch. The helpers login, order and logout each call later
 * first, because the SDK turns away a second call that comes too soon. stop shuts the server down
 * and puts the original assets back, since both outlive a single test otherwise.
 */
package app

import Activity.FumoMainActivity
import JSBridge.JSBridge
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.res.ApkAssets
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.evmevex.eyuancomm.comm.EYuanCommSdk
import cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo
import cn.evmevex.eyuancomm.comm.impl.ProxyInvoker
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import cn.evmevex.eyuancomm.impl.channel.huawei.floatview.FloatBall
import cn.evmevex.eyuancomm.impl.channel.huawei.floatview.FloatBallMenu
import cn.evmevex.eyuancomm.impl.channel.huawei.floatview.FloatCenterServiceManager
import com.huawei.agconnect.auth.AGConnectAuthStandIn
import com.huawei.hms.iap.HuaweiIapStandIn
import com.ld.sdk.LeidianPayStandIn
import com.nearme.game.sdk.OppoPayStandIn
import com.vivo.unionpay.sdk.open.VivoPayStandIn
import layaair.game.browser.ExportJavaFunction
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sdkserver.SdkServer
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ChannelTest {
    private lateinit var activity: FumoMainActivity
    /**
     * This stays null for tests that never call channelBuild, so stop has no server to shut down
     * for them.
     */
    private var server: SdkServer? = null
    /**
     * These are the assets as they were before channelBuild added its zip; stop restores them from
     * this copy.
     */
    private var assets: Array<ApkAssets>? = null

    @Before
    fun start() {
        newProcess()
        bindAppServices()
        ExportJavaFunction.SENT.clear()
        activity = Robolectric.buildActivity(FumoMainActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        server?.stop()
        // Passing back the saved set drops the zip path that channelBuild added, so the next test
        // reads the original channel id again.
        assets?.let { RuntimeEnvironment.getApplication().assets.setApkAssets(it, true) }
    }

    /**
     * Starts the app again as channel [id]'s build: its assets' YYXX_CHANNEL_ID reads [id] (as the program reads it,
     * until [stop] puts the assets back), the Application's SDK set-up runs, the main activity is launched and the
     * game's initSDK answered. The channel SDKs are per process, so the stand-ins' and the float ball's are new too.
     */
    private fun channelBuild(id: String) {
        val app = RuntimeEnvironment.getApplication()
        val properties = app.assets.open("yyxx_game/yyxx_comm.properties").reader().readText()
        val zip = File.createTempFile("channel$id", ".zip").apply { deleteOnExit() }
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("assets/yyxx_game/yyxx_comm.properties"))
            // In multiline mode the pattern matches a whole line, so with id "3" every line
            // starting with YYXX_CHANNEL_ID= becomes YYXX_CHANNEL_ID=3. All other lines are left
            // unchanged, and if no such line exists the file is copied as it is.
            it.write(properties.replace(Regex("(?m)^YYXX_CHANNEL_ID=.*$"), "YYXX_CHANNEL_ID=$id").toByteArray())
        }
        // The assets must be saved before addAssetPath, or stop would restore a set that still
        // contains the zip.
        assets = app.assets.apkAssets
        app.assets.addAssetPath(zip.path)
        AGConnectAuthStandIn.reset()
        // Clearing the manager's service field makes the float center bind again for this build
        // instead of reusing a connection from an earlier one.
        FloatCenterServiceManager::class.java.getDeclaredField("service").apply { isAccessible = true }.set(FloatCenterServiceManager.instance, null)
        server = SdkServer.start()
        EYuanCommSdk.getInstance().attachBaseContext(app, app.baseContext)
        // attachBaseContext and initApplication run in the order the Application calls them, this
        // time reading the replaced properties.
        EYuanCommSdk.getInstance().initApplication(app)
        activity = Device.launch(FumoMainActivity::class.java, Intent(Intent.ACTION_MAIN)) as FumoMainActivity
        JSBridge.initSDK()
        pumpUntil { sent("initSDK").isNotEmpty() }
    }

    /**
     * SENT keeps every message of the test, so callers compare this count before and after an
     * action instead of checking for a single entry.
     */
    private fun excLogouts() = ExportJavaFunction.SENT.count { it == "RunJS window.Fumo&&window.Fumo.excLogout()" }

    /** The game's logout, answered by JS excLogout. */
    private fun logout() {
        later()
        val before = excLogouts()
        JSBridge.logout()
        pumpUntil { excLogouts() > before }
    }

    /** The SDK takes one login, one logout and one charge in 1.5 s (of the wall clock): the game waits that long. */
    private fun later() {
        // The wait leaves 100 ms more than the SDK's 1.5 s. If the last call was at 10000 and it
        // is now 10500, the thread sleeps 1100 ms; on the first call lastCall is 0, so the wait is
        // negative and clamps to 0.
        Thread.sleep(maxOf(0, lastCall + 1600 - System.currentTimeMillis()))
        lastCall = System.currentTimeMillis()
    }

    /** The game's loginGame; [choose] taps the channel's login screen. The server's user that JS got. */
    private fun login(choose: () -> Unit = {}): Map<String, Any> {
        later()
        val before = sent("loginGame").size
        JSBridge.loginGame()
        choose()
        // Device.step runs on each round so that an activity the login asks for, such as the
        // channel's login screen, is actually started.
        pumpUntil { Device.step(); sent("loginGame").size > before }
        // The openid in the last loginGame reply is the key used to look up the server's stored
        // user record.
        return server!!.store().user(JSONObject(sent("loginGame").last()).getString("openid"))
    }

    /** Taps the view showing [text] once it shows. */
    private fun tapWhenShown(text: String) = pumpUntil { Device.tap(text) != null }

    /** The game's createOrder: the code it answered. */
    private fun order(): Int {
        later()
        val before = sent("createOrder").size
        JSBridge.createOrder("""{"product_label":"com.yyrh.fumo.gem60","role_id":"r1","role_name":"Hero","level":"3","roleCTime":"1700000000","server_no":"s1","server_name":"S1","cp_order_id":"cp1","ext":"x","amount":9900,"order_name":"60 gems"}""")
        pumpUntil { sent("createOrder").size > before }
        return JSONObject(sent("createOrder").last()).getInt("code")
    }

    companion object {
        /**
         * JUnit creates a new test instance for every test, so the time of the last call is kept
         * here to space out calls across tests as well.
         */
        private var lastCall = 0L
    }

    @Test
    fun initSdkWithTheServerDownEndsInTheFailurePathAndCanRunAgain() {
        // No channelBuild ran, so no server is listening and the init cannot succeed.
        JSBridge.initSDK()
        pumpUntil { ShadowDialog.getShownDialogs().any { it !== JSBridge.dialog } }
        val loading = ShadowDialog.getShownDialogs().last()
        pumpUntil { !loading.isShowing }
        assertFalse(JSBridge.sdkInit)
        // A failed init sends no reply to JS and leaves sdkInit false.
        assertEquals(emptyList<String>(), ExportJavaFunction.SENT.filter { it.contains("initSDK") })

        JSBridge.initSDK()
        // A second initSDK shows a new loading dialog, which shows that the failure does not block
        // another try.
        pumpUntil { ShadowDialog.getShownDialogs().last() !== loading }
    }

    @Test
    fun eachChannelIdRunsItsOwnSdkInitThroughTheProxy() {
        val app = RuntimeEnvironment.getApplication()
        for ((id, name) in listOf("1" to "oppo", "2" to "vivo", "3" to "huawei", "5" to "leidian")) {
            ProxyInvoker.createProxy(id)
            ProxyInvoker.invoke("initApplication", arrayOf(Application::class.java), arrayOf(app))
            var result: Int? = null
            ProxyInvoker.invoke("initialize", arrayOf(Activity::class.java, Boolean::class.java, ICallback::class.java),
                arrayOf(activity, false, object : ICallback {
                    override fun onResult(code: Int, result2: String) {
                        result = code
                    }
                }))
            pumpUntil { result != null }
            // The channel name serves as the failure message, so a failing id names its channel.
            assertEquals(name, 0, result)
        }
    }

    @Test
    fun oppoBuildLogsInThroughItsDialogPaysAndEndsThroughItsExitView() {
        channelBuild("1")
        val user = login { tapWhenShown("OPPO") }
        // The same channel's second login button is recorded under "1/1" in the next test, so each
        // button gets its own account key.
        assertTrue((user["channel_accounts"] as Map<*, *>).containsKey("1/0"))
        OppoPayStandIn.setPendingPurchase()
        assertEquals(0, order())
        // Only one purchase was set up, so the second charge answers -1.
        assertEquals(-1, order())
        logout()
        activity.onBackPressed()
        pumpUntil { activity.isFinishing }
    }

    @Test
    fun oppoFacebookButtonLogsInThroughTheActivityResult() {
        channelBuild("1")
        val user = login { tapWhenShown("Facebook") }
        assertTrue((user["channel_accounts"] as Map<*, *>).containsKey("1/1"))
    }

    @Test
    fun vivoBuildLogsInWithWhatItsSdkAnsweredPaysAndLogsOut() {
        channelBuild("2")
        val user = login()
        assertTrue((user["channel_accounts"] as Map<*, *>).containsKey("2"))
        VivoPayStandIn.setPendingPurchase()
        assertEquals(0, order())
        logout()
    }

    @Test
    fun huaweiBuildLogsInThroughTheTokenListenerAndPaysThroughIap() {
        channelBuild("3")
        // Every channel 3 test writes -1 under this key before its first login.
        MMKVManager.getInstance().userKV.encode("hwLoginType", -1)
        val user = login { tapWhenShown("HUAWEI") }
        assertTrue((user["channel_accounts"] as Map<*, *>).containsKey("3"))
        HuaweiIapStandIn.setPendingPurchase()
        assertEquals(0, order())
        // The server marks the order paid, not only the SDK's reply to the game.
        assertEquals("paid", server!!.store().orders().last()["status"])
        logout()
    }

    @Test
    fun huaweiFloatBallLinksAnotherAccountAndSwitchesToANewLogin() {
        channelBuild("3")
        MMKVManager.getInstance().userKV.encode("hwLoginType", -1)
        login { tapWhenShown("Google") }
        val ball = Device.find { it.javaClass.simpleName == "FloatBall" }!!
        Device.pause()
        // The ball hides while the game is paused and shows again on resume.
        assertEquals(View.GONE, ball.visibility)
        Device.resume()
        assertEquals(View.VISIBLE, ball.visibility)
        Device.touch("FloatBall")
        tapWhenShown("賬號關聯")
        tapWhenShown("Facebook")
        pumpUntil { ShadowToast.getTextOfLatestToast() == "Account linked successfully" }
        Device.touch("FloatBall")
        tapWhenShown("切換賬號")
        // Choosing the switch entry must log the game out before the new login starts.
        assertEquals(1, excLogouts())
        tapWhenShown("Switch account")
        tapWhenShown("HUAWEI")
        // The switch ends in a second loginGame reply, after the first one from login.
        pumpUntil { sent("loginGame").size == 2 }
    }

    @Test
    fun huaweiFloatBallDraggedStraightDownMovesAndOpensNoMenu() {
        channelBuild("3")
        MMKVManager.getInstance().userKV.encode("hwLoginType", -1)
        login { tapWhenShown("HUAWEI") }
        val ball = Device.find { it is FloatBall }!!
        val y = Device.attributes(ball).y
        Device.touch("FloatBall", dy = 100f)
        // A drag of 100 straight down must change the window's y and open no menu, so the menu
        // entry's text is not found afterwards.
        assertNotEquals(y, Device.attributes(ball).y)
        assertNull(Device.find { (it as? TextView)?.text?.toString() == "切換賬號" })
    }

    @Test
    fun huaweiLinkMenuBetweenASwitchAndTheNextLoginLeavesTheLoginGoingOn() {
        channelBuild("3")
        MMKVManager.getInstance().userKV.encode("hwLoginType", -1)
        login { tapWhenShown("HUAWEI") }
        Device.touch("FloatBall")
        tapWhenShown("切換賬號")
        tapWhenShown("Switch account")
        Device.pause()
        Device.resume()
        Device.touch("FloatBall")
        tapWhenShown("賬號關聯")
        tapWhenShown("Facebook")
        tapWhenShown("HUAWEI")
        // Opening the link menu between the switch and the next login must not stop that login
        // from completing.
        pumpUntil { sent("loginGame").size == 2 }
    }

    @Test
    fun huaweiFloatServiceReleasedBeforeOrAfterItConnectsBindsAgainOnTheNextInit() {
        val manager = FloatCenterServiceManager.instance
        // Clearing the service first makes the manager start with no binding, as in a new process.
        FloatCenterServiceManager::class.java.getDeclaredField("service").apply { isAccessible = true }.set(manager, null)
        val menu = object : FloatBall.FloatBallCallback {
            override fun onInitMenuData() = mutableListOf<FloatBallMenu.FloatBallMenuItem>()
            override fun onUpdateBallView(ballView: ImageView, isLeftLocation: Boolean, isHide: Boolean) {}
            override fun onDismissMenu(ball: FloatBall) {}
            override fun onMenuItemClick(ball: FloatBall, item: FloatBallMenu.FloatBallMenuItem, pos: Int) {}
        }
        SdkLoginInfo.instance.userId = "u1"
        manager.init(activity, false, menu)
        // Releasing right after init covers release before the service connects; the loop then
        // covers release after it has connected.
        manager.release()
        for (i in 1..2) {
            bindAppServices()
            manager.init(activity, false, menu)
            // attach is repeated until the ball appears, since the binding can complete only in a
            // later round.
            pumpUntil { manager.attach(); Device.find { it is FloatBall } != null }
            manager.release()
        }
    }

    @Test
    fun leidianRoleReportWithoutPowerEntersTheGame() {
        channelBuild("5")
        login()
        // Empty power and vip_level values must still lead into the game, shown by the role's name
        // and server appearing on screen.
        JSBridge.roleCreate("""{"role_id":"r1","role_name":"Hero","level":"3","roleCTime":"1700000000","power":"","balance":"5","recharge":"0","partyId":"p1","partyName":"Guild","server_no":"s1","server_name":"S1","vip_level":""}""")
        pumpUntil { Device.find { (it as? TextView)?.text?.toString() == "Hero (S1)" } != null }
    }

    @Test
    fun leidianBuildLogsInEntersTheGamePaysAndLogsOutFromItsFloatView() {
        channelBuild("5")
        val user = login()
        assertTrue((user["channel_accounts"] as Map<*, *>).containsKey("5"))
        JSBridge.roleLauncher("""{"role_id":"r1","role_name":"Hero","level":"3","roleCTime":"1700000000","power":"100","balance":"5","recharge":"0","partyId":"p1","partyName":"Guild","server_no":"s1","server_name":"S1","vip_level":"1"}""")
        pumpUntil { Device.find { (it as? TextView)?.text?.toString() == "Hero (S1)" } != null }
        LeidianPayStandIn.setPendingPurchase()
        assertEquals(0, order())
        // Logging out from the channel's float view must reach JS as one excLogout.
        tapWhenShown("LD log out")
        pumpUntil { excLogouts() == 1 }
        login()
        logout()
    }

    @Test
    fun leidianChargeAndLoginFailuresReachTheCaller() {
        channelBuild("5")
        login()
        // No purchase was set up, so the charge answers -1.
        assertEquals(-1, order())
        EYuanCommSdk.getInstance().onDestroy(activity)
        var answer: Int? = null
        later()
        // After onDestroy, a login through the SDK is expected to answer -1 through the callback
        // rather than never answering.
        EYuanCommSdk.getInstance().login(activity, object : ICallback {
            override fun onResult(code: Int, result: String) {
                answer = code
            }
        })
        pumpUntil { answer != null }
        assertEquals(-1, answer)
    }
}
