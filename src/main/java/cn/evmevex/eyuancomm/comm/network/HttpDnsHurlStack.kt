/*
 * Opens HTTP connections through the normal Volley path, but when the system DNS lookup of a
 * hostname fails with an unknown-host style error, it resolves the name through an HttpDNS
 * resolver and connects to the returned IP instead. createConnection is the entry point and falls
 * back to connectViaHttpDns. That method checks a cache shared by every instance before it asks
 * the resolver. connectWithIp then puts the IP into the URL but keeps the original host for the
 * Host header and the certificate check. Cached IPs expire five minutes after they are resolved,
 * and expired entries are dropped only when they are read.
 */
package cn.evmevex.eyuancomm.comm.network

import android.content.Context
import android.util.Log
import cn.evmevex.eyuancomm.comm.utils.Logger
import com.android.volley.toolbox.HurlStack
import com.tencent.msdk.dns.MSDKDnsResolver
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

/**
 * 系统 DNS 解析失败时改用 HttpDNS 解析的 HurlStack。
 * 内置缓存：解析结果写入内存，TTL=5 分钟。
 */
class HttpDnsHurlStack(
    private val context: Context,
    private val urlFilter: (String) -> Boolean = { true }
) : HurlStack() {

    // Only IOExceptions that isUnknownHostError classifies as resolution failures start the
    // HttpDNS fallback; any other I/O error propagates unchanged to Volley.
    override fun createConnection(url: URL): HttpURLConnection {
        val host = url.host

        // 已经是 IP 的直连
        if (isIpv4(host)) {
            return super.createConnection(url)
        }

        // 先走系统DNS
        try {
            Logger.d("HttpDnsHurlStack", "system dns $host")
            // The connection resolves only when it connects, after this method; ask the resolver here (a proxy resolves itself).
            if (ProxySelector.getDefault().select(url.toURI()).first() == Proxy.NO_PROXY) InetAddress.getByName(host)
            return super.createConnection(url)
        } catch (e: IOException) {
            if (!isUnknownHostError(e)) throw e
            Log.w("HttpDnsHurlStack", "system dns fail -> httpdns", e)
            return connectViaHttpDns(url)
        }
    }

    /* -------------------------------------------------------------- */
    /* 私有实现，抽离主流程方便阅读 */

    private fun connectViaHttpDns(url: URL): HttpURLConnection {
        val host = url.host
        /* 1️⃣ 缓存命中 */
        getCachedIp(host)?.let { ip ->
            Logger.e("HttpDnsHurlStack", "cache hit $host->$ip")
            // A cache hit skips the resolver entirely, so a host whose system DNS keeps failing is
            // served the same IP until five minutes after that IP was resolved; a hit does not
            // extend the expiry.
            return connectWithIp(url, host, ip)
        }

        /* 2️⃣ 调用 HttpDNS SDK */
        val ip = resolveHttpDns(host)
        // Null and empty results both end in the IOException below, and a failed lookup is not
        // cached, so the next request asks the resolver again.
        if (ip != null && ip.isNotEmpty()) {
            cacheIp(host, ip)
            Logger.e("HttpDnsHurlStack", "httpdns $host->$ip")
            return connectWithIp(url, host, ip)
        }
        throw IOException("HttpDNS resolve fail")
    }

    // 判定是不是 UnknownHostException 系类问题
    private fun isUnknownHostError(e: IOException): Boolean {
        // Matching the lowercased message also catches exceptions of other types that carry
        // resolver-failure text; a null message becomes empty and matches neither phrase.
        val msg = e.message?.lowercase() ?: ""
        return e is UnknownHostException ||
                msg.contains("unable to resolve host") ||
                msg.contains("no address associated")
    }

    /**
     * 根据解析到的 ip 建立连接。
     * 使用原始域名做 Host 头；如果是 HTTPS，用原始域名校验证书，既满足证书又能走 IP 直连。
     */
    private fun connectWithIp(url: URL, host: String, ip: String): HttpURLConnection {
        // 把 URL 中的域名替换成 IP
        val ipUrl = URL(url.protocol, ip, url.port, url.file)
        // The port is kept as in the original URL, so -1 (no explicit port) still selects the
        // protocol default, and file carries the path and the query.
        val conn = super.createConnection(ipUrl)
        // 发送 Host Header
        conn.setRequestProperty("Host", host)

        if (conn is HttpsURLConnection) {
            // 用系统默认校验器按原始域名校验证书
            val defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
            // The certificate is checked against the original domain rather than the IP the socket
            // reached, because the server certificate is issued for the domain.
            conn.hostnameVerifier = HostnameVerifier { _, session ->
                defaultHostnameVerifier.verify(host, session)
            }
        }
        return conn
    }

    /* -------------------------------------------------------------- */
    /*         一些小工具函数：缓存、解析、简单 IPv4 判定              */

    private fun cacheIp(host: String, ip: String) {
        // The expiry is an absolute epoch-millisecond time: resolving at time t stores t + 300000.
        dnsCache[host] = CacheEntry(ip, System.currentTimeMillis() + DEFAULT_TTL)
    }

    private fun getCachedIp(host: String): String? {
        val entry = dnsCache[host] ?: return null
        // The comparison is strictly greater, so a read at exactly the expire millisecond still
        // hits; this is the only place entries are removed from the map.
        if (System.currentTimeMillis() > entry.expire) {
            dnsCache.remove(host)
            return null
        }
        return entry.ip
    }

    private fun isIpv4(host: String): Boolean = host.matches(Regex("""\d+\.\d+\.\d+\.\d+"""))

    private fun resolveHttpDns(host: String): String? {
        return try {
            val result = MSDKDnsResolver.getInstance().getAddrByName(host)
            if (result.isNullOrEmpty() || result.startsWith("0;")) null else result.split(";")
                .firstOrNull()
        } catch (e: Exception) {
            // Any resolver exception is logged and becomes null, which connectViaHttpDns turns
            // into an IOException.
            Log.e("HttpDnsHurlStack", "resolve fail", e)
            null
        }
    }

    /* -------------------------------------------------------------- */
    /*                         内存缓存存储                           */

    /** DNS 缓存池：域名 -> 缓存的 ip 及过期时间 */
    companion object {
        private const val DEFAULT_TTL = 5 * 60 * 1000L          // 5 分钟
        /**
         * The map lives in the companion object, so all instances share one cache, and
         * ConcurrentHashMap lets concurrent request threads read and write it.
         */
        private val dnsCache = ConcurrentHashMap<String, CacheEntry>()
    }

    data class CacheEntry(val ip: String, val expire: Long)
}
