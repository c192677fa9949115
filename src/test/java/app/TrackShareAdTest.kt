/*
 * Robolectric tests for the game's tracking, ads and sharing, each run against an SdkServer in the
 * same process. Every test starts from a new process, a started server, a launched game and an
 * initialised SDK, and the server is stopped afterwards. One eventReport is checked to fan out to
 * the Adjust, Facebook, Firebase and TikTok classes and to expand into purchase events after a
 * delivered order. The remaining tests cover the ad load and show answers, Facebook and LINE
 * sharing, and routing a host name through HTTPDNS. The UI is driven through Device (step, tap,
 * find, back), and results are read from sent(name) and from the event lists the trackers record.
 */
package app

import Activity.FumoMainActivity
import JSBridge.JSBridge
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.TextView
import cn.evmevex.eyuancomm.comm.EYuanCommSdk
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.entity.ShareContent
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.network.Host
import cn.evmevex.eyuancomm.comm.network.SdkRequest
import com.adjust.sdk.Adjust
import com.facebook.appevents.AppEventsLogger
import com.facebook.share.widget.ShareDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.tiktok.TikTokBusinessSdk
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import sdkserver.SdkServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TrackShareAdTest {
    private lateinit var server: SdkServer
    private lateinit var activity: FumoMainActivity

    @Before
    fun start() {
        newProcess()
        server = SdkServer.start()
        activity = launchGame()
        initSdk()
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun guestLogin() {
        JSBridge.loginGame()
        // Device.step() runs in each round before the tap. The tap's result is compared with true,
        // so both null and false keep the wait going.
        pumpUntil { Device.step(); Device.tap("Guest login") == true }
        pumpUntil { Device.step(); sent("loginGame").isNotEmpty() }
    }

    @Test
    fun eventReportReachesEachTraceTheSettingsSwitchOn() {
        // The trackers' lists may already hold events from launch and init. Their sizes are taken
        // first so that drop(n) leaves only the events of this test.
        val adjust = Adjust.getTrackedEvents().size
        val facebook = AppEventsLogger.getLoggedEvents().size
        val firebase = FirebaseAnalytics.getLoggedEvents().size
        val tiktok = TikTokBusinessSdk.getTrackedEvents().size
        JSBridge.eventReport("""{"eventName":"tutorial_complete","isStandard":false}""")
        JSBridge.eventReport("""{"eventName":"fb_mobile_tutorial_completion","isStandard":true}""")
        JSBridge.eventReport("""{"eventName":"tutorialComplete","isStandard":false}""")
        val names = listOf("tutorial_complete", "fb_mobile_tutorial_completion", "tutorialComplete")
        // Only Firebase is waited on. The other trackers are asserted right afterwards, so their
        // events must have arrived by the time all three names reach Firebase.
        pumpUntil { FirebaseAnalytics.getLoggedEvents().drop(firebase).map { it.name }.containsAll(names) }
        // Adjust only knows the names of ext_log.json
        assertEquals(setOf("vz11tc"), Adjust.getTrackedEvents().drop(adjust).map { it.eventToken }.toSet())
        // Facebook receives all three names as given, including the standard
        // fb_mobile_tutorial_completion.
        assertTrue(AppEventsLogger.getLoggedEvents().drop(facebook).map { it.eventName }.containsAll(names))
        // TikTok ends up with the single name CompleteTutorial, whichever of the three reports
        // produced it.
        assertEquals(setOf("CompleteTutorial"), TikTokBusinessSdk.getTrackedEvents().drop(tiktok).map { it.eventName }.toSet())
    }

    @Test
    fun successfullyShippedFansOutTheEventsTheServerHoldsForTheUser() {
        guestLogin()
        // the server delivered an order to this user (paying is createOrder's job): it keeps the delivery's events
        var orderId = ""
        SdkRequest.getInstance().createOrder(activity, "", SdkChargeInfo().apply { productId = "com.vnpay.gem60"; amount = 99 }) {
            orderId = JSONObject(it.data).getString("order_id")
        }
        pumpUntil { orderId.isNotEmpty() }
        // The Play-style purchase ties to the order through its token. For order_id "A1" the
        // purchaseToken would be "token-A1".
        val purchase = JSONObject().put("purchaseToken", "token-$orderId").put("productId", "com.vnpay.gem60").put("purchaseState", 0)
        var delivered = false
        SdkRequest.getInstance().notifyOrder(activity, JSONObject().put("order_id", orderId).put("order_notify_data", purchase.toString())) {
            // A delivery counts only when the answer's code is 1.
            delivered = it.code == 1
        }
        pumpUntil { delivered }

        val firebase = FirebaseAnalytics.getLoggedEvents().size
        JSBridge.eventReport("""{"eventName":"Successfullyshipped","isStandard":false}""")
        // The wait is for purchase, which is expected last. distinct() then collapses repeats, so
        // the assertion fixes the order of first appearance: the reported event, then
        // first_purchase, then purchase.
        pumpUntil { FirebaseAnalytics.getLoggedEvents().drop(firebase).any { it.name == "purchase" } }
        assertEquals(listOf("Successfullyshipped", "first_purchase", "purchase"), FirebaseAnalytics.getLoggedEvents().drop(firebase).map { it.name }.distinct())
    }

    @Test
    fun anEventWithoutANameEndsInTheLoggedParseError() {
        val firebase = FirebaseAnalytics.getLoggedEvents().size
        JSBridge.eventReport("""{"isStandard":true}""")
        // A report with no eventName is detected through this exact message under the Fumo log
        // tag.
        pumpUntil { ShadowLog.getLogsForTag("Fumo").any { it.msg == "上报json解析错误" } }
        // An unchanged Firebase count shows that nothing was logged for the unnamed event.
        assertEquals(firebase, FirebaseAnalytics.getLoggedEvents().size)
    }

    @Test
    fun aRewardedAdLoadsShowsRewardsAndClosesOnTheUsersTap() {
        JSBridge.loadAd("""{"AdUnitID":"3f6b1c9a2e4d8b70"}""")
        pumpUntil { sent("loadAd").isNotEmpty() }
        assertEquals(listOf("""{"code":1}"""), sent("loadAd"))
        JSBridge.showAd()
        // showAd alone produces two answers. Tapping the ad (its label carries the unit id given
        // to loadAd) and then Close produces two more, and the four codes must arrive in exactly
        // this order.
        pumpUntil { Device.step(); sent("showAd").size == 2 }
        Device.tap("Ad 3f6b1c9a2e4d8b70")
        Device.tap("Close")
        pumpUntil { Device.step(); sent("showAd").size == 4 }
        assertEquals(listOf(3, 1, 2, 5), sent("showAd").map { JSONObject(it).getInt("code") })
    }

    @Test
    fun anUnknownAdUnitFailsToLoadAndTheShowFails() {
        JSBridge.loadAd("""{"AdUnitID":"unit1"}""")
        pumpUntil { sent("loadAd").isNotEmpty() }
        JSBridge.showAd()
        pumpUntil { sent("showAd").isNotEmpty() }
        // An unknown unit fails without any UI: loadAd answers code 2 and the later showAd answers
        // code 4.
        assertEquals(listOf("""{"code":2}"""), sent("loadAd"))
        assertEquals(listOf("""{"code":4}"""), sent("showAd"))
    }

    @Test
    fun shareFbPostsTheLinkAndAnswersTheGame() {
        guestLogin()
        JSBridge.shareFB("""{"url":"https://example.org/p","quote":"hi","hashtag":"#vnaz"}""")
        // Tapping Post in the share UI makes shareFB answer "0" and publishes a post whose link is
        // the url passed in.
        pumpUntil { Device.step(); Device.tap("Post") == true }
        pumpUntil { Device.step(); sent("shareFB").isNotEmpty() }
        assertEquals(listOf("0"), sent("shareFB"))
        assertEquals("https://example.org/p", ShareDialog.getPublishedPosts().last().content.getString("link"))
    }

    @Test
    fun aShareTheUserBacksOutOfAnswersCancel() {
        val posts = ShareDialog.getPublishedPosts().size
        JSBridge.shareFB("""{"url":"https://example.org/p"}""")
        // Here Post is only found, not tapped. Going back from it answers "-1", and the count of
        // published posts stays the same.
        pumpUntil { Device.step(); Device.find { it is TextView && it.text == "Post" } != null }
        Device.back()
        pumpUntil { Device.step(); sent("shareFB").isNotEmpty() }
        assertEquals(listOf("-1"), sent("shareFB"))
        assertEquals(posts, ShareDialog.getPublishedPosts().size)
    }

    private fun shareToLine(): List<Int> {
        val answers = ArrayList<Int>()
        val content = ShareContent().apply { text = "Join me"; appType = ShareContent.APP_TYPE_LINE }
        // The callback can run after shareToLine has returned, so callers wait on the returned
        // list rather than reading it at once.
        EYuanCommSdk.getInstance().shareToSocialApp(activity, content, object : ICallback {
            override fun onResult(code: Int, result: String) {
                answers.add(code)
            }
        })
        return answers
    }

    @Test
    fun shareToLineOpensLineForAResultAndAnswersWhenTheUserComesBack() {
        val line = Intent(Intent.ACTION_VIEW, Uri.parse("https://line.me/R/share?text=Join+me"))
        val app = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "jp.naver.line.android"; name = "jp.naver.line.android.activity.SchemeActivity" } }
        // Registering a resolver for exactly this ACTION_VIEW intent makes LINE appear installed
        // to the package manager.
        shadowOf(activity.packageManager).addResolveInfoForIntent(line, app)
        val answers = shareToLine()
        // filterEquals compares action, data, type, class, package and categories but not extras.
        // Device.step() is used here as the list of intents started in that step.
        pumpUntil { Device.step().any { it.filterEquals(line) } }
        Device.back()
        // Coming back from LINE yields exactly one answer, code 0.
        pumpUntil { answers == listOf(0) }
    }

    @Test
    fun withoutLineTheInstallDialogOffersTheSystemShare() {
        val answers = shareToLine()
        // No resolver is registered for LINE here, so an install dialog appears. Its "Share with
        // another app" option leads to a system chooser, and going back from the chooser also
        // answers 0.
        pumpUntil { Device.tap("Share with another app") == true }
        pumpUntil { Device.step().any { it.action == Intent.ACTION_CHOOSER } }
        Device.back()
        pumpUntil { answers == listOf(0) }
    }

    @Test
    fun aNameOnlyHttpDnsKnowsReachesTheServerThroughItsIpWithTheHostKept() {
        // The records file, named through the httpdns.records system property, holds one line
        // mapping sdk.vnaz.invalid to 127.0.0.1. The .invalid top-level domain never resolves in
        // ordinary DNS, so a successful request must have used this record.
        val records = File.createTempFile("httpdns", ".txt").apply { writeText("127.0.0.1 sdk.vnaz.invalid\n") }
        val host = Host.HOST
        System.setProperty("httpdns.records", records.path)
        // Every "localhost" in Host.HOST becomes sdk.vnaz.invalid, so the SDK's requests name that
        // host.
        Host.HOST = host.replace("localhost", "sdk.vnaz.invalid")
        try {
            JSBridge.getLikeCount()
            pumpUntil { sent("getLikeCount").isNotEmpty() }
            assertEquals(12840, JSONObject(sent("getLikeCount")[0]).getInt("fan_count"))
            // The server saw the name rather than the IP, so the request kept the original host
            // although it connected to 127.0.0.1.
            assertEquals("sdk.vnaz.invalid", server.hostOf("get_fbpage_info"))
        } finally {
            Host.HOST = host
            System.clearProperty("httpdns.records")
            records.delete()
        }
    }
}
