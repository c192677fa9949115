/*
 * Routes each billing call to one store backend, chosen per call from ParamsUtils checks. The
 * backend is loaded by reflection on first use and cached by class name. Each public method
 * resolves the provider and then delegates to it. If loading fails, the caller's callback gets
 * code -1 and the call is dropped. release tears down every cached backend, so the next call
 * reloads from scratch.
 */
package cn.evmevex.eyuancomm.core.impl

import android.app.Activity
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.eyuancomm.comm.utils.ParamsUtils

/**
 * Facade for billing operations — payment providers (Google Play,
 * Samsung IAP, OneStore) and country/region detection.
 * Providers are loaded through reflection; if one cannot be loaded the
 * callback receives an "Iap module missing" result.
 */
class BillingManager private constructor() {

    companion object {
        /**
         * Created once on first access; the synchronized lazy makes concurrent first calls share
         * one instance.
         */
        val instance: BillingManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BillingManager() }
    }

    /**
     * Only successfully loaded providers are stored, so a failed load is retried on the next call.
     */
    private val providers = mutableMapOf<String, BillingProvider>()

    var countryCode: String = ""
        private set

    /**
     * 释放所有 IAP 相关的内部资源。
     */
    fun release() {
        providers.values.forEach { it.release() }
        providers.clear()
        countryCode = ""
    }

    fun charge(activity: Activity, chargeInfo: SdkChargeInfo, callback: ICallback) {
        resolveProvider(activity, callback)?.charge(activity, chargeInfo, callback)
    }

    fun preRegisterCheck(activity: Activity, callback: ICallback) {
        resolveProvider(activity, callback)?.preRegisterCheck(activity, callback)
    }

    fun reissueOrder(activity: Activity, callback: ICallback) {
        resolveProvider(activity, callback)?.reissueOrder(activity, callback)
    }

    fun consumeOrder(
        activity: Activity,
        chargeInfo: SdkChargeInfo,
        token: String,
        check: Boolean
    ) {
        // No callback is passed, so a load failure here is only logged.
        resolveProvider(activity)?.consumeOrder(activity, chargeInfo, token, check)
    }

    fun consumePreRegister(activity: Activity, token: String, callback: ICallback) {
        resolveProvider(activity, callback)?.consumePreRegister(activity, token, callback)
    }

    fun initCountryCode(activity: Activity) {
        resolveProvider(activity)?.let { provider ->
            provider.initCountryCode(activity)
            // Copies the provider's code once; release resets it to empty.
            countryCode = provider.getCountryCode()
        }
    }

    private fun resolveProvider(activity: Activity, callback: ICallback? = null): BillingProvider? {
        val className = when {
            // Samsung is checked first, so it wins if both store checks are true; Google is the
            // fallback.
            ParamsUtils.isSamsungBilling(activity) -> "cn.evmevex.eyuancomm.core.impl.SamsungBillingProvider"
            ParamsUtils.isOneStoreBilling(activity) -> "cn.evmevex.eyuancomm.core.impl.OneStoreBillingProvider"
            else -> "cn.evmevex.eyuancomm.core.impl.GoogleBillingProvider"
        }
        return providers[className] ?: loadProvider(className, callback)?.also {
            providers[className] = it
        }
    }

    private fun loadProvider(
        className: String,
        callback: ICallback?,
    ): BillingProvider? {
        val result = runCatching {
            val clazz = Class.forName(className)
            // A missing class, a missing no-arg constructor, or a class not implementing
            // BillingProvider all throw inside runCatching and end in the failure branch.
            clazz.getDeclaredConstructor().newInstance() as BillingProvider
        }

        result.onFailure { exception ->
            Logger.e("load billing provider failed, className=$className, error=${exception.message}")
            callback?.onResult(-1, "Iap module missing")
            // This non-local return from the inline lambda exits loadProvider with null.
            return null
        }
        return result.getOrNull()
    }
}
