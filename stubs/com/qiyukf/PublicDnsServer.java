// Stand-in for the Qiyu SDK's PublicDnsServer: hands out the public DNS server (see DnsServer).
package com.qiyukf;

public class PublicDnsServer {
    public static class Holder {
        public static DnsServer get() {
            return DnsServer.PUBLIC;
        }
    }
}
