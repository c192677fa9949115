/*
 * Shows the Unicorn customer-service message fragment in a partial window: a left panel in
 * landscape or a bottom sheet in portrait, chosen from EYuanGameSdk.isLandscape. launch packs a
 * title and a ConsultSource into intent extras and plays the matching enter slide. onCreate sets
 * the header title, then reuses a fragment restored under its tag or creates one from those
 * extras. Back presses go to the fragment first. Every close goes through finish, which plays the
 * exit slide for the same side. Window size, gravity and animations are set in onStart.
 */
package cn.evmevex.eyuancomm.core.impl.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.R
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.ui.fragment.ServiceMessageFragment

class QiyuHalfScreenActivity : FragmentActivity() {

    private var messageFragment: ServiceMessageFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yyxx_qiyu_half_activity)
        // Touches outside the window do not close it; only back or the back icon do.
        setFinishOnTouchOutside(false)
        // The keyboard starts hidden, and the window resizes rather than pans when it opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        initViews()
        initMessageFragment()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the size and side follow the value of isLandscape each time the
        // activity becomes visible.
        setupWindow()
    }

    override fun onBackPressed() {
        // The fragment returns true when it handled back itself, for example by closing its own
        // panel, and the activity then stays open.
        if (messageFragment?.onBackPressed() == true) {
            return
        }
        closeActivity()
    }

    override fun finish() {
        super.finish()
        // Uses 0 for the incoming screen and only animates this window sliding out to the side it
        // entered from.
        overridePendingTransition(
            0,
            if (EYuanGameSdk.isLandscape) R.anim.yyxx_qiyu_exit_left else R.anim.yyxx_qiyu_exit_bottom
        )
    }

    private fun initViews() {
        findViewById<TextView>(R.id.yyxx_tv_qiyu_title).text = intent.getStringExtra(
            EXTRA_TITLE
        ).orEmpty()
        findViewById<ImageView>(R.id.yyxx_iv_qiyu_back).setOnClickListener {
            closeActivity()
        }
    }

    private fun initMessageFragment() {
        val existingFragment = supportFragmentManager.findFragmentByTag(TAG_MESSAGE_FRAGMENT)
        // After recreation the fragment manager restores the fragment under this tag, so reusing
        // it avoids stacking a second chat fragment. A null lookup also fails this check.
        if (existingFragment is ServiceMessageFragment) {
            messageFragment = existingFragment
            return
        }

        messageFragment = Unicorn.newServiceFragment(
            intent.getStringExtra(EXTRA_TITLE).orEmpty(),
            getConsultSource()
        )

        // commitAllowingStateLoss does not throw if state was already saved, at the cost of
        // possibly losing this transaction on restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.yyxx_fl_qiyu_container, messageFragment!!, TAG_MESSAGE_FRAGMENT)
            .commitAllowingStateLoss()
    }

    private fun getConsultSource(): ConsultSource {
        // API 33 and above use the typed overload; older versions use the deprecated call and a
        // safe cast, which yields null for a wrong type.
        val source = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_SOURCE, ConsultSource::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_SOURCE) as? ConsultSource
        }

        // Throws IllegalStateException when the activity was started without the source extra that
        // launch puts in.
        return checkNotNull(source) { "Missing consult source." }
    }

    private fun closeActivity() {
        finish()
    }

    private fun setupWindow() {
        val metrics = resources.displayMetrics
        window?.apply {
            // 设置背景透明
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Removes the dimming behind the window, so the game stays fully visible next to the
            // panel.
            setDimAmount(0f)
            
            setWindowAnimations(
                if (EYuanGameSdk.isLandscape) 
                    R.style.EYuanGameQiyuAnimLeft 
                else 
                    R.style.EYuanGameQiyuAnimBottom
            )
            
            val params = attributes
            if (EYuanGameSdk.isLandscape) {
                // For example, a 2400 px wide landscape screen gives a 1152 px panel docked at the
                // start edge.
                params.width = (metrics.widthPixels * 0.48f).toInt()
                params.height = WindowManager.LayoutParams.MATCH_PARENT
                params.gravity = Gravity.START
            } else {
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                // For example, a 2400 px tall portrait screen gives a 1344 px sheet at the bottom.
                params.height = (metrics.heightPixels * 0.56f).toInt()
                params.gravity = Gravity.BOTTOM
            }
            // Assigning the attributes back is what makes the window apply the changed size and
            // gravity.
            attributes = params
        }
    }

    companion object {
        private const val EXTRA_TITLE = "key_title"
        private const val EXTRA_SOURCE = "key_source"
        private const val TAG_MESSAGE_FRAGMENT = "QiyuMessageFragment"

        fun launch(context: Context, title: String, source: ConsultSource) {
            val intent = Intent(context, QiyuHalfScreenActivity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_SOURCE, source)
                // A non-Activity context can only start an activity with FLAG_ACTIVITY_NEW_TASK.
                val isActivityContext = context is Activity
                if (!isActivityContext) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
            // The enter slide can only be overridden on an Activity, and must be requested right
            // after startActivity.
            if (context is Activity) {
                context.overridePendingTransition(
                    if (EYuanGameSdk.isLandscape) 
                        R.anim.yyxx_qiyu_enter_left 
                    else 
                        R.anim.yyxx_qiyu_enter_bottom,
                    0
                )
            }
        }
    }
}
