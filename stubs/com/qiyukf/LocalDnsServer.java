// Stand-in for the Qiyu SDK's LocalDnsServer: hands out the system's DNS server (see DnsServer).
package com.qiyukf;

public class LocalDnsServer {
    public static class Holder {
        public static DnsServer get() {
            return DnsServer.LOCAL;
        }
    }
}
