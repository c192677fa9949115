// Stand-in for the Qiyu SDK's WebSocket probe settings, in milliseconds.
package com.qiyukf;

public class WebSocketProbeConfig {
    public static long getConnectTimeout() {
        return 10_000L;
    }

    public static long getReadTimeout() {
        return 10_000L;
    }

    public static long getWriteTimeout() {
        return 10_000L;
    }

    public static long getAwaitTimeout() {
        return 15_000L;
    }
}
