// Stand-in for the Qiyu SDK's cache of AI request ids: an id counts as used from add until it is removed (cancel,
// complete and clear end it the same way).
package com.qiyukf;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RequestIdCache {
    private static final RequestIdCache INSTANCE = new RequestIdCache();
    private final Set<String> used = ConcurrentHashMap.newKeySet();

    public static RequestIdCache getInstance() {
        return INSTANCE;
    }

    public boolean isUsed(String requestId) {
        return used.contains(requestId);
    }

    public void add(String requestId) {
        used.add(requestId);
    }

    public void remove(String requestId) {
        used.remove(requestId);
    }

    public void cancel(String requestId) {
        remove(requestId);
    }

    public void complete(String requestId) {
        remove(requestId);
    }

    public void clear(String requestId) {
        remove(requestId);
    }
}
