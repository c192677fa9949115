/*
 * Owns one OkHttp client and the WebSocket it last opened. init builds the client with the given
 * connect timeout and NetworkConfig's I/O timeout for reads and writes. connect opens a wss URL
 * with the stored listener, send queues binary frames, and close or finalize send a normal close.
 * init must precede connect and connect must precede send, since each uses fields the earlier call
 * sets.
 */
package com.qiyukf.nimlib.net.websocket;

import com.qiyukf.LogUtil;
import com.qiyukf.NetworkConfig;
import com.qiyukf.nimlib.push.net.lbs.ServerAddress;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketClient {
    private OkHttpClient client;
    private WebSocket webSocket;
    private WebSocketListener listener = null;

    private void closeWebSocket() {
        try {
            WebSocket webSocket = this.webSocket;
            if (webSocket != null) {
                // 1000 is the WebSocket normal-closure code; the field is nulled afterwards, so
                // later close or finalize calls skip the close.
                webSocket.close(1000, "Closing Connection");
                this.webSocket = null;
            }
        } catch (Throwable th) {
            // Errors are logged and swallowed, so close and finalize never throw from here.
            LogUtil.error("WebSocketClient", "closeWebSocket exception", th);
        }
    }

    public boolean init(WebSocketListener webSocketListener, long connectTimeout) {
        this.listener = webSocketListener;
        // Connect timeout comes from the caller, and reads and writes share NetworkConfig's I/O
        // timeout, all in milliseconds.
        this.client = new OkHttpClient.Builder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).readTimeout(NetworkConfig.getIoTimeout(), TimeUnit.MILLISECONDS).writeTimeout(NetworkConfig.getIoTimeout(), TimeUnit.MILLISECONDS).build();
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            LogUtil.info("WebSocketClient", "finalize");
            // Last-chance close for a client dropped without close being called.
            closeWebSocket();
        } finally {
            super.finalize();
        }
    }

    public void close() {
        closeWebSocket();
    }

    public WebSocket connect(ServerAddress address) {
        LogUtil.info("WebSocketClient", String.format("connect %s", address));
        return this.webSocket = this.client.newWebSocket(new Request.Builder().url(String.format("wss://%s:%s/websocket", address.host, Integer.valueOf(address.port))).build(), this.listener);
    }

    public void send(byte[] data) {
        WebSocket webSocket = this.webSocket;
        Object[] logArgs = new Object[2];
        // OkHttp returns false when it cannot queue the frame, for example while closing; the
        // result is only logged.
        boolean sent = webSocket.send(ByteString.of(data));
        logArgs[0] = Integer.valueOf(data.length);
        logArgs[1] = Boolean.valueOf(sent);
        LogUtil.info("WebSocketClient", String.format("send %s %s", logArgs));
    }
}
