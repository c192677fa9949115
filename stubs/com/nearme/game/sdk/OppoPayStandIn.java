// Test hook of the OPPO game SDK stand-in (no counterpart in the real SDK). doPay ends as cancelled unless a
// test calls setPendingPurchase. No main code calls this class.
package com.nearme.game.sdk;

public final class OppoPayStandIn {
    private static boolean pendingPurchase;

    private OppoPayStandIn() {
    }

    /** The next doPay (by a signed-in user) ends paid. Used once. */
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
