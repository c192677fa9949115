// Stand-in for the Qiyu SDK's registry of link addresses. The link-balancing service that hands them out can't be had
// here: addresses are added to a pool with add. A pool hands out the first address not marked failed.
package com.qiyukf;

import com.qiyukf.nimlib.push.net.lbs.LinkAddress;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinkRegistry {
    private static final Pool WEB_SOCKET_POOL = new Pool();

    public static Pool getWebSocketPool() {
        return WEB_SOCKET_POOL;
    }

    public static class Pool {
        private final List<LinkAddress> addresses = new CopyOnWriteArrayList<>();
        private final Set<String> failed = ConcurrentHashMap.newKeySet();

        public void add(LinkAddress address) {
            addresses.add(address);
        }

        public LinkAddress getAddress() {
            for (LinkAddress address : addresses) {
                if (!failed.contains(address.toString())) {
                    return address;
                }
            }
            return null;
        }

        public void markAvailable(String host, int port) {
            failed.remove(host + ":" + port);
        }

        public void markFailed(LinkAddress address) {
            failed.add(address.toString());
        }
    }
}
