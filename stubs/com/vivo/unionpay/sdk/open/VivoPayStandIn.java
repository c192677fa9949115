// Test hook of the vivo union SDK stand-in (no counterpart in the real SDK). pay ends as cancelled unless a
// test calls setPendingPurchase. No main code calls this class.
package com.vivo.unionpay.sdk.open;

public final class VivoPayStandIn {
    private static boolean pendingPurchase;

    private VivoPayStandIn() {
    }

    /** The next pay (by a signed-in user) ends with code 0 (paid). Used once. */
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
