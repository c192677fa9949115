/*
 * Adapts the Google Play backend to BillingProvider by forwarding each call unchanged to the
 * GooglePlayBilling singleton. The class holds no state of its own, so every instance shares the
 * singleton's state. release here releases that shared object rather than anything in this
 * adapter.
 */
package cn.evmevex.eyuancomm.core.impl

import android.app.Activity
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.internal.ICallback

/**
 * Google Play billing provider implementation.
 * Delegates to [GooglePlayBilling].
 */
class GoogleBillingProvider : BillingProvider {

    override fun charge(activity: Activity, chargeInfo: SdkChargeInfo, callback: ICallback) {
        GooglePlayBilling.instance.charge(activity, chargeInfo, callback)
    }

    override fun preRegisterCheck(activity: Activity, callback: ICallback) {
        GooglePlayBilling.instance.preRegisterCheck(activity, callback)
    }

    override fun reissueOrder(activity: Activity, callback: ICallback) {
        GooglePlayBilling.instance.reissueOrder(activity, callback)
    }

    override fun consumeOrder(activity: Activity, chargeInfo: SdkChargeInfo, token: String, cache: Boolean) {
        GooglePlayBilling.instance.consumeOrder(activity, chargeInfo, token, cache)
    }

    override fun consumePreRegister(activity: Activity, token: String, callback: ICallback) {
        GooglePlayBilling.instance.consumePreRegister(activity, token, callback)
    }

    override fun initCountryCode(activity: Activity) {
        GooglePlayBilling.instance.initCountryCode(activity)
    }

    override fun release() {
        GooglePlayBilling.instance.release()
    }

    /**
     * Reads the singleton's value on each call, so it reflects whatever initCountryCode has stored
     * by then.
     */
    override fun getCountryCode(): String = GooglePlayBilling.instance.countryCode
}
