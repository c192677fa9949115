/*
 * Base activity for login screens that hides the soft keyboard when a touch lands outside the
 * focused EditText, keeps the window in sticky immersive mode on every resume, and swaps fragments
 * inside the activity's content view. switchFragment keeps a stack of fragment tags alongside
 * currentTag. Each call adjusts the stack, hides the fragment under currentTag, shows or adds the
 * target under its tag, then makes the target current.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.LinkedList

open class BaseLoginActivity : FragmentActivity() {

    // 存放fragment--tag的栈
    private var fragmentTags: LinkedList<String>? = LinkedList()

    // 正在显示的fragment--tag
    private var currentTag: String = ""

    // Fragment的id
    private var containerId: Int = android.R.id.content

    /**
     * Tests the touch against the view's window-space bounds with strict inequalities, so a touch
     * on the edge counts as outside. A view at (100, 200) sized 300x80 contains only 100<x<400 and
     * 200<y<280. Anything that is not an EditText, including null, returns false.
     */
    protected fun isTouchOutside(v: View?, event: MotionEvent): Boolean {
        if (v is EditText) {
            val location = intArrayOf(0, 0)
            v.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        } else {
            return false
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isTouchOutside(v, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // v is non-null here because isTouchOutside returns false for anything that is not
                // an EditText.
                imm.hideSoftInputFromWindow(v!!.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        // Events other than a down skip the keyboard check, go straight to the window, and fall
        // back to onTouchEvent when nothing consumes them.
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }

    fun switchFragment(fragment: Fragment, tag: String, bundle: Bundle? = null) {
        if (fragmentTags == null) {
            return
        }
        // With stack [A, B], tag A gives [A] and tag B leaves it unchanged. From [A, B, C], tag A
        // gives [A, B], since at most one entry is removed per call.
        if (fragmentTags!!.contains(tag)) {
            // 栈内tag的数量大于1，且不是最后一个，回退至前一个页面
            if (fragmentTags!!.size > 1 && fragmentTags!!.last != tag) {
                fragmentTags!!.removeLast()
            }
        } else {
            // 入栈
            fragmentTags!!.add(tag)
        }
        if (bundle != null) {
            fragment.arguments = bundle
        }

        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        val from = fm.findFragmentByTag(currentTag)
        if (from != null && tag != currentTag) {
            // Lifecycle callbacks are called directly on the fragments, in addition to hiding or
            // showing them in the transaction.
            from.onPause()
            transaction.hide(from)
        }
        val to = fm.findFragmentByTag(tag)
        if (to == null) {
            transaction.add(this.containerId, fragment, tag)
        } else {
            to.onResume()
            transaction.show(to)
        }

        currentTag = tag
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state.
        transaction.commitAllowingStateLoss()
    }

    protected fun hideSystemUi() {
        val flag = window.decorView.systemUiVisibility
        // Kotlin evaluates the infix or before ==, so this only checks whether the sticky
        // immersive bit is already set.
        if (flag or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY == flag) {
            // 已经处于沉浸式状态了
            return
        }
        // The new flags are OR-ed onto the current ones, so other visibility bits are kept.
        val uiOptions: Int = flag or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = uiOptions
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
    }
}
