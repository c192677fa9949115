// Stand-in for the Qiyu SDK's AlternateDnsServer: hands out the alternate DNS server (see DnsServer).
package com.qiyukf;

public class AlternateDnsServer {
    public static class Holder {
        public static DnsServer get() {
            return DnsServer.ALTERNATE;
        }
    }
}
