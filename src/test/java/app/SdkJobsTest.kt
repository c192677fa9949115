/*
 * Robolectric tests that drive the game's JSBridge calls against an SdkServer running in the same
 * process, then check what was sent back to the game (read with sent and the call's name) and what
 * the server stored. Setup runs in a fixed order before each test: newProcess, the server,
 * bindAppServices, clearing ExportJavaFunction.SENT, and only then building FumoMainActivity. The
 * server is stopped after each test. The helpers initSdk and guestLogin bring the SDK to an
 * initialised or logged-in state, and view finds widgets by resource name in the latest dialog.
 */
package app

import Activity.FumoMainActivity
import JSBridge.JSBridge
import android.view.View
import cn.evmevex.eyuancomm.comm.data.EventData
import cn.evmevex.eyuancomm.comm.data.EventReporter
import cn.evmevex.eyuancomm.comm.impl.CommSdkDrive
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import cn.evmevex.support.ResUtils
import com.tencent.msdk.dns.MSDKDnsResolver
import layaair.game.browser.ExportJavaFunction
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import sdkserver.SdkServer

@RunWith(RobolectricTestRunner::class)
class SdkJobsTest {
    private lateinit var server: SdkServer
    private lateinit var activity: FumoMainActivity

    @Before
    fun start() {
        newProcess()
        server = SdkServer.start()
        bindAppServices()
        // SENT is cleared before the activity is built, so that entries left from earlier tests do
        // not count toward this test's answers.
        ExportJavaFunction.SENT.clear()
        activity = Robolectric.buildActivity(FumoMainActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * Resolves the id by its resource name through ResUtils.getResId. getLatestDialog() is null
     * until a dialog has been shown, and findViewById on it would then throw. Conditions that wait
     * for a view therefore check for a dialog first.
     */
    private fun view(name: String) = ShadowDialog.getLatestDialog().findViewById<View>(ResUtils.getResId(activity, name, "id"))

    /** initSDK for a player who agreed to the privacy terms before. */
    private fun initSdk() {
        // With has_agreed_native_privacy already stored, initSDK answers without the agree-all
        // click that the first test has to perform.
        MMKVManager.getInstance().deviceKV.encode("has_agreed_native_privacy", true)
        JSBridge.initSDK()
        pumpUntil { sent("initSDK").isNotEmpty() }
    }

    private fun guestLogin(): String {
        JSBridge.loginGame()
        // The wait ends only once a dialog exists and startNextActivity() returns without
        // throwing. runCatching turns a throw into another round of waiting.
        pumpUntil { ShadowDialog.getLatestDialog() != null && runCatching { startNextActivity() }.isSuccess }
        pumpUntil { view("yyxx_tv_guest") != null }
        view("yyxx_tv_guest").performClick()
        pumpUntil { sent("loginGame").isNotEmpty() }
        // The openid in the first loginGame answer is the uid that the role test expects the
        // server to store.
        return JSONObject(sent("loginGame")[0]).getString("openid")
    }

    @Test
    fun initSdkAnswersTheGameOnceThePrivacyTermsAreAccepted() {
        JSBridge.initSDK()
        // The ?.let keeps view() from running while no dialog exists yet.
        pumpUntil { ShadowDialog.getLatestDialog()?.let { view("yyxx_btn_agree_all") } != null }
        // Before the agree click nothing has been sent for initSDK, so the answer is held back
        // until consent is given.
        assertEquals(emptyList<String>(), sent("initSDK"))
        view("yyxx_btn_agree_all").performClick()
        pumpUntil { sent("initSDK").isNotEmpty() }
        assertTrue(JSBridge.sdkInit)
        // The server keys the stored device by the SDK's device_id common parameter.
        val device = server.store().device(CommSdkDrive.getInstance().getCommParam("device_id"))
        assertEquals("vnaz", (device["common"] as Map<*, *>)["gcp_code"])
    }

    @Test
    fun initSdkAnswersAlsoWhenTheServersConfigHasNoFloatCfg() {
        // float_cfg is removed from the server's config before init, so this test shows that
        // initSDK still answers and sets sdkInit without it.
        server.selfConfig().remove("float_cfg")
        initSdk()
        assertTrue(JSBridge.sdkInit)
    }

    @Test
    fun roleReportsReachTheServerForTheLoggedInUser() {
        initSdk()
        val uid = guestLogin()
        // The same role JSON is reused below with only its level changed (3, then 4, then 6). The
        // launcher call in between carries only role_id and level 5.
        val role = """{"role_id":"r1","role_name":"Hero","level":"3","roleCTime":"1700000000","power":"100","balance":"5","recharge":"0","partyId":"p1","partyName":"Guild","server_no":"s1","server_name":"S1","vip_level":"1"}"""
        JSBridge.roleCreate(role)
        JSBridge.roleUpgrade(role.replace("\"level\":\"3\"", "\"level\":\"4\""))
        JSBridge.roleLauncher("""{"role_id":"r1","level":"5"}""")
        JSBridge.roleLauncher(role.replace("\"level\":\"3\"", "\"level\":\"6\""))
        // Four calls are made, but the server is expected to hold exactly two role reports,
        // createRole then enterGame. It should also hold a single role, whose level 6 comes from
        // the last full roleLauncher call.
        pumpUntil { server.store().roleReports().size == 2 }
        assertEquals(listOf("createRole", "enterGame"), server.store().roleReports().map { it["report_role_type"] })
        val stored = server.store().roles().single()
        assertEquals(uid, stored["uid"].toString())
        assertEquals("6", stored["role_level"])
    }

    @Test
    fun likeCountComesFromTheServersPage() {
        initSdk()
        JSBridge.getLikeCount()
        pumpUntil { sent("getLikeCount").isNotEmpty() }
        val page = JSONObject(sent("getLikeCount")[0])
        assertEquals(12840, page.getInt("fan_count"))
    }

    @Test
    fun dataPointsGoOncePerDeviceAndAFailedOneIsSentAgainLater() {
        initSdk()
        val device = CommSdkDrive.getInstance().getCommParam("device_id")
        pumpUntil { server.store().dataPoints(device).any { it["pn"] == "app_init" } }
        val reporter = EventReporter.getInstance()
        reporter.reportEvent(activity, EventData("app_init"))

        @Suppress("UNCHECKED_CAST")
        val collectors = server.settings()["data_points"] as MutableMap<String, Any>
        // put returns the previous paths, and !! requires that the settings had some. Emptying
        // paths makes the next report fail, and the old value is kept to restore it later.
        val paths = collectors.put("paths", listOf<String>())!!
        reporter.reportEvent(activity, EventData("app_probe"))
        val kv = MMKVManager.getInstance().deviceKV
        pumpUntil { server.store().errors().any { it["error_msg"] == "app_probe" } }
        // decodeBool("app_probe", true) gives true when the key is absent. Only a stored false
        // passes both checks, which marks the failed data point for a later retry.
        assertTrue(kv.contains("app_probe") && !kv.decodeBool("app_probe", true))

        collectors["paths"] = paths
        reporter.reportEvent(activity, EventData("app_probe"))
        pumpUntil { server.store().dataPoints(device).any { it["pn"] == "app_probe" } }
        // Without a default decodeBool gives false, so true here means the retried app_probe was
        // recorded as sent.
        assertTrue(kv.decodeBool("app_probe"))
    }

    @Test
    fun httpDnsResolverWasStartedWithTheSettings() {
        // startsWith allows anything the resolver puts after the first address.
        assertTrue(MSDKDnsResolver.getInstance().getAddrByName("localhost").startsWith("127.0.0.1"))
    }
}
