/*
 * Shows a centered dialog with no title that counts 3, 2, 1 in tvNum, then reports 1 through
 * resultCallback and closes itself. Pressing btnSwitch closes it at once, reports -1 and stops the
 * countdown, so the 1 is never sent. The countdown starts in show(), so resultCallback should be
 * set before showing. Touching outside the dialog does not cancel it, and the back key is
 * consumed.
 */
package cn.evmevex.eyuancomm.impl.channel.huawei

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.support.ResUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AutoLoginDialog(context: Context) : Dialog(context),DialogInterface.OnKeyListener {

    var resultCallback: ((code:Int) -> Unit)? = null
    lateinit var tvNum: TextView
    lateinit var ivLoading:ImageView
    lateinit var btnSwitch: Button
    private lateinit var tvLauncher: TextView

    // 协程作用域
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    init {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestWindowFeature has to run before setContentView, which initView calls next;
        // Android throws if a feature is requested after the content is added.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        initView(context)
    }
    companion object{
        /**
         * Cancelling the scope's jobs stops the countdown coroutine, so a 1 can never follow the
         * -1 already reported; the scope stays usable for the next show().
         */
        private fun onCancelClick(dialog: AutoLoginDialog, view: View) {
            dialog.dismiss()
            dialog.resultCallback?.invoke(-1)
            dialog.scope.coroutineContext.cancelChildren()
        }

    }

    override fun show() {
        super.show()
        startCountdown()
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes back events that have no repeats, which are a normal press and
        // its release, so the back key does not close the dialog; repeats from a held key return
        // false.
        return keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0
    }


    private fun startCountdown(){
        val countdownTime = 3
        // The coroutine runs on the main dispatcher, so tvNum is written directly. Each number
        // stays for 1000 ms, so the callback fires about three seconds after show().
        scope.launch {
            for (i in countdownTime downTo 1){
                Logger.e("倒计时: $i 秒")
                tvNum.text = i.toString()
                delay(1000)
            }
            Logger.e("倒计时结束")
            // Here the callback runs before dismiss(); the cancel path dismisses first.
            resultCallback?.invoke(1)
            dismiss()
        }
    }

    private fun initView(context: Context) {
        // The layout and view IDs are looked up through ResUtils from name and type strings rather
        // than from R constants.
        val view: View = LayoutInflater.from(context).inflate(ResUtils.getResId(context, "yyxx_dialog_hw_auto_login", "layout"), null)
        setContentView(view)
        val params: WindowManager.LayoutParams = window?.attributes as WindowManager.LayoutParams
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        tvLauncher = view.findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_launcher", "id"))
        tvLauncher.text = ResUtils.getResString(context,"yyxx_title_auto_login2")

        tvNum = view.findViewById<TextView>(ResUtils.getResId(context, "yyxx_iv_num", "id"))
        btnSwitch = view.findViewById<Button>(ResUtils.getResId(context, "yyxx_btn_switch", "id"))
        btnSwitch.text = ResUtils.getResString(context,"yyxx_tv_switch")

        ivLoading = view.findViewById<ImageView>(ResUtils.getResId(context, "yyxx_iv_loading", "id"))

        btnSwitch.setOnClickListener{
            onCancelClick(this, it)
        }


        this.setOnKeyListener(this)
    }
}
