package app

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.util.WeakHashMap

/**
 * What Android and the person holding the device do, as far as the app needs it (Robolectric only records
 * startActivity): the activity stack, taps, typing, the back key, and the web pages a WebView loads. Used by the
 * start command and by the tests.
 */
object Device {
    private class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val caller: Activity?)

    private val stack = ArrayList<Entry>()
    /** Other apps' screens the app opened for a result (permission requests aside), the front one last. */
    private val away = ArrayList<Pair<Intent, Activity>>()
    private val pages = WeakHashMap<WebView, String>()
    private val loaded = WeakHashMap<WebView, String>()

    /** The app's running services by class: the bound ones (bindAppServices) and those the app started. */
    val services = HashMap<Class<out Service>, Service>()
    private var startId = 0

    /** Where the starts and ends of activities are told (the start command prints them). */
    var log: java.util.function.Consumer<String>? = null

    val top: Activity? get() = stack.lastOrNull()?.controller?.get()

    /** Starts the activity as the launcher does, on a new stack. */
    fun launch(cls: Class<out Activity>, intent: Intent): Activity {
        // an earlier run's activities go with its process: work they left pending (a countdown) finds them finishing
        for (entry in stack) entry.controller.get().finish()
        stack.clear()
        away.clear()
        pages.clear()
        stack.add(Entry(Robolectric.buildActivity(cls, intent).setup(), intent, null))
        return top!!
    }

    /**
     * Starts the activities the app asked for (its own and the stand-ins'), pausing the one below; destroys the
     * finished ones, hands their result to the caller's onActivityResult and resumes the one below. Returns what was
     * opened outside this process (a browser, another app, a settings page).
     */
    fun step(): List<Intent> {
        val app = RuntimeEnvironment.getApplication()
        val outside = ArrayList<Intent>()
        var changed = true
        while (changed) {
            changed = false
            val started = generateSequence { shadowOf(app).nextStartedActivityForResult }.toList().asReversed()
            while (shadowOf(app).nextStartedActivity != null) continue
            for (request in started) {
                val cls = activityClass(request.intent)
                if (request.intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS && request.requestCode >= 0 && top != null) {
                    allow(request.intent, top!!)
                    continue
                }
                if (cls == null) {
                    outside.add(request.intent)
                    if (request.requestCode >= 0 && request.intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS) {
                        top?.let { away.add(request.intent to it) }
                    }
                    continue
                }
                val caller = top
                log?.accept("starts " + cls.name)
                stack.lastOrNull()?.controller?.pause()
                stack.add(Entry(Robolectric.buildActivity(cls, request.intent).setup(), request.intent, caller.takeIf { request.requestCode >= 0 }))
                changed = true
            }
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                val cls = Class.forName(intent.component?.className ?: continue).asSubclass(Service::class.java)
                val service = services[cls]?.takeIf { it.application === app } ?: Robolectric.buildService(cls, intent).create().get().also { services[cls] = it }
                service.onStartCommand(intent, 0, ++startId)
            }
            for (entry in stack.toList()) {
                val finished = entry.controller.get()
                if (!finished.isFinishing) continue
                val wasTop = entry === stack.last()
                log?.accept("finishes " + finished.javaClass.name)
                stack.remove(entry)
                entry.controller.pause().stop().destroy()
                // as Android does, the windows it left open (a dialog still showing) go with it
                WindowManagerGlobal.getInstance().closeAll(finished.activityToken, finished.javaClass.name, "Activity")
                val caller = entry.caller
                if (caller != null && !caller.isFinishing) {
                    shadowOf(caller).receiveResult(entry.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
                }
                if (wasTop) stack.lastOrNull()?.controller?.resume()
                changed = true
            }
        }
        return outside
    }

    /** The user allows what the app asked for in Android's permission dialog. */
    private fun allow(request: Intent, caller: Activity) {
        val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES) ?: arrayOf()
        log?.accept("the user allows " + names.joinToString())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
        val answer = Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, answer)
    }

    /** Draws a frame: the views' scrolls and flings move on, as when Android draws them (Robolectric doesn't). */
    fun frame() {
        for (root in windows()) find(root) {
            it.computeScroll()
            // a page that loaded reports its progress at 100, as a device's WebView does
            if (it is WebView) {
                val url = shadowOf(it).lastLoadedUrl ?: shadowOf(it).lastLoadData?.data
                if (url != null && loaded.put(it, url) != url) shadowOf(it).webChromeClient?.onProgressChanged(it, 100)
            }
            false
        }
    }

    private fun activityClass(intent: Intent): Class<out Activity>? {
        val app = RuntimeEnvironment.getApplication()
        val name = intent.component?.className
            ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.takeIf { it.packageName == app.packageName }?.name
            ?: return null
        return runCatching { Class.forName(name).asSubclass(Activity::class.java) }.getOrNull()
    }

    /** The visible windows' root views, the top one last. */
    fun windows(): List<View> = WindowManagerGlobal.getInstance().viewRootNames.map { WindowManagerGlobal.getInstance().getRootView(it) }

    /** The attributes of the window whose root view is [root], as Android keeps them for the window (not the view's layout params). */
    fun attributes(root: View): WindowManager.LayoutParams {
        val views = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews")
        return ReflectionHelpers.getField<List<WindowManager.LayoutParams>>(WindowManagerGlobal.getInstance(), "mParams")[views.indexOf(root)]
    }

    /** The visible view, in the top-most window that has one, that [matches]. */
    fun find(matches: (View) -> Boolean): View? {
        for (root in windows().asReversed()) return find(root, matches) ?: continue
        return null
    }

    private fun find(view: View, matches: (View) -> Boolean): View? {
        if (!onScreen(view)) return null
        if (matches(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) return find(view.getChildAt(i), matches) ?: continue
        return null
    }

    /** Visible, and not laid out (mostly) off the screen, as a pager's other pages are (a scroll view's content is scrolled, not paged). */
    fun onScreen(view: View): Boolean {
        if (view.visibility != View.VISIBLE) return false
        if (view.width == 0 || view.height == 0 || view.parent is android.widget.ScrollView) return true
        val shown = android.graphics.Rect()
        // a scrolled view's content is larger than its parent: it counts by the part its parent can show
        val parent = view.parent as? View ?: view
        return view.getGlobalVisibleRect(shown) && shown.width() * 2 >= minOf(view.width, parent.width) && shown.height() * 2 >= minOf(view.height, parent.height)
    }

    /**
     * Taps the visible view that shows [text] (or is described by it, as an icon is; or, for `#name`, has that resource
     * id; or is a link so worded inside a text): what the click of that view, or of the nearest view around it that
     * takes clicks, answered (false when it takes none for now); null when no view matches.
     */
    fun tap(text: String): Boolean? {
        val app = RuntimeEnvironment.getApplication()
        val id = if (text.startsWith("#")) app.resources.getIdentifier(text.substring(1), "id", app.packageName) else View.NO_ID
        var link: ClickableSpan? = null
        var view = find {
            if (id != View.NO_ID) return@find it.id == id
            link = linkIn(it, text)
            (it is TextView && text.contentEquals(it.text)) || text == it.contentDescription?.toString() || link != null
        } ?: return null
        link?.let { it.onClick(view); return true }
        while (!view.isClickable && !view.hasOnClickListeners()) view = view.parent as? View ?: break
        // a view that takes no clicks for now (a button just tapped) lets the tap pass
        if (!view.isClickable) return false
        view.performClick()
        return true
    }

    private fun linkIn(view: View, text: String): ClickableSpan? {
        val t = (view as? TextView)?.text as? Spanned ?: return null
        return t.getSpans(0, t.length, ClickableSpan::class.java).firstOrNull { text == t.substring(t.getSpanStart(it), t.getSpanEnd(it)) }
    }

    /** Enters [value] into the visible editable field whose hint or current text is [field]. */
    fun type(field: String, value: String): Boolean {
        val edit = find { it is EditText && (field.contentEquals(it.hint) || field.contentEquals(it.text)) } as EditText? ?: return false
        edit.requestFocus()
        edit.setText(value)
        return true
    }

    /** Presses and releases the back key on the top-most window that takes focus; in another app's screen, it leaves that app (cancelled). */
    fun back() {
        val left = away.removeLastOrNull()
        if (left != null) {
            log?.accept("back from " + left.first.action)
            shadowOf(left.second).receiveResult(left.first, Activity.RESULT_CANCELED, null)
            return
        }
        // keys go to the top-most window that takes focus (not a float ball or badge over the game)
        val root = windows().last { (attributes(it).flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 }
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /** The game goes to the background (the home key): the top activity pauses and stops. */
    fun pause() {
        stack.lastOrNull()?.controller?.pause()?.stop()
    }

    /** The game comes back to the foreground: the top activity restarts and resumes. */
    fun resume() {
        stack.lastOrNull()?.controller?.restart()?.resume()
    }

    /**
     * Puts a finger down and lifts it at the centre of the visible view that shows [name], is described by it or is of
     * the class so named (a view that reads touches, not clicks, as a float ball does), having dragged it by [dx], [dy]
     * in between; false when there is none.
     */
    @JvmOverloads
    fun touch(name: String, dx: Float = 0f, dy: Float = 0f): Boolean {
        val view = find { (it is TextView && name.contentEquals(it.text)) || name == it.contentDescription?.toString() || it.javaClass.simpleName == name } ?: return false
        // the window's root view gets the touch at the view's centre, as Android delivers it
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val drag = MotionEvent.ACTION_MOVE.takeIf { dx != 0f || dy != 0f }
        for ((action, moved) in listOfNotNull(MotionEvent.ACTION_DOWN to 0f, drag?.to(1f), MotionEvent.ACTION_UP to 1f)) {
            val event = MotionEvent.obtain(0, 0, action, x + moved * dx, y + moved * dy, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        return true
    }

    /** A push message for this install arrives (its fields as FCM sends them, e.g. `{"from":"sender","gcm.n.body":"Hi"}`). */
    fun push(message: String) {
        val json = org.json.JSONObject(message)
        val fields = android.os.Bundle()
        for (key in json.keys()) fields.putString(key, json.getString(key))
        com.google.firebase.messaging.FirebaseMessaging.sendMessage(RuntimeEnvironment.getApplication(), fields)
    }

    /** The web pages the visible WebViews loaded since the last call (`data:TEXT` for a page given as its text). */
    fun newPages(): List<String> {
        val loaded = ArrayList<String>()
        for (root in windows()) {
            find(root) { view ->
                if (view is WebView) {
                    val url = shadowOf(view).lastLoadedUrl ?: shadowOf(view).lastLoadData?.let { "data:" + it.data }
                    if (url != null && pages.put(view, url) != url) loaded.add(url)
                }
                false
            }
        }
        return loaded
    }

    /** The device's network goes off or comes back, as ConnectivityManager tells the app. */
    fun network(on: Boolean) = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(on)

    /** The page's file input is tapped: the top-most WebView asks its WebChromeClient for a chooser; the page gets what [chosen] gets. */
    fun chooseFile(chosen: ValueCallback<Array<Uri>>): Boolean {
        val web = windows().asReversed().firstNotNullOfOrNull { root -> find(root) { it is WebView } } as WebView? ?: return false
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        return shadowOf(web).webChromeClient?.onShowFileChooser(web, chosen, params) == true
    }

    /** The user taps a link to [url] on the top-most web page: the page loads (by its WebViewClient when it takes the link), its start and end told to the client as a device does. */
    fun follow(url: String) {
        val web = windows().asReversed().firstNotNullOfOrNull { root -> find(root) { it is WebView } } as WebView
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        if (shadowOf(web).webViewClient?.shouldOverrideUrlLoading(web, url) != true) web.loadUrl(url)
        shadowOf(web).performNoPageLoadClientCallbacks()
    }

    /** In another app's screen opened for a result (a file chooser), the user picks [uri]: that app answers with it. */
    fun pick(uri: String) {
        val (request, caller) = away.removeLast()
        log?.accept("picked $uri in " + request.action)
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.parse(uri)))
    }

    /** Calls [method] of the JavaScript interface [name] of the top-most WebView that has one, as the page's script does. */
    fun js(name: String, method: String, args: String): Any? {
        var target: Any? = null
        for (root in windows().asReversed()) {
            find(root) { target = (it as? WebView)?.let { web -> shadowOf(web).getJavascriptInterface(name) }; target != null }
            if (target != null) break
        }
        val bridge = target ?: throw IllegalStateException("no web page has the interface $name")
        val candidates = bridge.javaClass.methods.filter { it.name == method }
        val m = candidates.firstOrNull { it.parameterCount == 0 && args.isBlank() }
            ?: candidates.firstOrNull { it.parameterCount > 0 } ?: throw NoSuchMethodException("$name.$method")
        val values = if (m.parameterCount == 0) emptyList() else args.trim().split(Regex("\\s+"), m.parameterCount)
        return m.invoke(bridge, *values.toTypedArray())
    }
}
