// Stand-in for the Qiyu SDK's network types that DnsFailoverManager picks its DNS servers by; FAILED is the state
// after resolution failed.
package com.qiyukf;

public enum NetworkType {
    WIFI, MOBILE, PROXY, ETHERNET, OTHER, FAILED
}
