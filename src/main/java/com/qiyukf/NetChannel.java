/*
 * Abstracts a channel that connects to an address, writes buffers with a completion callback,
 * reports connection state and closes.
 */
package com.qiyukf;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

public interface NetChannel {
    void close() throws Exception;

    void write(ByteBuffer buffer, WriteCallback callback);

    boolean connect(SocketAddress socketAddress) throws Exception;

    boolean isConnected();
}
