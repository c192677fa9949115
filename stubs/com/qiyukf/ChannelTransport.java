// Stand-in for the Qiyu SDK's channel transport: the NetChannel whose writes complete a ChannelPromise.
package com.qiyukf;

import java.nio.ByteBuffer;

public interface ChannelTransport extends NetChannel {
    void write(ByteBuffer buffer, ChannelPromise promise);

    @Override
    default void write(ByteBuffer buffer, WriteCallback callback) {
        write(buffer, (ChannelPromise) callback);
    }
}
