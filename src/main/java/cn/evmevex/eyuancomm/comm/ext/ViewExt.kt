/*
 * Sets a click listener that turns the view unclickable at once and clickable again after the
 * delay, so repeat taps are dropped.
 */
package cn.evmevex.eyuancomm.comm.ext

import android.view.View

/** 防抖，延迟指定时间内，view无法被点击 */
fun View.setThrottleListener(delayMillis: Long = 1000L, onClick: () -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            this@setThrottleListener.isClickable = false
            onClick.invoke()
            postDelayed({ this@setThrottleListener.isClickable = true }, delayMillis)
        }
    })
}
