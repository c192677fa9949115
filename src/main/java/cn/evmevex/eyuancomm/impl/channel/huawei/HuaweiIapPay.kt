/*
 * Runs a Huawei IAP purchase of one consumable product and reports the outcome through a
 * PayCallback. startPay stores the callback and checks that IAP is available, then looks for
 * unconsumed consumables. If one exists, its data is returned with code 1; otherwise the product
 * is queried and a purchase intent opens the payment page under request code 8888. The page's
 * answer arrives only when the host activity passes its result to onActivityResult on the same
 * instance, which builds the order JSON and reports 0. Failures report -1 with a message, and the
 * shared companion instance keeps the callback between these steps.
 */
package cn.evmevex.eyuancomm.impl.channel.huawei

import android.app.Activity
import android.content.Intent
import android.content.IntentSender

import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo
import cn.evmevex.eyuancomm.comm.utils.Logger
import cn.evmevex.support.JsonUtils

import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.ProductInfoResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.support.api.client.Status

import org.json.JSONObject

class HuaweiIapPay {

    /**
     * code is 0 for a finished payment and 1 for a leftover unconsumed purchase, and in both cases
     * data is order JSON. code is -1 for a failure, and then data is a message.
     */
    interface PayCallback {
        fun onResult(code: Int, data: String)
    }

    /**
     * Set by startPay and read on every result path. Reading it before startPay has run throws
     * UninitializedPropertyAccessException, and a second startPay sends any pending result to the
     * newer callback.
     */
    private lateinit var callback: PayCallback

    /**
     * 请求支付
     */
    private fun requestPurchaseIntent(activity: Activity, info: SdkChargeInfo) {
        val req = PurchaseIntentReq()
        req.productId = info.productId
        req.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
        // The order id travels as developerPayload and comes back inside inAppPurchaseData, where
        // the result handlers copy it into order_id.
        req.developerPayload = info.orderId
        Iap.getIapClient(activity).createPurchaseIntent(req)
            .addOnSuccessListener { result -> // Open the payment page.
                if (result.status.hasResolution()) {
                    try {
                        // 8888: request code of the payment page
                        result.status
                            .startResolutionForResult(activity, 8888)
                    } catch (exp: IntentSender.SendIntentException) {
                        callback.onResult(-1, "调用支付接口异常")
                    }
                } else {
                    callback.onResult(-1, "调用支付接口异常")
                }
            }
            .addOnFailureListener { e -> // Cope with exceptions.
                logException(e)
                callback.onResult(-1, "调用支付接口异常")
            }
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the payment page's request code is handled here; other codes, including 6666 from
        // the login page, pass through unchanged. A null Intent returns without calling the
        // callback.
        if (requestCode == 8888) {
            if (data == null) {
                return
            }
            val payResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data)
            when (payResultInfo.returnCode) {
                // payment succeeded
                0 -> run {
                    Logger.d("支付成功")
                    val orderData = JSONObject()
                    val tempPurchaseData = JSONObject(payResultInfo.inAppPurchaseData)
                    /*
                        华为是通过创建订单，将游戏方的参数透传给支付结果的，
                        所以支付结果需要用下面的写法才能取出华为方(固定结构)和游戏方自定义的(可变结构)字段
                    */
                    val customOrderId = if (JsonUtils.hasJsonKey(tempPurchaseData, "developerPayload")) {
                        /*
                            developerPayload  华为支付方传递的自定义参数-游戏方自定义的字段
                        */
                        tempPurchaseData.getString("developerPayload")
                    } else {
                        ""
                    }

                    // order_id is an empty string when the purchase data has no developerPayload.
                    orderData.put("order_id", customOrderId)
                    /*
                        下面参数需要是json字符串格式，
                        所以这里需要自己创建一个 jsonObject来处理
                    */
                    val purchaseDataObject = JSONObject()
                    purchaseDataObject.put("purchase_data", payResultInfo.inAppPurchaseData)
                    purchaseDataObject.put("signature", payResultInfo.inAppDataSignature)
                    // The inner object is stored as a string, so the result looks like
                    // {"order_id":"A1","order_notify_data":"{\"purchase_data\":\"...\",\"signature\":\"...\"}"},
                    // with the quotes of the inner JSON escaped.
                    orderData.put("order_notify_data", purchaseDataObject.toString())
                    callback.onResult(0, orderData.toString())
                }

                // payment canceled
                60000 -> callback.onResult(-1, "取消支付")

                -1, 1, 60051 -> callback.onResult(-1, "支付发生异常")

                else -> callback.onResult(-1, "解析支付结果异常")
            }
        }
    }

    /**
     * 支付
     */
    fun startPay(activity: Activity, chargeInfo: SdkChargeInfo, callback: PayCallback) {
        this.callback = callback
        /*
            支付完成后的回调不是在当前方法执行的，而是在单例的类中
        */
        // Check whether the country or region in which the HUAWEI ID is used supports HUAWEI IAP.
        Iap.getIapClient(activity).isEnvReady()
            .addOnSuccessListener { // IAP is supported.
                // Availability only gates the flow; leftover purchases are checked before any new
                // payment starts.
                queryOwnedPurchases(activity, chargeInfo)
            }
            .addOnFailureListener { e -> // IAP is not available.
                logException(e)
                // Only IapApiException carries a status code; any other exception gets the generic
                // error message.
                if (e is IapApiException) {
                    val apiException: IapApiException = e as IapApiException
                    val returnCode: Int = apiException.getStatusCode()
                    // 60050: not logged in to a HUAWEI ID
                    if (returnCode == 60050) {
                        Logger.e("未登录帐号")
                        val status: Status = apiException.getStatus()
                        // On this branch the callback is not called. This holds when the login
                        // page is started, when the status has no resolution, and when starting
                        // the page throws.
                        if (status.hasResolution()) {
                            try {
                                // 6666: request code of the login page
                                status.startResolutionForResult(activity, 6666)
                            } catch (exp: IntentSender.SendIntentException) {
                            }
                        }
                    } else if (returnCode == 60054) {
                        Logger.e("用户当前登录的华为帐号所在的服务地不在华为IAP支持结算的国家/地区中")
                        callback.onResult(-1, "用户当前登录的华为帐号所在的服务地不在华为IAP支持结算的国家/地区中")
                    } else {
                        Logger.e("其他外部错误")
                        callback.onResult(-1, "其他外部错误")
                    }
                } else {
                    Logger.e("其他外部错误")
                    callback.onResult(-1, "其他外部错误")
                }
            }
    }

    /**
     * 获取商品信息
     */
    fun queryProductInfo(activity: Activity, chargeInfo: SdkChargeInfo) {
        val productIdList: MutableList<String> = ArrayList()
        productIdList.add(chargeInfo.productId)
        val productInfoReq = ProductInfoReq()
        // priceType: 0: consumable
        productInfoReq.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
        productInfoReq.productIds = productIdList
        val mClient: IapClient = Iap.getIapClient(activity)
        val task = mClient.obtainProductInfo(productInfoReq)
        task.addOnSuccessListener { result ->
            onProductInfoResult(this, activity, chargeInfo, result)
        }
            .addOnFailureListener { e ->
                onProductQueryError(this, e)
            }
    }

    /**
     * 获取未消耗的商品
     */
    private fun queryOwnedPurchases(activity: Activity, chargeInfo: SdkChargeInfo) {
        val ownedPurchasesReq = OwnedPurchasesReq()
        // 商品类型：0（消耗型）、1（非消耗型）、2（订阅型）。
        ownedPurchasesReq.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
        // Only consumable purchases are listed, which matches the price type used for the new
        // purchase.
        val ownedPurchasesTask = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq)
        ownedPurchasesTask.addOnSuccessListener { result ->
            onOwnedPurchasesResult(this, activity, chargeInfo, result)

        }.addOnFailureListener { e ->
            onOwnedQueryError(this, e)
        }

    }

    companion object {
        /**
         * A single shared instance means the object that started a payment is the one that
         * onActivityResult reaches. SYNCHRONIZED makes concurrent first access create it only
         * once.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HuaweiIapPay()
        }
        fun getInstanceLazy() = instance

        private fun onOwnedQueryError(pay: HuaweiIapPay, e: Exception) {
            pay.logException(e)
            pay.callback.onResult(-1, "查询未消耗订单异常")
        }

        private fun onProductQueryError(pay: HuaweiIapPay, e: Exception) {
            pay.logException(e)
            pay.callback.onResult(-1, "查询商品信息发生异常")
        }

        private fun onOwnedPurchasesResult(pay: HuaweiIapPay, activity: Activity, chargeInfo: SdkChargeInfo, result: OwnedPurchasesResult) {
            if (null == result.inAppPurchaseDataList || result.inAppPurchaseDataList.isEmpty()) {

                /*
                    没有未消耗的商品，进入正常支付流程
                */
                pay.queryProductInfo(activity, chargeInfo)


            } else {

                /*
                    检测到有未消耗的商品，直接返回第一条的购买数据
                */
                val purchaseData = result.inAppPurchaseDataList[0] as String
                // Only the first owned purchase is reported, with its signature taken from the
                // same index of inAppSignature. No new payment is started for chargeInfo.
                val signature = result.inAppSignature[0] as String
                val orderData = JSONObject()
                val tempPurchaseData = JSONObject(purchaseData)
                /*
                    华为是通过创建订单，将游戏方的参数透传给支付结果的，
                    所以支付结果需要用下面的写法才能取出华为方(固定结构)和游戏方自定义的(可变结构)字段
                */
                val customOrderId = if (JsonUtils.hasJsonKey(tempPurchaseData, "developerPayload")) {
                    /*
                        developerPayload  华为支付方传递的自定义参数-游戏方自定义的字段
                    */
                    tempPurchaseData.getString("developerPayload")
                } else {
                    ""
                }

                orderData.put("order_id", customOrderId)
                /*
                    下面参数需要是json字符串格式，
                    所以这里需要自己创建一个 jsonObject来处理
                */
                val purchaseDataObject = JSONObject()
                purchaseDataObject.put("purchase_data", purchaseData)
                purchaseDataObject.put("signature", signature)
                orderData.put("order_notify_data", purchaseDataObject.toString())
                // Code 1 lets the caller tell a leftover purchase from a new one (0). The JSON has
                // the same shape as in onActivityResult, but order_id comes from the leftover
                // purchase's payload, not from chargeInfo.
                pay.callback.onResult(1, orderData.toString())
            }
        }

        private fun onProductInfoResult(pay: HuaweiIapPay, activity: Activity, chargeInfo: SdkChargeInfo, result: ProductInfoResult?) {
            // The product info result is not read; a successful query only moves the flow on to
            // the purchase intent.
            pay.requestPurchaseIntent(activity, chargeInfo)
        }

    }

    private fun logException(e: Exception) {
        // Failures are logged at debug level, with only the exception message.
        Logger.d("华为支付发生异常, msg: " + e.message);
    }
}
