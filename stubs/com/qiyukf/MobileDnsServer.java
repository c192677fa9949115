// Stand-in for the Qiyu SDK's MobileDnsServer: hands out the mobile carrier's DNS server (see DnsServer).
package com.qiyukf;

public class MobileDnsServer {
    public static class Holder {
        public static DnsServer get() {
            return DnsServer.MOBILE;
        }
    }
}
