/*
 * Shows a draggable ball in the activity's own window layer. On release it snaps to the left or
 * right edge, a tap opens a popup menu beside it, and it shrinks to half width after a quiet
 * period. The constructor adds the view to the WindowManager and starts a ScheduledWorker that
 * posts a message every ten seconds; the main-thread handler then switches to half mode and
 * cancels the worker. Touches cancel the worker, drags rewrite the shared windowParams, and a tap
 * runs toggleMenu, which places the PopupWindow next to the ball and clamps it to the real screen
 * size. The callback supplies menu items and ball images and hears clicks and dismissals; release
 * removes the view from the window manager.
 */
package cn.evmevex.eyuancomm.impl.channel.huawei.floatview

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.scheduler.ScheduledWorker
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * isLandscape only decides whether setLayoutInScreen is applied to the popup.
 */
class FloatBall(val activity: Activity, private val isLandscape: Boolean, private val callback: FloatBallCallback) : FrameLayout(activity), View.OnTouchListener {

    /**
     * onUpdateBallView is called after each side or hide change, so the host can swap the image
     * for left/right and hidden states.
     */
    interface FloatBallCallback {

        fun onInitMenuData(): MutableList<FloatBallMenu.FloatBallMenuItem>
        fun onUpdateBallView(ballView: ImageView, isLeftLocation: Boolean, isHide: Boolean)
        fun onDismissMenu(ball: FloatBall)
        fun onMenuItemClick(ball: FloatBall, item: FloatBallMenu.FloatBallMenuItem, pos: Int)
    }

    private lateinit var windowManager: WindowManager
    /**
     * Live position of the ball window: x and y are rewritten on drag and snap, and toggleMenu
     * reads them to place the menu.
     */
    private lateinit var windowParams: WindowManager.LayoutParams

    private lateinit var rootLayout: LinearLayout
    private lateinit var frameLayout: FrameLayout
    private lateinit var ballView: ImageView

    private lateinit var ballMenu: FloatBallMenu
    private lateinit var menuWindow: PopupWindow

    /**
     * Set once a move passes the 3 px threshold; on UP it chooses between restarting the timer and
     * toggling the menu.
     */
    private var dragged = false
    /**
     * Down position inside the ball, subtracted from raw coordinates so the ball keeps the same
     * offset under the finger.
     */
    private var touchStartX = 0f
    private var touchStartY = 0f

    /**
     * Tracked apart from PopupWindow.isShowing; onMenuDismissed clears it on every dismissal.
     */
    private var menuShowing = false

    private var isHalf = false

    /**
     * Edge the ball is snapped to; starts true to match the initial x of 0.
     */
    private var leftLocation = true

    /**
     * Set when FloatBallMenu asks for its data and read when the popup width is computed in
     * setupViews.
     */
    private var menuItemCount = 0
    private var statusBarVisible = false

    /**
     * Null after release, so every later ?. call on it does nothing.
     */
    private var scheduledWorker: ScheduledWorker? = null

    /**
     * Bound to the main looper, so the hide step changes views on the UI thread whatever thread
     * the worker runs on.
     */
    private val timerHandler: Handler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            // The worker is cancelled after the first hide, so each start of the timer hides the
            // ball at most once.
            if (msg.what == MSG_TIMER_EVENT) {
                setHalfMode(true)
                callback.onUpdateBallView(ballView, leftLocation, true)
                scheduledWorker?.cancel()
            }
        }
    }

    /**
     * Builds rootLayout > frameLayout > ballView, then the menu, then the popup; the menu must
     * exist first because the popup takes its contentView and item count.
     */
    private fun setupViews() {
        rootLayout = LinearLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(DensityUtils.dip2px(activity, 48F), DensityUtils.dip2px(activity, 48F))
        }
        frameLayout = FrameLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        ballView = ImageView(activity).apply {
            layoutParams = ViewGroup.LayoutParams(DensityUtils.dip2px(activity, 48F), DensityUtils.dip2px(activity, 48F))
            // The first image is the full, left-side state.
            callback.onUpdateBallView(this, leftLocation, false)
            scaleType = ImageView.ScaleType.FIT_XY
            setOnTouchListener(this@FloatBall)
        }
        frameLayout.addView(ballView)
        ballMenu = FloatBallMenu(activity, object : FloatBallMenu.FloatingBallMenuCallback {

            override fun onInitMenuData(): MutableList<FloatBallMenu.FloatBallMenuItem> {
                menuItemCount = callback.onInitMenuData().size
                return callback.onInitMenuData()
            }

            override fun onMenuItemClick(item: FloatBallMenu.FloatBallMenuItem, pos: Int) {
                callback.onMenuItemClick(this@FloatBall, item, pos)
                // Dismissing here fires the popup's dismiss listener, which resets menuShowing and
                // restarts the timer.
                menuWindow.dismiss()
            }

            override fun onDismissMenu() {
                callback.onDismissMenu(this@FloatBall)
            }
        })
        menuWindow = PopupWindow(activity).apply {
            setContentView(ballMenu.contentView)
            // One 48 dp slot per item plus 48 dp; for example, 3 items give 192 dp.
            width = DensityUtils.dip2px(activity, (48 + 48 * menuItemCount).toFloat())
            height = DensityUtils.dip2px(activity, 48F)
            // Focusable plus outside-touchable with a background drawable lets a touch outside the
            // popup close it.
            isFocusable = true
            setBackgroundDrawable(ColorDrawable())
            isOutsideTouchable = true
            // Every dismissal path, including outside touches, ends in onMenuDismissed.
            setOnDismissListener { onMenuDismissed(this@FloatBall) }
        }
        if (isLandscape) {
            setLayoutInScreen()
        }
        rootLayout.addView(frameLayout)
    }

    /**
     * FLAG_NOT_FOCUSABLE keeps key input with the activity. The ball starts at the left edge, with
     * y at half of element 1 of DensityUtils.getHeightAndWidth.
     */
    private fun initLayoutParams() {
        windowManager = activity.windowManager
        windowParams = WindowManager.LayoutParams().apply {
            type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW
            format = PixelFormat.RGBA_8888
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            gravity = Gravity.TOP or Gravity.LEFT
            x = 0
            y = DensityUtils.getHeightAndWidth(activity)[1] / 2
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * The first run comes 10 s after the call and then repeats every 10 s until cancelled; after
     * release there is no worker and nothing happens.
     */
    private fun startAutoHideTimer() {
        scheduledWorker?.let {
            it.invokeAtFixedRate({ postHideMessage(this) }, 10, 10, TimeUnit.SECONDS)
        }
    }

    /**
     * Moves the hide request from the worker onto timerHandler.
     */
    private fun postHideMessage(ball: FloatBall) {
        ball.timerHandler.sendEmptyMessage(MSG_TIMER_EVENT)
    }

    private fun onMenuDismissed(ball: FloatBall) {
        ball.menuShowing = false
        ball.startAutoHideTimer()
    }

    /**
     * A second tap closes the open menu. Otherwise the menu is measured unconstrained to get its
     * natural size and placed beside the ball.
     */
    private fun toggleMenu() {
        if (menuShowing) {
            menuShowing = false
            menuWindow.dismiss()
            return
        }

        menuShowing = true
        // Called before measuring, so the measured size reflects the layout for the current side.
        ballMenu.updateLayout(leftLocation)
        val menuView = ballMenu.contentView
        menuView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val menuWidth = menuView.measuredWidth
        val menuHeight = menuView.measuredHeight
        var left = windowParams.x
        var top = windowParams.y
        // Results are not used
        if (ballMenu.width > 0) ballMenu.width else menuView.measuredHeight
        if (ballMenu.height > 0) ballMenu.height else menuView.measuredHeight
        // From the left edge the menu starts 10 px right of x; from the right edge it ends 10 px
        // left of it, e.g. x = 1080 and menuWidth = 400 give left = 670.
        left += if (leftLocation) {
            10
        } else {
            -menuWidth - 10
        }
        if (left < 0) {
            left = 0
        }
        if (top < 0) {
            top = 0
        }

        if (statusBarVisible) {
            getStatusBarHeight(activity)
        }

        // Real metrics cover the full physical display, so the clamps below keep the whole menu on
        // screen.
        val displayMetrics = DisplayMetrics()
        (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(displayMetrics)
        val realWidth = displayMetrics.widthPixels
        val realHeight = displayMetrics.heightPixels

        if (left + menuWidth > realWidth) {
            left = realWidth - menuWidth
        }
        if (top + menuHeight > realHeight) {
            top = realHeight - menuHeight
        }
        // NO_GRAVITY makes left and top absolute screen coordinates.
        menuWindow.showAtLocation(ballMenu.contentView, Gravity.NO_GRAVITY, left, top)
    }


    /**
     * Only acts when hidden: it restarts the timer and shows every layer.
     */
    fun attach() {
        if (visibility == GONE) {
            startAutoHideTimer()
            ballView.visibility = VISIBLE
            frameLayout.visibility = VISIBLE
            rootLayout.visibility = VISIBLE
            visibility = VISIBLE
        }
    }

    /**
     * Only acts when visible: it closes the menu, stops the timer and hides every layer.
     */
    fun detach() {
        if (visibility == VISIBLE) {
            if (menuShowing) {
                menuShowing = false
                menuWindow.dismiss()
            }
            scheduledWorker?.let {
                it.cancel()
            }
            ballView.visibility = GONE
            frameLayout.visibility = GONE
            rootLayout.visibility = GONE
            visibility = GONE
        }
    }

    /**
     * The dismiss listener restarts the timer; the ball is redrawn in its full state.
     */
    fun dismissMenu() {
        menuShowing = false
        menuWindow.dismiss()
        callback.onUpdateBallView(ballView, leftLocation, false)
    }

    /**
     * Any touch cancels a pending hide. Down and small moves return true so the rest of the
     * gesture keeps coming here.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        scheduledWorker?.let {
            it.cancel()
        }
        val touchX = event.rawX
        val touchY = event.rawY
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dragged = false
                touchStartX = event.x
                touchStartY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = event.x
                val moveY = event.y
                // A move counts as a drag when either axis moves more than 3 px from the down
                // point. Smaller moves fall through to return true, so a shaky tap still opens the
                // menu on UP.
                if (abs(touchStartX - moveX) > 3 || abs(touchStartY - moveY) > 3) {
                    // Raw finger position minus the in-ball offset; for example, a raw x of 500
                    // with a down x of 20 puts the window at 480.
                    windowParams.x = (touchX - touchStartX).toInt()
                    windowParams.y = (touchY - touchStartY).toInt()
                    windowManager.updateViewLayout(this, windowParams)
                    dragged = true
                    if (menuWindow.isShowing) {
                        menuWindow.dismiss()
                        menuShowing = false
                    }
                    return false
                }
            }
            MotionEvent.ACTION_UP -> {
                // Reports the tap as a click for accessibility services.
                v.performClick()
                // Snaps to the nearer edge using half of element 0 of
                // DensityUtils.getHeightAndWidth. For example, with 1080 a release at x = 600 goes
                // right, with x set to 1080.
                if (windowParams.x <= DensityUtils.getHeightAndWidth(activity)[0] / 2) {
                    windowParams.x = 0
                    leftLocation = true
                } else {
                    windowParams.x = DensityUtils.getHeightAndWidth(activity)[0]
                    leftLocation = false
                }
                windowManager.updateViewLayout(this, windowParams)
                // A drag only restarts the hide timer; a tap opens or closes the menu.
                if (dragged) {
                    startAutoHideTimer()
                } else {
                    toggleMenu()
                }
                // Restores the full size after any release; see the guard in setHalfMode.
                setHalfMode(false)
                callback.onUpdateBallView(ballView, leftLocation, false)
            }
        }
        return true
    }

    /**
     * Tears everything down and removes this view from the window manager; call it once and last,
     * since removeView expects the view to still be attached.
     */
    fun release() {
        scheduledWorker?.let {
            it.cancel()
            scheduledWorker = null
        }
        menuWindow.dismiss()
        frameLayout.removeAllViews()
        rootLayout.removeAllViews()
        removeAllViews()
        windowManager.removeView(this)
    }

    // Lets the popup menu be laid out over the whole screen
    private fun setLayoutInScreen() {
        try {
            // Sets a private PopupWindow field by reflection; any failure is printed and the popup
            // keeps its default layout.
            val declaredField = PopupWindow::class.java.getDeclaredField("mLayoutInScreen")
            declaredField.isAccessible = true
            declaredField[menuWindow] = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setHalfMode(half: Boolean) {
        // While the menu is open on a full-size ball, size changes are ignored so the ball does
        // not shrink under its menu.
        if (menuShowing && !isHalf) return
        isHalf = half
        if (half) {
            // Half mode is 24 dp wide by 48 dp tall; the same size goes to rootLayout, this view
            // and the ball image.
            rootLayout.layoutParams = FrameLayout.LayoutParams(DensityUtils.dip2px(activity, 24F), DensityUtils.dip2px(activity, 48F))
            layoutParams = FrameLayout.LayoutParams(DensityUtils.dip2px(activity, 24F), DensityUtils.dip2px(activity, 48F))
            frameLayout.updateViewLayout(ballView, layoutParams)
        } else {
            rootLayout.layoutParams = FrameLayout.LayoutParams(DensityUtils.dip2px(activity, 48F), DensityUtils.dip2px(activity, 48F))
            layoutParams = FrameLayout.LayoutParams(DensityUtils.dip2px(activity, 48F), DensityUtils.dip2px(activity, 48F))
            frameLayout.updateViewLayout(ballView, layoutParams)
        }
    }

    private fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform's status bar dimension by name and returns it in pixels.
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resId)
    }

    companion object {
        private const val MSG_TIMER_EVENT = 1000
    }

    init {
        // True unless the activity window has FLAG_FULLSCREEN set.
        statusBarVisible = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != WindowManager.LayoutParams.FLAG_FULLSCREEN
        // Params and views must exist before the view is added to the window; the worker is
        // created last, just before the first timer start.
        initLayoutParams()
        setupViews()
        addView(rootLayout)
        windowManager.addView(this, windowParams)
        scheduledWorker = ScheduledWorker(1)
        startAutoHideTimer()
    }
}
