// Test hook and purchase store of the HUAWEI IAP stand-in (no counterpart in the real library). Nothing is
// owned and every purchase page ends as cancelled, unless a test calls setPendingPurchase or
// addOwnedPurchase. No main code calls this class. As with real consumables, a bought purchase stays owned
// (reported by obtainOwnedPurchases) until reset(): the client never consumes it.
package com.huawei.hms.iap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class HuaweiIapStandIn {
    private static final Object LOCK = new Object();
    private static final List<String[]> OWNED = new ArrayList<>();
    private static boolean pendingPurchase;

    private HuaweiIapStandIn() {
    }

    /** The next purchase page ends paid (returnCode 0) for the requested product and developerPayload. Used once. */
    public static void setPendingPurchase() {
        synchronized (LOCK) {
            pendingPurchase = true;
        }
    }

    /** Adds an owned, unconsumed consumable purchase. Returns its purchaseToken. */
    public static String addOwnedPurchase(String productId, String developerPayload) {
        String[] purchase = newOwnedPurchase(null, productId, developerPayload);
        try {
            return new JSONObject(purchase[0]).getString("purchaseToken");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets the pending purchase and every owned purchase. */
    public static void reset() {
        synchronized (LOCK) {
            pendingPurchase = false;
            OWNED.clear();
        }
    }

    /** {inAppPurchaseData, signature} of a new owned purchase when one is pending, else null. */
    static String[] takePendingPurchase(String packageName, String productId, String developerPayload) {
        synchronized (LOCK) {
            if (!pendingPurchase) {
                return null;
            }
            pendingPurchase = false;
        }
        return newOwnedPurchase(packageName, productId, developerPayload);
    }

    static void ownedPurchases(List<String> data, List<String> signatures) {
        synchronized (LOCK) {
            for (String[] p : OWNED) {
                data.add(p[0]);
                signatures.add(p[1]);
            }
        }
    }

    private static String[] newOwnedPurchase(String packageName, String productId, String developerPayload) {
        long now = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "STANDIN" + now);
            if (packageName != null) {
                json.put("packageName", packageName);
            }
            json.put("productId", productId);
            json.put("kind", 0);
            json.put("purchaseTime", now);
            json.put("purchaseState", 0);
            if (developerPayload != null) {
                json.put("developerPayload", developerPayload);
            }
            json.put("purchaseToken", "standin-" + UUID.randomUUID());
            json.put("consumptionState", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String[] purchase = {json.toString(), "STAND-IN-UNSIGNED"};
        synchronized (LOCK) {
            OWNED.add(purchase);
        }
        return purchase;
    }
}
