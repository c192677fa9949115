// Stand-in for Tencent HTTPDNS's resolver settings (com.tencent.msdk.dns.DnsConfig): the builder keeps what the
// caller sets.
package com.tencent.msdk.dns;

import java.util.Arrays;
import java.util.List;

public class DnsConfig {
    final String dnsId;
    final String dnsKey;
    final int timeoutMills;
    final List<String> preLookupDomains;

    private DnsConfig(Builder b) {
        dnsId = b.dnsId;
        dnsKey = b.dnsKey;
        timeoutMills = b.timeoutMills;
        preLookupDomains = b.preLookupDomains;
    }

    public static class Builder {
        private String dnsId;
        private String dnsKey;
        private int timeoutMills = 2000;
        private List<String> preLookupDomains = List.of();

        public Builder dnsId(String id) {
            dnsId = id;
            return this;
        }

        public Builder dnsKey(String key) {
            dnsKey = key;
            return this;
        }

        /**
         * No-op here, unlike the real builder, which selects the DES-encrypted HTTP query channel.
         */
        public Builder desHttp() {
            return this;
        }

        public Builder timeoutMills(int mills) {
            timeoutMills = mills;
            return this;
        }

        /**
         * The level is ignored, unlike the real builder.
         */
        public Builder logLevel(int level) {
            return this;
        }

        public Builder preLookupDomains(String... domains) {
            preLookupDomains = Arrays.asList(domains);
            return this;
        }

        public DnsConfig build() {
            return new DnsConfig(this);
        }
    }
}
