// Stand-in for the Qiyu SDK's ProxyDnsServer: hands out the proxy's DNS server (see DnsServer).
package com.qiyukf;

public class ProxyDnsServer {
    public static class Holder {
        public static DnsServer get() {
            return DnsServer.PROXY;
        }
    }
}
