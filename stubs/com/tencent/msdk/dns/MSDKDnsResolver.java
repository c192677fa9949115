// Stand-in for Tencent HTTPDNS (com.tencent.msdk.dns.MSDKDnsResolver): the HTTPDNS service can't be had here, so
// names are resolved through the system resolver; when the system property httpdns.records names a file (hosts-file
// lines "ip name..."), the service's own view of those names answers first. Answers keep the service's form
// "ipv4;ipv6", "0" for a missing family ("0;0" when the name does not resolve).
package com.tencent.msdk.dns;

import android.content.Context;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MSDKDnsResolver {
    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();
    private DnsConfig config;

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    public void init(Context context, DnsConfig config) {
        if (config.dnsId == null || config.dnsId.isEmpty()) throw new IllegalArgumentException("dnsId is empty");
        this.config = config;
        for (String domain : config.preLookupDomains) {
            new Thread(() -> getAddrByName(domain), "httpdns-prelookup").start();
        }
    }

    public String getAddrByName(String domain) {
        String v4 = "0";
        String v6 = "0";
        if (config != null) {
            try {
                for (InetAddress address : records(domain)) {
                    if (address instanceof Inet4Address && v4.equals("0")) v4 = address.getHostAddress();
                    if (address instanceof Inet6Address && v6.equals("0")) v6 = address.getHostAddress();
                }
            } catch (Exception e) {
                // unresolved: "0;0"
            }
        }
        return v4 + ";" + v6;
    }

    private static InetAddress[] records(String domain) throws Exception {
        String file = System.getProperty("httpdns.records");
        if (file != null) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                String[] words = line.replaceFirst("#.*", "").trim().split("\\s+");
                for (int i = 1; i < words.length; i++) {
                    if (words[i].equalsIgnoreCase(domain)) return new InetAddress[] {InetAddress.getByName(words[0])};
                }
            }
        }
        return InetAddress.getAllByName(domain);
    }
}
