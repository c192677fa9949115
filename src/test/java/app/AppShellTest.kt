/*
 * Tests the game shell's main activity against the JS bridge without any channel build: it checks
 * what start-up sets up, what the bridge answers from the manifest, the device and local storage,
 * and how modals, toasts, the clipboard, URLs, the back key, exit, unzipping and logs reach
 * Android. Each test gets a fresh activity from start, which first empties ExportJavaFunction.SENT
 * so that sent(...) and contains checks see only that test's messages. stop removes any
 * SecurityManager a test installed, so a later test's exit call is not caught by it.
 */
package app

import Activity.FumoMainActivity
import JSBridge.JSBridge
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import cn.evmevex.eyuancomm.comm.impl.CommSdkDrive
import cn.evmevex.eyuancomm.comm.network.Host
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.MMKVManager
import com.melvetra.vnaz.R
import layaair.game.browser.ExportJavaFunction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    private lateinit var controller: ActivityController<FumoMainActivity>
    private lateinit var activity: FumoMainActivity
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        ExportJavaFunction.SENT.clear()
        // setup() drives the activity through create, start and resume, so the splash dialog and
        // the onShow message already exist when a test begins.
        controller = Robolectric.buildActivity(FumoMainActivity::class.java).setup()
        activity = controller.get()
    }

    @After
    fun stop() {
        System.setSecurityManager(null)
    }

    @Test
    fun startBootsTheSdkShowsTheSplashAndHandsTheLifecycleToJs() {
        assertEquals("vnaz", CommSdkDrive.getInstance().getCommParam("gcp_code"))
        // The SDK host is expected to point at the local SdkServer's address rather than a remote
        // one.
        assertEquals("http://localhost:18765/sdk", Host.HOST)
        assertTrue(MMKVManager.getInstance().deviceKV != null)
        assertTrue(JSBridge.dialog.isShowing)
        // Resuming the activity is what tells JS that the game is shown.
        assertTrue(ExportJavaFunction.SENT.contains("RunJS window.Fumo&&window.Fumo.onShow()"))

        JSBridge.hideSplash()
        // The splash closes only after hideSplash's work has run, so the test waits for it instead
        // of checking right away.
        pumpUntil { !JSBridge.dialog.isShowing }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.splach_img).visibility)

        // Pausing the controller must send onHide to JS as the counterpart of onShow.
        controller.pause()
        assertTrue(ExportJavaFunction.SENT.contains("RunJS window.Fumo&&window.Fumo.onHide()"))
    }

    @Test
    fun settingsAndDeviceInfoComeFromTheManifestAndTheDevice() {
        assertEquals("vnaz_oid_1001", JSBridge.getOID())
        assertTrue(JSBridge.isTESTOID())
        assertEquals("2001", JSBridge.getGCID())
        assertEquals("3001", JSBridge.getAppId())
        assertEquals(Build.BRAND, JSBridge.getBrand())
        assertEquals(Build.MODEL, JSBridge.getModel())
        assertEquals("1.0.0", JSBridge.getClientVersion())
        val id = JSBridge.getDeviceId()
        // The id is 36 characters long and a second call returns the same string, so it stays
        // stable for the whole run.
        assertEquals(36, id.length)
        assertEquals(id, JSBridge.getDeviceId())
    }

    @Test
    fun localStorageKeepsRemovesAndClears() {
        JSBridge.setItem("""{"key":"a","value":"1"}""")
        JSBridge.setItem("""{"key":"b","value":"2"}""")
        assertEquals("1", JSBridge.getItem("a"))
        JSBridge.removeItem("a")
        // A removed key reads back as an empty string, not null.
        assertEquals("", JSBridge.getItem("a"))
        assertEquals("2", JSBridge.getItem("b"))
        JSBridge.clearStorage()
        assertEquals("", JSBridge.getItem("b"))
    }

    @Test
    fun modalShowsTheGameTextsAndAnswersTheTappedButton() {
        JSBridge.showModal("Title", "Leave now?", "Stay", "Leave")
        // The splash dialog may still count as the latest dialog, so the wait ends only when a
        // dialog other than JSBridge.dialog appears.
        pumpUntil { ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() !== JSBridge.dialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Leave now?", dialog.findViewById<TextView>(R.id.issure_exit).text.toString())
        assertEquals("Stay", dialog.findViewById<TextView>(R.id.find_pwd_cancel_btn).text.toString())
        // The confirm button is the one that answers "1"; the cancel button only carries the
        // game's cancel text.
        dialog.findViewById<View>(R.id.find_pwd_confirm_btn).performClick()
        assertEquals(listOf("1"), sent("showModal"))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun toastClipboardAndUrlReachAndroid() {
        JSBridge.showToast("hello")
        pumpUntil { ShadowToast.shownToastCount() > 0 }
        assertEquals("hello", ShadowToast.getTextOfLatestToast())

        JSBridge.setClipboardData("copied")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("copied", clipboard.primaryClip!!.getItemAt(0).text)

        JSBridge.openUrl("https://example.org/page")
        // Robolectric records the started activity instead of opening a browser, so the intent can
        // be read back here.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/page", opened.dataString)
    }

    @Test
    fun backKeyAsksBeforeLeavingAndExitProgramEndsTheProcess() {
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.on_back_pressed), dialog.findViewById<TextView>(R.id.issure_exit).text.toString())
        // Cancelling the back-key dialog must leave the activity running; only the confirm button
        // finishes it.
        dialog.findViewById<View>(R.id.find_pwd_cancel_btn).performClick()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.find_pwd_confirm_btn).performClick()
        assertTrue(activity.isFinishing)

        var status: Int? = null
        // The manager records the exit status and throws, so exitProgram cannot end the test JVM;
        // runCatching then swallows that exception.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(code: Int) {
                status = code
                throw SecurityException("exit")
            }
        })
        runCatching { JSBridge.exitProgram() }
        assertEquals(0, status)
    }

    @Test
    fun unzipClearLogsAndErrorsReachTheGame() {
        JSBridge.unZipAssets("game_cache")
        // Unzipping runs off the calling thread and ends in a reply to JS, so the file is read
        // only after that reply arrives.
        pumpUntil { sent("unZipAssets").isNotEmpty() }
        assertEquals("""{"lang":"vi"}""", File(app.filesDir, "game_cache/res/config.json").readText().trim())

        val logs = Logger.getLogDirectory(app).apply { mkdirs() }
        File(logs, "old.log").writeText("x")
        JSBridge.clearLogFiles()
        // Any file in the log directory counts, so the directory must be empty afterwards.
        assertEquals(0, logs.listFiles()!!.size)

        JSBridge.sendError("boom")
        assertEquals(listOf("boom"), sent("sendErrorRegister"))
    }
}
