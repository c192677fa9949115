/*
 * Drives Google Play purchases of one-time products through a single shared BillingClient. charge,
 * reissueOrder and preRegisterCheck each store a result callback, build the client once, connect
 * it if it is not ready, and then query owned purchases. If the first owned purchase is PURCHASED,
 * it is reported as a pre-registration reward when it has no account identifier, or otherwise as
 * an unconsumed order with code 2. If it is not, and a product id is given, product details are
 * fetched and the purchase screen is launched with the order id stored as the account identifier.
 * The purchase listener reports the outcome through whichever callbacks are stored at that moment,
 * and the caller then consumes the token through consumeOrder or consumePreRegister.
 */
package cn.evmevex.eyuancomm.core.impl

import android.app.Activity
import android.util.Log
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.internal.ICallback
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.LogUtils
import cn.evmevex.support.hawkeye.ToastUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.consumePurchase
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * The private constructor and the companion's instance keep one object per process, so every
 * caller shares the client and the stored callbacks.
 */
class GooglePlayBilling private constructor() {

    /**
     * GoogleBilling客户端
     */
    private var billingClient: BillingClient? = null
    /**
     * Filled asynchronously by initCountryCode from the Play billing config; it keeps its current
     * value until that query succeeds, so a read right after the call may not see the result.
     */
    var countryCode = ""
    /**
     * Result target for charge and reissueOrder, replaced on each such call; the purchase listener
     * and consume methods read it only when their results arrive, so a newer call takes over
     * results of an earlier one still running.
     */
    private var callback: ICallback? = null
    /**
     * Gets 1 with the purchase JSON when a pre-registration reward is found, or -1 otherwise; the
     * query path sets it to null after answering so that path answers each check at most once.
     */
    private var preRegisterCallback: ICallback? = null

    companion object {
        /**
         * SYNCHRONIZED lazy creation builds only one instance even when the first accesses happen
         * on several threads at once.
         */
        val instance: GooglePlayBilling by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            GooglePlayBilling()
        }
    }

    /**
     * 预注册检查
     */
    fun preRegisterCheck(activity: Activity, callback: ICallback) {
        this.preRegisterCallback = callback
        // A fresh SdkChargeInfo is passed; only when its productId is empty does the query step
        // stop at checking owned purchases instead of starting a purchase.
        if (checkGoogleApiAvailability(activity)) {
            initializeBillingClient(activity)
            connectGooglePlay(activity, SdkChargeInfo())
        } else {
            callback.onResult(-1, "谷歌iab支付服务不可用")
        }
    }

    /**
     * 开始支付流程
     */
    fun charge(activity: Activity, chargeInfo: SdkChargeInfo, callback: ICallback) {
        // Stored before connecting because results come later from billing callbacks, which read
        // this field rather than the parameter.
        this.callback = callback
        if (checkGoogleApiAvailability(activity)) {
            initializeBillingClient(activity)
            connectGooglePlay(activity, chargeInfo)
        } else {
            ToastUtils.toastInfo(activity, "Your phone or Google account does not support In-app Billing")
            callback.onResult(-1, "谷歌iab支付服务不可用")
        }
    }


    /**
     * 消耗订单
     */
    fun consumeOrder(activity: Activity, chargeInfo: SdkChargeInfo, token: String, cache: Boolean) {
        // With cache true, a successful consume is followed by a new product query and purchase
        // screen for chargeInfo; with false, a successful consume reports 0 and the flow ends.
        if (cache) {
            consumeCacheOrder(activity, chargeInfo, token)
        } else {
            consumeOrder(activity, token)
        }
    }

    /**
     * 消耗预注册
     */
    fun consumePreRegister(activity: Activity, token: String, callback: ICallback) {
        // No connection is started here, so this works only after an earlier call such as
        // preRegisterCheck left the client connected; a missing or disconnected client fails at
        // once with -1.
        if (billingClient?.isReady != true) {
            callback.onResult(-1, "消耗预注册失败")
            return
        }
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build()
        // The result arrives on the billing callback, not on return; 1 with an empty message means
        // the reward token was consumed.
        billingClient?.consumeAsync(consumeParams) { billingResult, _ ->
            log(billingResult, "consumePreRegister")
            if (isOk(billingResult)) {
                callback.onResult(1, "")
            } else {
                ToastUtils.toastInfo(activity, ResUtils.getResString(activity, "yyxx_charge_tv_error"))
                callback.onResult(-1, "pre register consume failed")
            }
        }
    }

    /**
     * 补单
     */
    fun reissueOrder(activity: Activity, callback: ICallback) {
        this.callback = callback
        if (checkGoogleApiAvailability(activity)) {
            initializeBillingClient(activity)
            connectGooglePlay(activity, SdkChargeInfo())
        } else {
            callback.onResult(-1, "谷歌iab支付服务不可用")
        }
    }

    private fun checkGoogleApiAvailability(activity: Activity): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        // Any status other than SUCCESS, including ones the user could fix by updating Play
        // services, counts as unavailable.
        return googleApiAvailability.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS
    }

    private fun initializeBillingClient(activity: Activity) {
        Logger.i("initialize Google Play Client ...")
        // The client and its listener are built only once until release, using the first Activity
        // passed; the listener reads callback and preRegisterCallback when an update arrives, so
        // it reports to the latest stored callbacks.
        if (billingClient != null) {
            return
        }
        // The client cannot be built without pending purchases enabled; pending one-time purchases
        // then reach the listener in PENDING state.
        val pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        billingClient = BillingClient.newBuilder(activity).setListener { billingResult, purchases ->
            log(billingResult, "onPurchasesUpdated")
            if (isOk(billingResult)) {
                // An OK result that carries no purchases is still reported as a failure.
                if (purchases.isNullOrEmpty()) {
                    callback?.onResult(-1, "支付失败")
                    return@setListener
                }
                // Only the first purchase in the update is examined.
                val purchase = purchases[0]
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        // launchBillingFlow puts the order id in the account identifier, so a
                        // purchase with none is treated as a pre-registration reward and its raw
                        // JSON goes to preRegisterCallback instead of callback.
                        if (purchase.accountIdentifiers?.obfuscatedAccountId in listOf(null, "")) {
                            preRegisterCallback?.onResult(1, purchase.originalJson)
                            return@setListener
                        }
                        // Example: order id A1 gives code 1 with
                        // {"order_id":"A1","order_notify_data":<purchase JSON>}; until the token
                        // is consumed Play keeps the item owned, and the query step will report it
                        // again with code 2.
                        val originData = JSONObject()
                        originData.put("order_id", purchase.accountIdentifiers?.obfuscatedAccountId)
                        originData.put("order_notify_data", purchase.originalJson)
                        callback?.onResult(1, originData.toString())
                    }
                    Purchase.PurchaseState.PENDING -> {
                        // 待处理的订单不回调
                    }
                    else -> {
                        // Any state other than PURCHASED or PENDING is reported as a failed
                        // payment.
                        callback?.onResult(-1, "支付失败")
                    }
                }
            } else {
                // Every non-OK code, a cancelled purchase screen included, gives the same -1
                // failure.
                callback?.onResult(-1, "支付失败")
            }
        }.enablePendingPurchases(pendingPurchasesParams).build()
    }

    /**
     * 连接Google Play
     */
    private fun connectGooglePlay(activity: Activity, chargeInfo: SdkChargeInfo) {
        Logger.i("start connection Google Play ...")
        // Both callbacks hear of the failure, but only preRegisterCallback is cleared.
        if (billingClient == null) {
            callback?.onResult(-1, "Iap client init failed")
            preRegisterCallback?.onResult(-1, "no pre register")
            preRegisterCallback = null
            return
        }
        // An already connected client skips startConnection and goes straight to the purchase
        // query.
        if (billingClient?.isReady == true) {
            queryPurchasesAsync(activity, chargeInfo)
            return
        }
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                log(billingResult, "onBillingSetupFinished")
                if (isOk(billingResult)) {
                    queryPurchasesAsync(activity, chargeInfo)
                } else {
                    callback?.onResult(-1, "连接谷歌商店失败")
                    preRegisterCallback?.onResult(-1, "没有预注册")
                }
            }

            // A lost connection is only logged; isReady then reads false, and the next public call
            // reconnects through this method.
            override fun onBillingServiceDisconnected() {
                Logger.e("onBillingServiceDisconnected")
            }
        })
    }


    /**
     * 订单检查 判断是否有未消耗或末处理的订单
     */
    private fun queryPurchasesAsync(activity: Activity, chargeInfo: SdkChargeInfo) {
        Logger.d("start queryPurchasesAsync ...")
        // A null client is caught by the first test and a disconnected one by the second.
        if (billingClient == null || billingClient?.isReady == false) {
            callback?.onResult(-1, "Iap客户端初始化失败")
            return
        }
        // Only one-time (INAPP) purchases are queried, the same product type used when launching.
        val purchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        billingClient?.queryPurchasesAsync(purchasesParams) { billingResult, purchasesList ->
            log(billingResult, "queryPurchasesAsync")
            if (isOk(billingResult)) {
                /**
                 * 只有在有订单号的未完成订单才发起补单流程，无订单号的视为预注册
                 */
                if (purchasesList.size <= 0 && chargeInfo.productId != "") {
                    queryProductDetailsAsync(activity, chargeInfo)
                    preRegisterCallback?.onResult(-1, "没有预注册")
                    preRegisterCallback = null
                    return@queryPurchasesAsync
                }
                // Case: nothing is owned and there is no product id, as in preRegisterCheck or
                // reissueOrder. Only the pre-registration callback is answered; callback gets no
                // result here.
                if (purchasesList.isEmpty()) {
                    preRegisterCallback?.onResult(-1, "没有预注册")
                    preRegisterCallback = null
                    return@queryPurchasesAsync
                }
                // Only the first owned purchase is examined.
                val purchase = purchasesList[0]
                val purchaseState = purchase.purchaseState
                Logger.d("purchaseState: $purchaseState")
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // A pre-registration purchase is found. No charge continues even if chargeInfo
                    // names a product.
                    if (purchase.accountIdentifiers?.obfuscatedAccountId in listOf(null, "")) {
                        Log.e("gg", "有预注册，发送预注册奖励")
                        preRegisterCallback?.onResult(1, purchase.originalJson)
                        preRegisterCallback = null
                        return@queryPurchasesAsync
                    }
                    // The purchase carries an order id, so it is an unfinished charge.
                    // Pre-registration gets -1, and callback gets code 2 with the same JSON shape
                    // as a fresh purchase; consumeOrder with cache true then continues the charge.
                    preRegisterCallback?.onResult(-1, "没有预注册")
                    preRegisterCallback = null
                    Logger.e("存在未消耗订单，发起补单流程")
                    val originData = JSONObject()
                    originData.put("order_id", purchase.accountIdentifiers?.obfuscatedAccountId)
                    originData.put("order_notify_data", purchase.originalJson)
                    callback?.onResult(2, originData.toString())
                } else if (chargeInfo.productId != "") {
                    queryProductDetailsAsync(activity, chargeInfo)
                }
            } else {
                ToastUtils.toastInfo(activity, ResUtils.getResString(activity, "yyxx_charge_tv_error"))
                callback?.onResult(-1, "查询商品信息异常")
                preRegisterCallback?.onResult(-1, "没有预注册")
                preRegisterCallback = null
            }
        }
    }

    /**
     * Builds and connects the client if needed, then stores the billing country of the Play
     * account in countryCode; there is no callback, so failures leave countryCode unchanged and
     * are not reported.
     */
    fun initCountryCode(activity: Activity) {
        if (checkGoogleApiAvailability(activity)) {
            initializeBillingClient(activity)
            Logger.i("start connection Google Play ...")
            if (billingClient == null) return

            if (billingClient!!.isReady) {
                val billingConfigParams = GetBillingConfigParams.newBuilder().build()
                billingClient?.getBillingConfigAsync(billingConfigParams) { billingResult, billingConfig ->
                    if (isOk(billingResult) && billingConfig != null) {
                        countryCode = billingConfig.countryCode
                        LogUtils.e("google bill countryCode: $countryCode")
                    }
                }
            } else {
                billingClient!!.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        log(billingResult, "onBillingSetupFinished")
                        if (isOk(billingResult)) {
                            val billingConfigParams = GetBillingConfigParams.newBuilder().build()
                            billingClient?.getBillingConfigAsync(billingConfigParams) { billingResult2, billingConfig2 ->
                                if (isOk(billingResult2) && billingConfig2 != null) {
                                    countryCode = billingConfig2.countryCode
                                    LogUtils.e("google bill countryCode: $countryCode")
                                }
                            }
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        Logger.e("onBillingServiceDisconnected")
                    }
                })
            }

        }
    }


    /**
     * Requests details for exactly one INAPP product, chargeInfo.productId; a product Play cannot
     * return shows up in the unfetched list and ends with -1.
     */
    private fun queryProductDetailsAsync(activity: Activity, chargeInfo: SdkChargeInfo) {
        Logger.d("start queryProductDetailsAsync ...")
        val productList = ArrayList<QueryProductDetailsParams.Product>()
        val builder = QueryProductDetailsParams.Product.newBuilder()
        productList.add(builder.setProductId(chargeInfo.productId).setProductType(BillingClient.ProductType.INAPP).build())
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsResult ->
            log(billingResult, "queryProductDetailsAsync")
            if (isOk(billingResult)) {
                val productDetails = productDetailsResult.productDetailsList
                Logger.d(productDetails)
                if (productDetails.isNotEmpty()) {
                    launchBillingFlow(activity, chargeInfo, productDetails)
                } else {
                    Logger.e(productDetailsResult.unfetchedProductList)
                    ToastUtils.toastInfo(activity, ResUtils.getResString(activity, "yyxx_charge_tv_error"))
                    callback?.onResult(-1, "查询商品信息异常")
                }
            } else {
                ToastUtils.toastInfo(activity, ResUtils.getResString(activity, "yyxx_charge_tv_error"))
                callback?.onResult(-1, "查询商品信息异常")
            }
        }
    }

    private fun launchBillingFlow(
        activity: Activity,
        chargeInfo: SdkChargeInfo,
        productDetails: List<ProductDetails>
    ) {
        Logger.d("start launchBillingFlow ...")
        val productDetailsParamsList = ArrayList<BillingFlowParams.ProductDetailsParams>()
        // Only the first ProductDetails entry is bought.
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails[0]).build()
        productDetailsParamsList.add(productDetailsParams)
        // chargeInfo.orderId becomes the account identifier; it comes back on the purchase, where
        // the listener and the query step read it as order_id, linking the Play purchase to the
        // order.
        val billingFlowParams = BillingFlowParams
            .newBuilder()
            .setObfuscatedAccountId(chargeInfo.orderId)
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        // An OK result only means the purchase screen opened; the purchase outcome arrives later
        // in the listener set in initializeBillingClient.
        val responseCode = billingClient?.launchBillingFlow(activity, billingFlowParams)
        responseCode?.let { log(it, "launchBillingFlow") }
        // A null result, meaning there is no client, reports nothing.
        if (responseCode != null && !isOk(responseCode)) {
            ToastUtils.toastInfo(activity, ResUtils.getResString(activity, "yyxx_charge_tv_error"))
            callback?.onResult(-1, "启动谷歌收银台失败")
        }
    }

    /**
     * 消耗订单-有缓存
     */
    private fun consumeCacheOrder(activity: Activity, chargeInfo: SdkChargeInfo, token: String) {
        Logger.d("start consumeCacheOrder ...")
        // runBlocking holds the calling thread until the suspending consumePurchase returns, so
        // this method returns only after the consume and, on success, after the product query has
        // been sent.
        runBlocking {
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build()
            val consumeResult = billingClient?.consumePurchase(consumeParams)
            consumeResult?.billingResult?.let { log(it, "consumePurchase") }
            if (consumeResult?.billingResult?.let { isOk(it) } == true) {
                // Once the old purchase is consumed the same product can be bought again, so the
                // interrupted charge continues with a new query and purchase screen.
                queryProductDetailsAsync(activity, chargeInfo)
            } else {
                ToastUtils.toastInfo(activity, ResUtils.getResString(activity, "yyxx_charge_tv_error"))
                callback?.onResult(-1, "消耗订单异常")
            }
        }
    }

    /**
     * 消耗订单-无缓存
     */
    private fun consumeOrder(activity: Activity, token: String) {
        Logger.d("start consumeOrder ...")
        runBlocking {
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build()
            val consumeResult = billingClient?.consumePurchase(consumeParams)
            consumeResult?.billingResult?.let { log(it, "consumePurchase") }
            if (consumeResult?.billingResult?.let { isOk(it) } == true) {
                // Code 0 closes a charge that the listener reported earlier with code 1.
                callback?.onResult(0, "支付流程完成")
            } else {
                ToastUtils.toastInfo(activity, ResUtils.getResString(activity, "yyxx_charge_tv_error"))
                callback?.onResult(-1, "消耗订单异常")
            }
        }
    }

    fun release() {
        Logger.d("断开谷歌收银台连接，以清空被消耗或者失败的缓存订单")
        // Ending the connection and nulling the field makes the next initializeBillingClient build
        // a new client with a fresh listener, which then has to connect again.
        billingClient?.endConnection()
        billingClient = null
    }

    /**
     * Every response code other than OK, ITEM_ALREADY_OWNED and USER_CANCELED included, counts as
     * failure for all callers.
     */
    private fun isOk(billingResult: BillingResult) = BillingClient.BillingResponseCode.OK == billingResult.responseCode

    private fun log(billingResult: BillingResult, callbackFuncName: String) {
        Logger.d("$callbackFuncName, code: ${billingResult.responseCode}, msg: ${billingResult.debugMessage}")
    }
}
