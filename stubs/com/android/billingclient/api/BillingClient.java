// Stand-in for Google Play Billing 8.x: com.android.billingclient.api.BillingClient. Play billing is a
// service that can't be had here: this client connects at once, owns nothing, lists the app's products and
// every purchase flow (the purchase screen, ProxyBillingActivity) ends as cancelled by the user, unless a test
// has set a purchase through PlayBillingStandIn. Callbacks arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;
    private volatile boolean ended;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored, and build() never checks that this was called. The real Play
         * Billing Library's build() throws IllegalArgumentException when pending purchases were
         * not enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        ended = false;
        // Setup here always succeeds on the next main-loop turn, unless endConnection ran before
        // it. The real client binds to the Play Store's billing service and can fail or be
        // disconnected.
        MAIN.post(() -> {
            if (ended) {
                return;
            }
            ready = true;
            PlayBillingStandIn.connected(this, true);
            listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
        PlayBillingStandIn.connected(this, false);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        if (!ready) {
            MAIN.post(() -> listener.onQueryPurchasesResponse(disconnected(), Collections.<Purchase>emptyList()));
            return;
        }
        final List<Purchase> owned = PlayBillingStandIn.ownedPurchases(params.productType);
        MAIN.post(() -> listener.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK, ""), owned));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!ready) {
            MAIN.post(() -> listener.onProductDetailsResponse(disconnected(),
                    new QueryProductDetailsResult(Collections.<ProductDetails>emptyList(),
                            Collections.<UnfetchedProduct>emptyList())));
            return;
        }
        // The stand-in store lists the app's products (PlayBillingStandIn.PRODUCTS).
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (!PlayBillingStandIn.PRODUCTS.contains(product.productId)) {
                unfetched.add(new UnfetchedProduct(product.productId, product.productType));
            } else {
                found.add(new ProductDetails(product.productId, product.productType));
            }
        }
        final QueryProductDetailsResult result = new QueryProductDetailsResult(found, unfetched);
        MAIN.post(() -> listener.onProductDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""), result));
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (params.productDetailsParamsList.isEmpty()) {
            return BillingResult.of(BillingResponseCode.DEVELOPER_ERROR, "No product details given.");
        }
        final ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        // Play's purchase screen; it answers through the receiver as it finishes.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode != BillingResponseCode.OK) {
                    // The user closed the purchase page: nothing was bought.
                    purchasesUpdatedListener.onPurchasesUpdated(BillingResult.of(resultCode, "User canceled."), null);
                    return;
                }
                List<Purchase> purchases = new ArrayList<>();
                for (Purchase p : PlayBillingStandIn.ownedPurchases(ProductType.INAPP)) {
                    if (p.purchaseToken.equals(resultData.getString(ProxyBillingActivity.RESULT_PURCHASE_TOKEN))) purchases.add(p);
                }
                purchasesUpdatedListener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.OK, ""), purchases);
            }
        };
        activity.startActivity(new Intent(activity, ProxyBillingActivity.class)
                .putExtra(ProxyBillingActivity.EXTRA_PRODUCT_ID, details.productId)
                .putExtra(ProxyBillingActivity.EXTRA_ACCOUNT_ID, params.obfuscatedAccountId)
                .putExtra(ProxyBillingActivity.EXTRA_RESULT_RECEIVER, receiver));
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final ConsumeResult result = consumeNow(params);
        MAIN.post(() -> listener.onConsumeResponse(result.getBillingResult(), params.purchaseToken));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, final BillingConfigResponseListener listener) {
        if (!ready) {
            MAIN.post(() -> listener.onBillingConfigResponse(disconnected(), null));
            return;
        }
        // The country comes from the device's default locale, with US used when the locale has
        // none. Real Play answers with the billing country of the user's Play account.
        String country = Locale.getDefault().getCountry();
        final BillingConfig config = new BillingConfig(country == null || country.isEmpty() ? "US" : country);
        MAIN.post(() -> listener.onBillingConfigResponse(BillingResult.of(BillingResponseCode.OK, ""), config));
    }

    /** Consumes at once; used by consumeAsync and by the suspending consumePurchase. */
    ConsumeResult consumeNow(ConsumeParams params) {
        if (!ready) {
            return new ConsumeResult(disconnected());
        }
        if (PlayBillingStandIn.consume(params.purchaseToken)) {
            return new ConsumeResult(BillingResult.of(BillingResponseCode.OK, ""));
        }
        return new ConsumeResult(BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user."));
    }

    private static BillingResult disconnected() {
        return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }
}
