/*
 * A bound service holds the host activity and a skin suffix, and uses them to drive a floating
 * ball whose look and menu come from the SDK's init configuration. Callers bind through
 * LocalBinder, call initService, and then call attach, which creates the ball once and shows it.
 * The ball calls back into ballListener for three things: to restyle its icon when it collapses or
 * changes side, to build its menu from per-feature switches, and to route a tapped item to a
 * dialog, customer service or the logout callback.
 */
package cn.evmevex.eyuancomm.core.impl.floatball

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import android.widget.ImageView
import cn.evmevex.eyuancomm.core.EYuanGameSdk
import cn.evmevex.eyuancomm.core.entity.FloatFeature
import cn.evmevex.eyuancomm.core.impl.skin.default_.center.MemberCenterDialog
import cn.evmevex.eyuancomm.core.impl.skin.default_.center.WebViewDialog
import cn.evmevex.eyuancomm.core.impl.skin.magic.center.MemberCenterDialog as MagicMemberCenterDialog
import cn.evmevex.eyuancomm.core.utils.ImageCache
import cn.evmevex.eyuancomm.core.widget.floatview.FloatingBall
import cn.evmevex.eyuancomm.core.widget.floatview.FloatingBallMenu
import cn.evmevex.support.ResUtils
import cn.evmevex.support.encryption.Md5Utils

class FloatCenterService : Service() {

    /**
     * Set by initService. The listener dereferences it with !! when it loads remote icons and
     * opens dialogs, and attach does nothing while it is null.
     */
    private var activity: Activity? = null
    /**
     * Appended to drawable resource names and compared with "_magic" to choose the member-centre
     * dialog. The empty default keeps the plain resource names.
     */
    private var suffix: String = ""
    private var floatingBall: FloatingBall? = null

    // 浮球事件监听
    private val ballListener = object : FloatingBall.Listener {
        // 外观变化时更新 ImageView
        override fun onBallStyleChanged(ballView: ImageView, isLeft: Boolean, collapsed: Boolean) {
            // A collapsed ball is drawn at 0.8 alpha with a side-specific icon. An expanded ball
            // is fully opaque and uses the general icon.
            if (collapsed) {
                ballView.alpha = 0.8f
                if (isLeft) {
                    val line = EYuanGameSdk.initBean?.floatCfg?.floatIconLeftLine
                    // An empty or missing icon line falls back to the bundled drawable; with
                    // suffix "_magic" this is yyxx_float_logo_left_img_magic. Otherwise the bitmap
                    // is read from ImageCache, keyed by the MD5 of the line.
                    if (TextUtils.isEmpty(line)) {
                        ballView.setBackgroundResource(ResUtils.getResId(activity, "yyxx_float_logo_left_img" + suffix, "drawable"))
                    } else {
                        ballView.setImageBitmap(
                            ImageCache.getBitmap(activity!!, Md5Utils.encodeByMD5(line)))
                    }
                } else {
                    val line = EYuanGameSdk.initBean?.floatCfg?.floatIconRightLine
                    if (TextUtils.isEmpty(line)) {
                        ballView.setBackgroundResource(ResUtils.getResId(activity, "yyxx_float_logo_right_img" + suffix, "drawable"))
                    } else {
                        ballView.setImageBitmap(
                            ImageCache.getBitmap(activity!!, Md5Utils.encodeByMD5(line)))
                    }
                }
            } else {
                ballView.alpha = 1.0f
                val line = EYuanGameSdk.initBean?.floatCfg?.floatIconLine
                if (TextUtils.isEmpty(line)) {
                    ballView.setBackgroundResource(ResUtils.getResId(activity, "yyxx_float_logo_img" + suffix, "drawable"))
                } else {
                    ballView.setImageBitmap(ImageCache.getBitmap(activity!!, Md5Utils.encodeByMD5(line)))
                }
            }
        }

        // 根据开关生成菜单列表
        override fun buildMenuItems(): List<FloatingBallMenu.MenuItem> {
            // Items are added in the order of the checks below, and each only when its switch
            // equals 1. A missing config makes the switch null, so that item is left out.
            val items = mutableListOf<FloatingBallMenu.MenuItem>()

            // Member and logout items carry an empty url because they are handled without a link.
            if (EYuanGameSdk.initBean?.floatCfg?.memberCfg?.cfgS == 1) {
                // 会员中心
                items.add(
                    FloatingBallMenu.MenuItem(
                        FloatFeature.FEATURE_MEMBER,
                        EYuanGameSdk.initBean?.floatCfg?.memberCfg?.iconLine ?: "",
                        ""
                    )
                )
            }

            // Link items also need a non-empty line, since tapping them opens that line in a
            // WebViewDialog.
            if (EYuanGameSdk.initBean?.floatCfg?.gifCfg?.cfgS == 1 && !EYuanGameSdk.initBean?.floatCfg?.gifCfg?.line.isNullOrEmpty()) {
                items.add(
                    FloatingBallMenu.MenuItem(
                        FloatFeature.FEATURE_GIF,
                        EYuanGameSdk.initBean?.floatCfg?.gifCfg?.iconLine ?: "",
                        EYuanGameSdk.initBean?.floatCfg?.gifCfg?.line ?: ""
                    )
                )
            }

            val gmLine = EYuanGameSdk.initBean?.floatCfg?.gmCfg?.line
            // The customer-service item instead asks the SDK whether an entry exists for the line.
            // It passes the service itself as context when no activity is set.
            if (EYuanGameSdk.initBean?.floatCfg?.gmCfg?.cfgS == 1 && EYuanGameSdk.getInstance().hasCustomerServiceEntry(activity ?: this@FloatCenterService, gmLine)) {
                // 客服中心
                items.add(
                    FloatingBallMenu.MenuItem(
                        FloatFeature.FEATURE_GM,
                        EYuanGameSdk.initBean?.floatCfg?.gmCfg?.iconLine ?: "",
                        gmLine ?: ""
                    )
                )
            }

            if (EYuanGameSdk.initBean?.floatCfg?.emailCfg?.cfgS == 1 && !EYuanGameSdk.initBean?.floatCfg?.emailCfg?.line.isNullOrEmpty()) {
                // 邮件中心
                items.add(
                    FloatingBallMenu.MenuItem(
                        FloatFeature.FEATURE_EMAIL,
                        EYuanGameSdk.initBean?.floatCfg?.emailCfg?.iconLine ?: "",
                        EYuanGameSdk.initBean?.floatCfg?.emailCfg?.line ?: ""
                    )
                )
            }

            if (EYuanGameSdk.initBean?.floatCfg?.chargeCfg?.cfgS == 1 && !EYuanGameSdk.initBean?.floatCfg?.chargeCfg?.line.isNullOrEmpty()) {
                // 充值
                items.add(
                    FloatingBallMenu.MenuItem(
                        FloatFeature.FEATURE_CHARGE,
                        EYuanGameSdk.initBean?.floatCfg?.chargeCfg?.iconLine ?: "",
                        EYuanGameSdk.initBean?.floatCfg?.chargeCfg?.line ?: ""
                    )
                )
            }

            if (EYuanGameSdk.initBean?.floatCfg?.inviteCfg?.cfgS == 1 && !EYuanGameSdk.initBean?.floatCfg?.inviteCfg?.line.isNullOrEmpty()) {
                // 邀请
                items.add(
                    FloatingBallMenu.MenuItem(
                        FloatFeature.FEATURE_INVITE,
                        EYuanGameSdk.initBean?.floatCfg?.inviteCfg?.iconLine ?: "",
                        EYuanGameSdk.initBean?.floatCfg?.inviteCfg?.line ?: ""
                    )
                )
            }

            if (EYuanGameSdk.initBean?.floatCfg?.logoutCfg?.cfgS == 1) {
                // 切换账号
                items.add(
                    FloatingBallMenu.MenuItem(
                        FloatFeature.FEATURE_LOGOUT,
                        EYuanGameSdk.initBean?.floatCfg?.logoutCfg?.iconLine ?: "",
                        ""
                    )
                )
            }

            return items
        }

        override fun onMenuItemClick(item: FloatingBallMenu.MenuItem, index: Int) {
            // Member, GM and logout have their own handling. Every other type, including GIF,
            // email, charge and invite, opens the item's url in a web dialog.
            when (item.type) {
                FloatFeature.FEATURE_MEMBER -> { // 会员中心
                    if (suffix == "_magic") {
                        MagicMemberCenterDialog(activity!!).show()
                    } else {
                        MemberCenterDialog(activity!!).show()
                    }
                }

                FloatFeature.FEATURE_GM -> { // 客服中心
                    EYuanGameSdk.getInstance().openCustomerService(activity!!, "float")
                }

                FloatFeature.FEATURE_LOGOUT -> {
                    // Reports code 0 to the logout callback registered on the SDK; nothing happens
                    // if none is registered.
                    EYuanGameSdk.floatBallLogoutCallback?.onResult(0, "浮标切换账号")
                }

                else -> {
                    WebViewDialog(activity!!, item.url).show()
                }
            }
        }

        override fun onMenuToggled(isOpen: Boolean) {}
    }

    /**
     * Only stores the values. A ball that already exists keeps the suffix it was built with.
     */
    fun initService(activity: Activity, suffix: String) {
        this.activity = activity
        this.suffix = suffix
    }

    /**
     * Each bind returns a new binder, but every binder's getService hands out this same instance.
     */
    override fun onBind(intent: Intent?): IBinder {
        return LocalBinder()
    }

    // 内部 Binder：提供获取 Service 的能力
    inner class LocalBinder : Binder() {
        // 返回当前 Service 实例
        fun getService(): FloatCenterService = this@FloatCenterService
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    fun attach() {
        val current = activity
        if (current != null) {
            if (floatingBall == null) {
                // Built once, using the landscape flag as it is at that moment; later attach calls
                // only show it again.
                floatingBall = FloatingBall(current, EYuanGameSdk.isLandscape, suffix, ballListener)
            }
            floatingBall?.show()
        }
    }

    fun detach() {
        // Removes the ball but keeps the instance, so a later attach shows the same ball again.
        floatingBall?.remove()
    }

    fun release() {
        floatingBall?.release()
    }
}
