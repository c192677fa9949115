// Stand-in for the Qiyu SDK's DNS servers that DnsFailoverManager chooses among, one of each kind (LocalDnsServer ...
// PublicDnsServer hand them out). Each serves one network type; the alternate server is the one for FAILED.
// activate makes a server the one names are resolved through.
package com.qiyukf;

public class DnsServer {
    static final DnsServer LOCAL = new DnsServer(NetworkType.WIFI);
    static final DnsServer MOBILE = new DnsServer(NetworkType.MOBILE);
    static final DnsServer PROXY = new DnsServer(NetworkType.PROXY);
    static final DnsServer ALTERNATE = new DnsServer(NetworkType.FAILED);
    static final DnsServer PUBLIC = new DnsServer(NetworkType.OTHER);
    static volatile DnsServer active;

    private final NetworkType networkType;

    private DnsServer(NetworkType networkType) {
        this.networkType = networkType;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public void activate() {
        active = this;
    }
}
