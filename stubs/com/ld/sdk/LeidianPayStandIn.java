// Test hook of the LDPlayer (Leidian) SDK stand-in (no counterpart in the real SDK). The charge view ends as
// cancelled unless a test calls setPendingPurchase. No main code calls this class.
package com.ld.sdk;

public final class LeidianPayStandIn {
    private static boolean pendingPurchase;

    private LeidianPayStandIn() {
    }

    /** The next showChargeView (by a signed-in user) ends with onSuccess. Used once. */
    public static synchronized void setPendingPurchase() {
        pendingPurchase = true;
    }

    public static synchronized void reset() {
        pendingPurchase = false;
    }

    static synchronized boolean takePendingPurchase() {
        boolean pending = pendingPurchase;
        pendingPurchase = false;
        return pending;
    }
}
