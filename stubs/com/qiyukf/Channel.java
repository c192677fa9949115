// Stand-in for the Qiyu SDK's network channel (what WebSocketChannel is).
package com.qiyukf;

import android.util.SparseArray;

import java.nio.channels.SelectionKey;

public interface Channel {
    ChannelPipeline getPipeline();

    boolean isOpen();

    EventExecutor getConfig();

    void setTimeout(SparseArray<Object> options, long connectTimeout) throws Exception;

    void close();

    ChannelPromise write(Object msg);

    SelectionKey selectionKey();

    ChannelTransport getWebSocket();

    void doClose(ChannelPromise promise);
}
