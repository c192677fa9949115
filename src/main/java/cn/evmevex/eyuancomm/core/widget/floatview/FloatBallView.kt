/*
 * Shows a draggable floating view over an activity as an application panel window, attached
 * through the activity's decor view window token. attach inflates the layout, records the screen
 * size, adds the window at x 0 and y 300, and then installs the touch handler. That handler moves
 * the window while a drag is in progress and keeps it on screen. A touch that never moves past the
 * touch slop counts as a tap and toggles the menu container. Drags set atRightEdge, and showMenu
 * reads it to shift the window left; detach removes the view so attach can run again.
 */
package cn.evmevex.eyuancomm.core.widget.floatview

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager

import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.support.ResUtils

import kotlin.math.abs

class FloatBallView {
    private var windowManager: WindowManager? = null
    private var rootView: View? = null
    private var layoutParams: WindowManager.LayoutParams? = null

    private var leftIcon: View? = null
    private var menuContainer: View? = null

    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * True only when the most recent drag left the window's right edge exactly at screenWidth;
     * taps and detach leave it unchanged.
     */
    private var atRightEdge = false
    private var dragging = false

    fun attach(activity: Activity) {
        // A second attach before detach does nothing, so the view is never added to the window
        // twice.
        if (rootView != null) return

        windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        rootView = LayoutInflater.from(activity)
            .inflate(ResUtils.getResId(activity, "yyxx_vn_18_float_view_0", "layout"), null, false)

        leftIcon = rootView?.findViewById(ResUtils.getResId(activity, "yyxx_iv_left", "id"))
        menuContainer = rootView?.findViewById(ResUtils.getResId(activity, "yyxx_menuContainer", "id"))

        // The screen size is read only here and then serves as the drag bounds for every later
        // gesture.
        screenWidth = activity.resources.displayMetrics.widthPixels
        screenHeight = activity.resources.displayMetrics.heightPixels

        val type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
        val flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

        layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            type,
            flags,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            x = 0
            y = 300
            token = activity.window.decorView.windowToken
        }

        // The touch listener is set up after the fields are filled, because setupTouchListener
        // returns early if rootView, layoutParams or windowManager is null.
        windowManager?.addView(rootView, layoutParams)
        setupTouchListener()
    }

    fun detach() {
        if (rootView != null && windowManager != null) {
            windowManager?.removeView(rootView)
        }
        // Clearing rootView is what lets a later attach pass the guard at its top.
        rootView = null
        windowManager = null
        layoutParams = null
    }

    private fun setupTouchListener() {
        val root = rootView ?: return
        val params = layoutParams ?: return
        val wm = windowManager ?: return

        // These locals are captured by the listener and hold the finger and window position from
        // the last ACTION_DOWN.
        var lastX = 0f
        var lastY = 0f
        var startParamX = 0
        var startParamY = 0
        val touchSlop = ViewConfiguration.get(root.context).scaledTouchSlop

        root.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Raw coordinates are screen-based, so the offset stays correct while the
                    // window moves under the finger.
                    lastX = event.rawX
                    lastY = event.rawY
                    startParamX = params.x
                    startParamY = params.y
                    dragging = false
                }

                MotionEvent.ACTION_MOVE -> {
                    val dx = (event.rawX - lastX).toInt()
                    val dy = (event.rawY - lastY).toInt()

                    // For example, with a slop of 24 px a 10 px move is still a tap, while a 30 px
                    // move starts a drag.
                    if (!dragging && (abs(dx) > touchSlop || abs(dy) > touchSlop)) {
                        dragging = true
                    }

                    if (dragging) {
                        // The offset is taken from the position at touch-down rather than added
                        // per event, so truncation to Int does not build up.
                        var newX = startParamX + dx
                        var newY = startParamY + dy

                        // For example, with a screen width of 1080 and a view width of 120, x is
                        // clamped to 0..960.
                        val maxX = screenWidth - root.width
                        val maxY = screenHeight - root.height

                        newX = newX.coerceIn(0, maxX)
                        newY = newY.coerceIn(0, maxY)

                        params.x = newX
                        params.y = newY

                        // At x 960 in the example above, 960 + 120 == 1080, so this is true; any
                        // smaller x gives false.
                        atRightEdge = newX + root.width == screenWidth

                        wm.updateViewLayout(root, params)
                    }
                }

                MotionEvent.ACTION_UP -> {
                    if (!dragging) {
                        Logger.e("setOnTouchListener click")
                        v.performClick() // 交还给系统处理点击事件
                        if (menuContainer?.visibility == View.VISIBLE) {
                            hideMenu()
                        } else {
                            showMenu()
                        }
                    } else {
                        // Because dragging is cleared here, the value returned below is false in
                        // both branches.
                        dragging = false
                    }
                    return@setOnTouchListener dragging
                }
            }
            // ACTION_DOWN and ACTION_MOVE fall through to false, so the view's own onTouchEvent
            // still receives them.
            false
        }
    }

    private fun showMenu() {
        menuContainer?.visibility = View.VISIBLE

        // When docked right, the window moves left so the icon and the opened menu both fit. For
        // example, 1080 − 400 − 120 = 560. The menu is measured here: it has no width before its
        // first layout.
        if (atRightEdge) {
            layoutParams?.let {
                menuContainer!!.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                it.x = screenWidth - menuContainer!!.measuredWidth - leftIcon!!.width
            }
            // Changing x on the params has no effect until the window layout is updated.
            windowManager?.updateViewLayout(rootView, layoutParams)
        }
    }

    private fun hideMenu() {
        // The window x is not restored here, so after a right-edge opening the window stays where
        // showMenu moved it.
        menuContainer?.visibility = View.GONE
    }
}
