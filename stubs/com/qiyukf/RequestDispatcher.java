// Stand-in for the Qiyu SDK's request dispatcher. The link to the server can't be had here: dispatched requests wait
// in order, each under a new trace id, and a response is taken to answer the oldest waiting request.
package com.qiyukf;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

public class RequestDispatcher {
    private static final RequestDispatcher INSTANCE = new RequestDispatcher();
    private final Deque<Object> waiting = new ArrayDeque<>();
    private volatile String traceId;

    public static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void dispatch(Object request, Priority priority) {
        traceId = UUID.randomUUID().toString();
        waiting.add(request);
    }

    public void dispatch(ResponseCallback callback) {
        dispatch(callback.request, Priority.NORMAL);
    }

    public synchronized Object findRequest(BaseCommand response) {
        return waiting.poll();
    }

    public String getTraceId() {
        return traceId;
    }
}
