// Stand-in for the Qiyu SDK's channel pipeline: takes a channel's writes (ByteBuffers) to its transport, closes the
// channel, and tells its handler when the channel went inactive; it has its own event thread.
package com.qiyukf;

import java.nio.ByteBuffer;

public class ChannelPipeline {
    private final Channel channel;
    private final ChannelHandler handler;
    private final EventExecutor executor = new EventExecutor();

    public ChannelPipeline(Channel channel, ChannelHandler handler) {
        this.channel = channel;
        this.handler = handler;
    }

    public EventExecutor eventExecutor() {
        return executor;
    }

    public void close() {
        channel.doClose(new ChannelPromise(channel));
    }

    public ChannelPromise write(Object msg) {
        ChannelPromise promise = new ChannelPromise(channel);
        channel.getWebSocket().write((ByteBuffer) msg, promise);
        return promise;
    }

    public void fireChannelInactive() {
        handler.channelInactive(channel);
    }
}
