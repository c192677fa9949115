/*
 * The ball is added straight to the activity's WindowManager, and its position lives only in
 * params: dragging rewrites params.x and params.y and pushes them with updateViewLayout. The menu
 * is a PopupWindow around FloatingBallMenu's content view. Closing it, by a tap, a drag or an item
 * click, reports onMenuToggled(false) and restarts the collapse timer. The collapse Runnable is
 * posted on the ball view itself: show schedules it, each touch-down cancels it, and remove clears
 * it. The added flag keeps addView and removeView paired, so show and remove can be called more
 * than once.
 */
package cn.evmevex.eyuancomm.core.widget.floatview

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import cn.evmevex.support.DensityUtils
import kotlin.math.abs

/**
 * 悬浮球: a 48dp ball in the activity's window that can be dragged and snaps to the nearer side; a tap opens its
 * menu beside it. Ten seconds after it was last used it collapses (the listener draws each state).
 */
@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
class FloatingBall(
    private val activity: Activity,
    isLandscape: Boolean,
    suffix: String,
    private val listener: Listener
) : FrameLayout(activity) {

    interface Listener {
        fun onBallStyleChanged(ballView: ImageView, isLeft: Boolean, collapsed: Boolean)
        fun buildMenuItems(): List<FloatingBallMenu.MenuItem>
        fun onMenuItemClick(item: FloatingBallMenu.MenuItem, index: Int)
        fun onMenuToggled(isOpen: Boolean)
    }

    /**
     * Pixel size of the ball; it is also the popup's height and the inset used when snapping to
     * the right edge.
     */
    private val size = DensityUtils.dip2px(activity, 48f)
    private val ballView = ImageView(activity)
    private val params = WindowManager.LayoutParams().apply {
        type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW
        format = PixelFormat.RGBA_8888
        // Not focusable, so key input keeps going to the activity window underneath.
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        gravity = Gravity.TOP or Gravity.LEFT
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // x stays 0, which matches the initial isLeft = true.
        y = DensityUtils.getHeightAndWidth(activity)[1] / 2
    }
    private val menu: FloatingBallMenu = FloatingBallMenu(activity, object : FloatingBallMenu.MenuCallback {
        override fun getMenuItems() = listener.buildMenuItems()

        override fun onItemClick(item: FloatingBallMenu.MenuItem, position: Int) {
            // The popup is closed before the listener runs, so its dismiss listener has already
            // reported the menu closed and restarted the collapse timer.
            menuWindow.dismiss()
            listener.onMenuItemClick(item, position)
        }
    }, suffix)
    private val menuWindow: PopupWindow = PopupWindow(menu.contentView, ViewGroup.LayoutParams.WRAP_CONTENT, size).apply {
        isOutsideTouchable = true
        // A background drawable is set so that the outside-touchable setting can close the popup
        // on outside taps.
        setBackgroundDrawable(ColorDrawable())
        setOnDismissListener {
            listener.onMenuToggled(false)
            scheduleCollapse()
        }
    }
    /**
     * Reads isLeft when it runs, so the ball collapses on whichever side it last snapped to.
     */
    private val collapse = Runnable { listener.onBallStyleChanged(ballView, isLeft, true) }
    private var isLeft = true
    private var added = false
    private var downX = 0f
    private var downY = 0f
    private var dragged = false

    init {
        ballView.scaleType = ImageView.ScaleType.FIT_XY
        addView(ballView, LayoutParams(size, size))
        listener.onBallStyleChanged(ballView, isLeft, false)
        setOnTouchListener { _, event -> onTouch(event) }
    }

    fun show() {
        if (!added) {
            activity.windowManager.addView(this, params)
            added = true
        }
        scheduleCollapse()
    }

    fun remove() {
        menuWindow.dismiss()
        removeCallbacks(collapse)
        if (added) {
            activity.windowManager.removeView(this)
            added = false
        }
    }

    fun release() {
        remove()
    }

    private fun scheduleCollapse() {
        // Removing the pending collapse first keeps only one queued, so the ten seconds count from
        // the latest call.
        removeCallbacks(collapse)
        postDelayed(collapse, 10_000)
    }

    private fun onTouch(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                removeCallbacks(collapse)
                // Finger offset from the window origin, so the same point of the ball stays under
                // the finger while moving.
                downX = event.rawX - params.x
                downY = event.rawY - params.y
                dragged = false
                listener.onBallStyleChanged(ballView, isLeft, false)
            }
            MotionEvent.ACTION_MOVE -> {
                val x = (event.rawX - downX).toInt()
                val y = (event.rawY - downY).toInt()
                val slop = ViewConfiguration.get(activity).scaledTouchSlop
                // Once the slop is passed, dragged stays true for the rest of the gesture. For
                // example, with a slop of 8 px a 5 px wobble leaves the ball in place, and the
                // release still counts as a tap.
                if (dragged || abs(x - params.x) > slop || abs(y - params.y) > slop) {
                    dragged = true
                    menuWindow.dismiss()
                    params.x = x
                    params.y = y
                    activity.windowManager.updateViewLayout(this, params)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (dragged) {
                    val screenWidth = DensityUtils.getHeightAndWidth(activity)[0]
                    // Snaps by the ball's centre. With a screen width of 1080 and a size of 144,
                    // x=400 gives a centre of 472 ≤ 540, so the ball goes left to 0; x=500 gives
                    // 572, so it goes right to 936.
                    isLeft = params.x + size / 2 <= screenWidth / 2
                    params.x = if (isLeft) 0 else screenWidth - size
                    activity.windowManager.updateViewLayout(this, params)
                    listener.onBallStyleChanged(ballView, isLeft, false)
                    scheduleCollapse()
                } else {
                    // No collapse is scheduled here, so the ball stays expanded while the menu is
                    // open; the popup's dismiss listener schedules it later.
                    toggleMenu()
                }
            }
        }
        // Every event is consumed, so the ball receives the whole gesture through ACTION_UP.
        return true
    }

    private fun toggleMenu() {
        if (menuWindow.isShowing) {
            menuWindow.dismiss()
            return
        }
        menu.setAlignRight(!isLeft)
        // The content has not been laid out yet, so it is measured unbounded to get the width
        // needed to place it.
        menu.contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        // On the left, the menu starts at the ball's right edge. On the right, it ends at the
        // ball's left edge: for example, x=936 with a menu 400 wide gives 536.
        val x = if (isLeft) params.x + size else params.x - menu.contentView.measuredWidth
        menuWindow.showAtLocation(this, Gravity.NO_GRAVITY, x, params.y)
        listener.onMenuToggled(true)
    }
}
