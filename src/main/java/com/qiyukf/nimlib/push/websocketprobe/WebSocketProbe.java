package com.qiyukf.nimlib.push.websocketprobe;

import com.qiyukf.ClockUtil;
import com.qiyukf.ConfigStore;
import com.qiyukf.LogUtil;
import com.qiyukf.StringUtil;
import com.qiyukf.TimeUtil;
import com.qiyukf.WebSocketProbeConfig;
import com.qiyukf.nimlib.push.net.lbs.LinkAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketProbe {

    private OkHttpClient client;

    /**
     * Set from newWebSocket and read only by closeWebSocket on timeout or interrupt; onOpen closes
     * through its own parameter, so this field stays set after a successful open.
     */
    private WebSocket webSocket;

    /**
     * Blocks the calling thread for up to the configured await timeout. The codes passed to cb are
     * 200 when the socket opens, -1 on failure, and -4 when the wait times out or is interrupted.
     */
    public void probe(final LinkAddress linkAddress, final ProbeCallback cb) {
        // Shared with OkHttp's listener threads; every add made after newWebSocket is inside
        // synchronized(records), and finish joins the list under the same lock.
        final List<String> records = new ArrayList<>();
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            // A new client is built for every probe. If the call-timeout preference is missing, it
            // defaults to 0 (OkHttp's no call timeout), so only the connect, read and write timeouts bound
            // the call.
            client = new OkHttpClient.Builder()
                    .connectTimeout(WebSocketProbeConfig.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(WebSocketProbeConfig.getReadTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(WebSocketProbeConfig.getWriteTimeout(), TimeUnit.MILLISECONDS)
                    .callTimeout(ConfigStore.getPreferences().getLong("K_LINK_WEBSOCKET_PROBE_ANDROID_CALL_TIMEOUT", 0L), TimeUnit.MILLISECONDS)
                    .build();
            final Request request = new Request.Builder().url(String.format("wss://%s:%s/websocket", linkAddress.host, linkAddress.port)).build();
            // Added before newWebSocket starts the call, so no listener can touch the list yet and
            // no lock is taken.
            records.add(String.format("newWebSocket %s %s", TimeUtil.currentTime(true), ClockUtil.now()));
            webSocket = client.newWebSocket(request, new WebSocketListener() {
                // Lets only one of onOpen and onFailure record an event and finish, even if OkHttp
                // reports a failure after an open.
                private final AtomicBoolean finished = new AtomicBoolean(false);

                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    if (finished.compareAndSet(false, true)) {
                        synchronized (records) {
                            records.add(String.format("onOpen %s %s", TimeUtil.currentTime(true), System.currentTimeMillis()));
                        }
                        ProbeCallback.finish(cb, 200, true, "successfully open", records);
                        // the probe only checks that the socket opens, so it closes it again
                        webSocket.close(1000, "Closing Connection");
                        latch.countDown();
                    }
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    if (finished.compareAndSet(false, true)) {
                        synchronized (records) {
                            records.add(String.format("onFailure %s %s %s %s", t, TimeUtil.currentTime(true), System.currentTimeMillis(), response));
                        }
                        // Passes the throwable's localized message, which can be null.
                        ProbeCallback.finish(cb, -1, false, t.getLocalizedMessage(), records);
                        latch.countDown();
                    }
                }
            });
            try {
                // await returns false when the timeout passes with the count still at 1, meaning
                // neither listener event arrived in time. If one arrives later, its finish call
                // finds cb already finished, so onResult is not called a second time.
                if (!latch.await(WebSocketProbeConfig.getAwaitTimeout(), TimeUnit.MILLISECONDS)) {
                    final String errMsg = String.format("latch.await timeout: %s", linkAddress);
                    LogUtil.error("WebSocketClient", errMsg);
                    ProbeCallback.finish(cb, -4, false, errMsg, records);
                    closeWebSocket();
                }
            } catch (InterruptedException e) {
                final String errMsg = String.format("latch.await interrupted: %s %s", linkAddress, e);
                LogUtil.error("WebSocketClient", errMsg, e);
                ProbeCallback.finish(cb, -4, false, errMsg, records);
                closeWebSocket();
            }
        } catch (Throwable e) {
            LogUtil.error("WebSocketClient", "probe exception", e);
        }
    }

    /**
     * Closes with the normal-closure code 1000 and clears the field, so a second call does
     * nothing; errors from close are logged and swallowed.
     */
    private void closeWebSocket() {
        try {
            if (webSocket != null) {
                webSocket.close(1000, "Closing Connection");
                webSocket = null;
            }
        } catch (Throwable e) {
            LogUtil.error("WebSocketClient", "closeWebSocket exception", e);
        }
    }

    public static abstract class ProbeCallback {
        private final AtomicBoolean finished = new AtomicBoolean(false);

        /**
         * Runs on listener threads and on the probing thread; compareAndSet lets exactly one
         * caller build the message and call onResult. An exception from onResult is logged and
         * does not reach OkHttp or the prober.
         */
        static void finish(ProbeCallback cb, int code, boolean success, String msg, List<String> records) {
            if (cb.finished.compareAndSet(false, true)) {
                try {
                    // The result line is added to the log last, and all entries are joined with
                    // newlines into the message passed to onResult, under the lock the listeners add under.
                    String joined;
                    synchronized (records) {
                        records.add(String.format("notifyResult %s %s %s", msg, TimeUtil.currentTime(true), System.currentTimeMillis()));
                        joined = StringUtil.join(records, "\n");
                    }
                    cb.onResult(code, success, joined);
                } catch (Throwable e) {
                    LogUtil.error("WebSocketClient", "onResult exception", e);
                }
            }
        }

        public abstract void onResult(int code, boolean success, String msg);
    }
}
