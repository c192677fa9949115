/*
 * Keeps one shared, ordered list of DNS servers chosen by network type, plus an index to the
 * current one, and moves that index on failure. updateServers builds the list and resets the
 * index, so it must run before the other methods can find a server; reset empties everything
 * again. recordRequest drives switching: two requests less than one second apart advance to the
 * next server. isServerAvailable reports whether a current server exists, and once 20 seconds have
 * passed since a switch while on the last server, it rewinds to the first. Every public method
 * synchronizes on the instance, so the index, list and times change only under that lock.
 */
package com.qiyukf;

import com.qiyukf.httpdns.util.CollectionUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * dns的failover管理类
 */
public class DnsFailoverManager {

    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DnsFailoverManager instance;
    /**
     * Position in servers of the active server; an index past the end makes currentServer return
     * null.
     */
    private int serverIndex = 0;//默认第一个
    /**
     * Time of the last switch or rewind; -1 means none since construction or reset, which turns
     * off the 20-second rewind.
     */
    private long lastSwitchTime = -1L;
    /**
     * Holds at most one timestamp, the earlier request not yet paired with a later one.
     */
    private final List<Long> requestTimes = new LinkedList<>();
    /**
     * Order is the failover order; after updateServers the public server is always last.
     */
    private List<DnsServer> servers = new ArrayList<>();

    private DnsFailoverManager() {
    }

    public static DnsFailoverManager getInstance() {
        if (instance == null) {
            synchronized (DnsFailoverManager.class) {
                if (instance == null) {
                    instance = new DnsFailoverManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据网络类型更新服务器列表
     *
     * @param newType 网络类型
     */
    public synchronized void updateServers(NetworkType newType) {
        if (servers == null) {
            return;
        }

        // a rebuilt list is used from its first server
        serverIndex = 0;
        servers.clear();
        // 按网络类型的序号选择服务器
        switch (newType.ordinal()) {
            case 0:
                servers.add(LocalDnsServer.Holder.get());
                break;
            case 1:
                servers.add(MobileDnsServer.Holder.get());
                servers.add(LocalDnsServer.Holder.get());
                break;
            case 2:
                servers.add(ProxyDnsServer.Holder.get());
                servers.add(LocalDnsServer.Holder.get());
                break;
            case 5:
                servers.add(AlternateDnsServer.Holder.get());
                break;
        }
        //默认添加public dns
        servers.add(PublicDnsServer.Holder.get());
    }

    /**
     * 当前dns server是否可用
     * 距上次切换超过20秒时，若当前已是最后一个，则从第一个重新开始
     *
     * @return false表示状态为FAILED
     */
    public synchronized boolean isServerAvailable() {
        NetworkType newType;
        DnsServer newServer;

        // Null when the list is empty, as before the first updateServers or after reset.
        DnsServer server = currentServer();
        if (server == null) {
            newType = NetworkType.FAILED;
        } else {
            newType = server.getNetworkType();
            // The rewind check needs at least one earlier switch and 20 seconds since it.
            if (lastSwitchTime != -1L && System.currentTimeMillis() - lastSwitchTime >= 20000L) {
                newServer = null;
                if (!CollectionUtils.isEmpty(servers)) {
                    //若当前是最后一个，则从第一个重新开始
                    if (serverIndex >= servers.size() - 1) {
                        serverIndex = 0;
                        newServer = currentServer();
                        if (newServer != null) {
                            lastSwitchTime = System.currentTimeMillis();
                            newServer.activate();
                        }
                    } else {
                        newServer = currentServer();
                    }
                }
                newType = newServer == null
                        ? NetworkType.FAILED : newServer.getNetworkType();
            }
        }

        // False when there is no current server or its network type is FAILED.
        return newType != NetworkType.FAILED;
    }

    /**
     * 重置dns状态
     */
    public synchronized void reset() {
        // with the list empty, currentServer returns null until updateServers refills it
        serverIndex = 0;
        lastSwitchTime = -1L;

        servers.clear();
        requestTimes.clear();
    }

    /**
     * 记录请求时间，1秒内再次请求时切换到下一个dns server
     */
    public synchronized void recordRequest(long nowTime) {
        if (requestTimes == null) {
            return;
        }
        // The first request is only stored and cannot trigger a switch.
        if (requestTimes.size() < 1) {
            requestTimes.add(nowTime);
        } else if (nowTime - requestTimes.get(0) < 1000L) {
            switchServer();
            //重置
            requestTimes.clear();
        } else {
            requestTimes.remove(0);
            requestTimes.add(nowTime);
        }
    }

    /**
     * Steps forward one server without wrapping. Returns the new server, or null when the list is
     * empty or already on its last entry; only isServerAvailable rewinds.
     */
    private synchronized DnsServer switchServer() {
        if (CollectionUtils.isEmpty(servers)) {
            return null;
        }
        //若当前不是最后一个，则切换到下一个
        if (serverIndex < (servers.size() - 1)) {
            ++serverIndex;
            DnsServer server = servers.get(serverIndex);
            if (server != null) {
                lastSwitchTime = System.currentTimeMillis();
                server.activate();
            }
            return server;
        }
        return null;
    }

    /**
     * An empty list or an out-of-range index raises an exception that is turned into null.
     */
    private synchronized DnsServer currentServer() {
        try {
            return servers.get(serverIndex);
        } catch (Exception e) {
            return null;
        }
    }
}
