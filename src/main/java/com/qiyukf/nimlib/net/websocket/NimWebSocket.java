/*
 * Adapts an OkHttp WebSocket to the ChannelTransport interface. connect turns an InetSocketAddress
 * into a host and port ServerAddress and opens it through the WebSocketClient. write copies a
 * buffer's remaining bytes into one binary frame, and closeWebSocket drops the handle and closes
 * the client. The webSocket field is the only connection state, and isConnected and isSocketOpen
 * both just test it for null. initClient must run before connect, because it is what builds the
 * client's OkHttp instance with the listener passed in here.
 */
package com.qiyukf.nimlib.net.websocket;

import com.qiyukf.ChannelPromise;
import com.qiyukf.ChannelTransport;
import com.qiyukf.ConnectionException;
import com.qiyukf.LogUtil;
import com.qiyukf.nimlib.push.net.lbs.ServerAddress;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class NimWebSocket implements ChannelTransport {
    private WebSocket webSocket = null;
    private final WebSocketClient client = new WebSocketClient();
    private final WebSocketListener listener;

    public NimWebSocket(WebSocketChannel channel, WebSocketListener webSocketListener) {
        this.listener = webSocketListener;
    }

    @Override
    public boolean connect(SocketAddress socketAddress) throws Exception {
        LogUtil.info("NimWebSocket", "connect:" + socketAddress);
        if (!(socketAddress instanceof InetSocketAddress)) {
            throw new ConnectionException(ServerAddress.Protocol.WEBSOCKET, "doConnect " + socketAddress);
        }
        InetSocketAddress inetSocketAddress = (InetSocketAddress) socketAddress;
        // Returns true once OkHttp has enqueued the handshake, not when the socket opens, so
        // isConnected is true from this point on.
        this.webSocket = this.client.connect(new ServerAddress(inetSocketAddress.getHostName(), inetSocketAddress.getPort()));
        return true;
    }

    @Override
    public boolean isConnected() {
        return this.webSocket != null;
    }

    @Override
    public void close() throws Exception {
    }

    public void closeWebSocket() throws IOException {
        LogUtil.info("NimWebSocket", String.format("close webSocket: %s", this.webSocket));
        if (this.webSocket != null) {
            // Cleared before the client is closed, so isConnected already reads false while the
            // close frame is sent.
            this.webSocket = null;
            this.client.close();
        }
    }

    public boolean isSocketOpen() {
        return this.webSocket != null;
    }

    public void initClient(long connectTimeout) throws Exception {
        this.client.init(this.listener, connectTimeout);
    }

    @Override
    public void write(ByteBuffer byteBuffer, ChannelPromise promise) {
        // Read once into a local so the null check and the send act on the same handle even if
        // closeWebSocket runs meanwhile.
        WebSocket current = this.webSocket;
        if (current == null) {
            LogUtil.warn("NimWebSocket", String.format("writeAndFlush when webSocket: %s", current));
            return;
        }
        int remaining = byteBuffer.remaining();
        if (remaining > 0) {
            // Takes exactly the bytes between position and limit and leaves position at limit:
            // position 4 and limit 10 send 6 bytes.
            byte[] data = new byte[remaining];
            byteBuffer.get(data);
            this.client.send(data);
        }
        // Success means the frame was handed to the client, or the buffer was empty, not that it
        // was delivered.
        promise.setSuccess(null);
    }
}
