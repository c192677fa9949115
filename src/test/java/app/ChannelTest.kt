package app

import Activity.FumoMainActivity
import JSBridge.JSBridge
import android.app.Activity
import android.app.Application
import cn.evmevex.eyuancomm.comm.impl.ProxyInvoker
import cn.evmevex.eyuancomm.comm.internal.ICallback
import layaair.game.browser.ExportJavaFunction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChannelTest {
    private lateinit var activity: FumoMainActivity

    @Before
    fun start() {
        newProcess()
        bindAppServices()
        ExportJavaFunction.SENT.clear()
        activity = Robolectric.buildActivity(FumoMainActivity::class.java).setup().get()
    }

    @Test
    fun initSdkWithTheServerDownEndsInTheFailurePathAndCanRunAgain() {
        JSBridge.initSDK()
        pumpUntil { ShadowDialog.getShownDialogs().any { it !== JSBridge.dialog } }
        val loading = ShadowDialog.getShownDialogs().last()
        pumpUntil { !loading.isShowing }
        assertFalse(JSBridge.sdkInit)
        assertEquals(emptyList<String>(), ExportJavaFunction.SENT.filter { it.contains("initSDK") })

        JSBridge.initSDK()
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
            assertEquals(name, 0, result)
        }
    }
}
