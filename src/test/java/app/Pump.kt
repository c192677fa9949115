package app

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Runs the main looper (and its clock) until [done] holds, while background threads work; fails after 10 s. */
fun pumpUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** [pumpUntil] on the device: the activities the app asks for start and finish, and frames are drawn. */
fun runUntil(done: () -> Boolean) = pumpUntil { Device.step(); Device.frame(); done() }

/** What went back to JS as the answer to [method], oldest first (the text after the method's name). */
fun sent(method: String) =
    layaair.game.browser.ExportJavaFunction.SENT.filter { it.startsWith("CallBackToJS JSBridge.JSBridge.$method ") }.map { it.substringAfter("$method ") }

/** The game's initSDK, once the SDK has answered it. */
fun initSdk() {
    JSBridge.JSBridge.initSDK()
    runUntil { sent("initSDK").isNotEmpty() }
}

/** The text of the latest toast. */
fun toast() = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.toString()

/** The SDK refuses a login, logout or charge within 1.5 s (of the clock) of the last login: the player takes a moment. */
fun aMomentLater() {
    Thread.sleep(1600)
    ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS)
}

/** The game logs out, a moment after the login, and the SDK forgets the user. */
fun logout() {
    aMomentLater()
    JSBridge.JSBridge.logout()
    runUntil { cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo.instance.userId.isEmpty() }
}

/** Android binds the app's services; Robolectric only records bindService, so each one is built and its binder handed out. */
fun bindAppServices() {
    val app = RuntimeEnvironment.getApplication()
    for (service in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services!!) {
        val cls = Class.forName(service.name).asSubclass(Service::class.java)
        val intent = Intent(app, cls)
        val binder = Robolectric.buildService(cls, intent).create().get().also { Device.services[cls] = it }.onBind(intent) ?: continue
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, cls), binder)
    }
}

/** The launcher starts the game (its services bound, nothing sent to JS yet) on a device whose user agreed to the privacy terms before. */
fun launchGame(): Activity.FumoMainActivity {
    bindAppServices()
    layaair.game.browser.ExportJavaFunction.SENT.clear()
    val app = RuntimeEnvironment.getApplication()
    val activity = Device.launch(Activity.FumoMainActivity::class.java, Intent(app, Activity.FumoMainActivity::class.java))
    cn.evmevex.eyuancomm.comm.utils.MMKVManager.getInstance().deviceKV.encode("has_agreed_native_privacy", true)
    return activity as Activity.FumoMainActivity
}

/** Android starts the activity the app asked for last; Robolectric only records it. */
fun startNextActivity(): android.app.Activity {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    val cls = Class.forName(intent.component!!.className).asSubclass(android.app.Activity::class.java)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Robolectric keeps static state from test to test; these are the SDK's, as a new app process has them. */
fun newProcess() {
    JSBridge.JSBridge.sdkInit = false
    cn.evmevex.eyuancomm.core.EYuanGameSdk.getInstance().initFailed()
    cn.evmevex.eyuancomm.comm.entity.SdkLoginInfo.instance.reset()
    cn.evmevex.eyuancomm.core.impl.BillingManager.instance.release()
    fresh(cn.evmevex.eyuancomm.core.impl.GooglePlayBilling.instance, "callback" to null, "preRegisterCallback" to null)
    fresh(cn.evmevex.eyuancomm.core.EYuanGameSdk.getInstance(), "roleLoggedIn" to false)
    fresh(cn.evmevex.eyuancomm.comm.EYuanCommSdk.getInstance(), "lastLoginMillis" to 0L, "lastLogoutMillis" to 0L, "lastChargeMillis" to 0L)
    fresh(cn.evmevex.eyuancomm.core.impl.floatball.FloatBallManager.instance, "service" to null, "activity" to null)
}

/** Gives private fields of a singleton the values a new process starts with. */
private fun fresh(singleton: Any, vararg fields: Pair<String, Any?>) {
    for ((name, value) in fields) singleton.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(singleton, value)
}
