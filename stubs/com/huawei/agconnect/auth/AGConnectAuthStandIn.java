// Test hook of the AppGallery Connect Auth stand-in (no counterpart in the real library). The stand-in is a
// singleton, as the real one is per process; tests that start the app again call reset, as a new process
// starts with no token listener and nobody signed in. No main code calls this class.
package com.huawei.agconnect.auth;

public final class AGConnectAuthStandIn {
    private AGConnectAuthStandIn() {
    }

    public static void reset() {
        AGConnectAuth.getInstance().reset();
    }
}
