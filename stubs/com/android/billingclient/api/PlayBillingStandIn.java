// Test hook and purchase store of the Google Play Billing stand-in (no counterpart in the real library).
// Nothing is owned and every purchase flow ends as cancelled, unless a test calls setPendingPurchase or
// addOwnedPurchase. Also the store's list of the app's products (PRODUCTS). No main code calls this class.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class PlayBillingStandIn {

    /** The app's in-app products as its store listing names them (the ids the game server's orders name). */
    static final List<String> PRODUCTS = Arrays.asList("com.vnpay.gem60", "com.vnpay.gem300", "com.vnpay.gem980");

    private static final Object LOCK = new Object();
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static Integer pendingPurchaseState;
    private static final Set<BillingClient> CONNECTED = new HashSet<>();

    private PlayBillingStandIn() {
    }

    /**
     * The next launchBillingFlow ends with a purchase in this state (Purchase.PurchaseState.PURCHASED or
     * PENDING) for the flow's product and obfuscated account id. It is used once; the purchase then stays
     * owned until consumed.
     */
    public static void setPendingPurchase(int purchaseState) {
        if (purchaseState != Purchase.PurchaseState.PURCHASED && purchaseState != Purchase.PurchaseState.PENDING) {
            throw new IllegalArgumentException("purchaseState must be PURCHASED or PENDING");
        }
        synchronized (LOCK) {
            pendingPurchaseState = purchaseState;
        }
    }

    /**
     * Adds an owned, unconsumed PURCHASED in-app purchase (an unfinished order, or a pre-registration
     * reward when obfuscatedAccountId is null or empty). Returns its purchase token.
     */
    public static String addOwnedPurchase(String productId, String obfuscatedAccountId) {
        return newOwnedPurchase(null, productId, obfuscatedAccountId, Purchase.PurchaseState.PURCHASED).purchaseToken;
    }

    /** The tokens of the purchases owned and not consumed. */
    public static List<String> ownedPurchaseTokens() {
        List<String> tokens = new ArrayList<>();
        for (Purchase p : ownedPurchases(BillingClient.ProductType.INAPP)) tokens.add(p.purchaseToken);
        return tokens;
    }

    /** How many billing clients are connected to Play and not ended. */
    public static int connectedClients() {
        synchronized (LOCK) {
            return CONNECTED.size();
        }
    }

    /** Forgets the pending purchase, every owned purchase and the connections. */
    public static void reset() {
        synchronized (LOCK) {
            pendingPurchaseState = null;
            OWNED.clear();
            CONNECTED.clear();
        }
    }

    static void connected(BillingClient client, boolean connected) {
        synchronized (LOCK) {
            if (connected) {
                CONNECTED.add(client);
            } else {
                CONNECTED.remove(client);
            }
        }
    }

    static Integer takePendingPurchase() {
        synchronized (LOCK) {
            Integer state = pendingPurchaseState;
            pendingPurchaseState = null;
            return state;
        }
    }

    static Purchase newOwnedPurchase(String packageName, String productId, String obfuscatedAccountId, int state) {
        String token = "standin-" + UUID.randomUUID();
        long now = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA.STANDIN-" + Long.toHexString(now).toUpperCase());
            if (packageName != null) {
                json.put("packageName", packageName);
            }
            json.put("productId", productId);
            json.put("purchaseTime", now);
            // Play's purchase JSON: 0 purchased, 4 pending (Purchase.getPurchaseState maps them to 1 and 2)
            json.put("purchaseState", state == Purchase.PurchaseState.PURCHASED ? 0 : 4);
            json.put("purchaseToken", token);
            json.put("quantity", 1);
            if (obfuscatedAccountId != null && !obfuscatedAccountId.isEmpty()) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            json.put("acknowledged", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = new Purchase(token, state, obfuscatedAccountId, json.toString());
        synchronized (LOCK) {
            OWNED.add(purchase);
        }
        return purchase;
    }

    static List<Purchase> ownedPurchases(String productType) {
        synchronized (LOCK) {
            if (!BillingClient.ProductType.INAPP.equals(productType)) {
                return new ArrayList<>();
            }
            return new ArrayList<>(OWNED);
        }
    }

    /** Removes an owned PURCHASED purchase; false when no such purchase is owned. */
    static boolean consume(String purchaseToken) {
        synchronized (LOCK) {
            Iterator<Purchase> it = OWNED.iterator();
            while (it.hasNext()) {
                Purchase p = it.next();
                if (p.purchaseToken.equals(purchaseToken) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    it.remove();
                    return true;
                }
            }
            return false;
        }
    }
}
