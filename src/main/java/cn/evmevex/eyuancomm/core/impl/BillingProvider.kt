/*
 * Defines the contract every store backend fulfils so that BillingManager can drive them all the
 * same way. Because BillingManager creates them by reflection, each implementation needs a no-arg
 * constructor.
 */
package cn.evmevex.eyuancomm.core.impl

import android.app.Activity
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.internal.ICallback

interface BillingProvider {
    fun charge(activity: Activity, chargeInfo: SdkChargeInfo, callback: ICallback)
    fun preRegisterCheck(activity: Activity, callback: ICallback)
    fun reissueOrder(activity: Activity, callback: ICallback)
    fun consumeOrder(activity: Activity, chargeInfo: SdkChargeInfo, token: String, cache: Boolean)
    fun consumePreRegister(activity: Activity, token: String, callback: ICallback)
    fun initCountryCode(activity: Activity)
    fun release()
    /**
     * Read by BillingManager right after initCountryCode.
     */
    fun getCountryCode(): String
}
