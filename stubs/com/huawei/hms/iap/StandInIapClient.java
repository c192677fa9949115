// The IapClient of the HUAWEI IAP stand-in (no counterpart in the real library). Payment is a service that
// can't be had here: the environment is ready (one signed-in HUAWEI ID), products are listed, nothing is
// owned, and the purchase page ends as cancelled by the user (returnCode 60000) unless a test has set a
// purchase through HuaweiIapStandIn. The purchase page's result is handed to the activity's
// onActivityResult on the main thread, as Android would after the page closes.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Completes each task before returning it, without HMS Core; the results come only from the
 * request and HuaweiIapStandIn.
 */
final class StandInIapClient implements IapClient {
    static final int ORDER_STATE_SUCCESS = 0;
    static final int ORDER_STATE_CANCEL = 60000;
    static final int ORDER_STATE_FAILED = -1;

    private static final String EXTRA_RETURN_CODE = "standin.iap.returnCode";
    private static final String EXTRA_PURCHASE_DATA = "standin.iap.inAppPurchaseData";
    private static final String EXTRA_SIGNATURE = "standin.iap.inAppDataSignature";

    private final Activity activity;

    StandInIapClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Task<IsEnvReadyResult> isEnvReady() {
        return done(new IsEnvReadyResult());
    }

    @Override
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        // Other price types get empty lists; the real call also reports non-consumables and
        // subscriptions.
        if (req.getPriceType() == PriceType.IN_APP_CONSUMABLE) {
            HuaweiIapStandIn.ownedPurchases(data, signatures);
        }
        return done(new OwnedPurchasesResult(data, signatures));
    }

    @Override
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        // The request is ignored and no products are returned, unlike the real call.
        return done(new ProductInfoResult());
    }

    @Override
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        // No product check is made and req.getPriceType() is ignored: any product id opens the
        // page, and a paid result is always a consumable.
        return done(new PurchaseIntentResult(new PurchasePageStatus(req.getProductId(), req.getDeveloperPayload())));
    }

    @Override
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return new PurchaseResultInfo(ORDER_STATE_FAILED, null, null);
        }
        return new PurchaseResultInfo(
                data.getIntExtra(EXTRA_RETURN_CODE, ORDER_STATE_FAILED),
                data.getStringExtra(EXTRA_PURCHASE_DATA),
                data.getStringExtra(EXTRA_SIGNATURE));
    }

    private static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    /** The status of a created purchase: its resolution is the purchase page. */
    private static final class PurchasePageStatus extends Status {
        private final String productId;
        private final String developerPayload;

        PurchasePageStatus(String productId, String developerPayload) {
            super(0, "Success");
            this.productId = productId;
            this.developerPayload = developerPayload;
        }

        @Override
        public boolean hasResolution() {
            return true;
        }

        @Override
        public void startResolutionForResult(final Activity activity, final int requestCode) {
            final String packageName = activity.getPackageName();
            // The result arrives without the activity being paused and resumed, unlike a real
            // purchase page, whose return calls onActivityResult just before onResume.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                Intent data = new Intent();
                int resultCode;
                String[] purchase = HuaweiIapStandIn.takePendingPurchase(packageName, productId, developerPayload);
                if (purchase == null) {
                    resultCode = Activity.RESULT_CANCELED;
                    data.putExtra(EXTRA_RETURN_CODE, ORDER_STATE_CANCEL);
                } else {
                    resultCode = Activity.RESULT_OK;
                    data.putExtra(EXTRA_RETURN_CODE, ORDER_STATE_SUCCESS);
                    data.putExtra(EXTRA_PURCHASE_DATA, purchase[0]);
                    data.putExtra(EXTRA_SIGNATURE, purchase[1]);
                }
                deliverActivityResult(activity, requestCode, resultCode, data);
            });
        }
    }

    private static void deliverActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.w("HuaweiIapStandIn", "purchase page result dropped: the activity is gone");
            return;
        }
        Method method;
        try {
            method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w("HuaweiIapStandIn", "cannot deliver the purchase page result", e);
            return;
        }
        try {
            method.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            Log.w("HuaweiIapStandIn", "cannot deliver the purchase page result", e);
        }
    }
}
