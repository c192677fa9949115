// Stand-in for the Qiyu SDK's network settings: the read and write timeout of a link, in milliseconds.
package com.qiyukf;

public class NetworkConfig {
    public static long getIoTimeout() {
        return 30_000L;
    }
}
