/*
 * Presents a NimWebSocket as a Channel. Writes and close requests go through a ChannelPipeline
 * built around the given handler. doClose shuts the socket, completes closeFuture and posts
 * channelInactive to the pipeline's executor. Whether the channel is open comes straight from the
 * transport's handle. setTimeout must run before any connect, since it is where the OkHttp client
 * is built with the connect timeout.
 */
package com.qiyukf.nimlib.net.websocket;

import android.util.SparseArray;

import com.qiyukf.Channel;
import com.qiyukf.ChannelException;
import com.qiyukf.ChannelHandler;
import com.qiyukf.ChannelPipeline;
import com.qiyukf.ChannelPromise;
import com.qiyukf.ChannelTransport;
import com.qiyukf.EventExecutor;
import com.qiyukf.EventExecutors;
import com.qiyukf.EventLoop;
import com.qiyukf.LogUtil;

import java.nio.channels.SelectionKey;

import okhttp3.WebSocketListener;

public class WebSocketChannel implements Channel {
    /**
     * Completed at most once by doClose; once it is done, later doClose calls only log and return.
     */
    private final ChannelPromise closeFuture;
    private final ChannelPipeline pipeline;
    private final NimWebSocket webSocket;

    public WebSocketChannel(ChannelHandler handler, EventLoop eventLoop) {
        this.pipeline = new ChannelPipeline(this, handler);
        // The anonymous listener overrides nothing, and OkHttp's WebSocketListener methods are
        // empty, so open, message and failure events are not acted on here.
        this.webSocket = new NimWebSocket(this, new WebSocketListener() {
        });
        this.closeFuture = new ChannelPromise(this);
    }

    @Override
    public ChannelPipeline getPipeline() {
        return this.pipeline;
    }

    @Override
    public boolean isOpen() {
        // True from the moment connect enqueues the handshake until closeWebSocket, whether or not
        // the handshake has finished.
        return this.webSocket.isSocketOpen();
    }

    @Override
    public EventExecutor getConfig() {
        return this.pipeline.eventExecutor();
    }

    @Override
    public void setTimeout(SparseArray<Object> options, long connectTimeout) throws Exception {
        // Only the timeout is used; the options array is not read.
        this.webSocket.initClient(connectTimeout);
    }

    @Override
    public void close() {
        LogUtil.info("WebSocketChannel", String.format("close", new Object[0]));
        // Closing is routed through the pipeline, and the socket teardown itself lives in doClose.
        this.pipeline.close();
    }

    @Override
    public ChannelPromise write(Object msg) {
        return this.pipeline.write(msg);
    }

    @Override
    public SelectionKey selectionKey() {
        // There is no NIO selector behind this channel, so this is always null.
        return null;
    }

    @Override
    public ChannelTransport getWebSocket() {
        return this.webSocket;
    }

    @Override
    public void doClose(ChannelPromise promise) {
        if (this.closeFuture.isDone()) {
            LogUtil.warn("WebSocketChannel", String.format("doClose when closeFuture isDone %s", promise));
            return;
        }
        // Sampled before closeWebSocket so the inactive event fires only on a change from connected
        // to not connected.
        boolean wasConnected = this.webSocket.isConnected();
        // For a connected socket, wasConnected is true and closeWebSocket nulls the handle, so
        // isConnected turns false and the inactive event is posted. A channel that never connected
        // posts nothing.
        try {
            // If closeWebSocket throws, closeFuture is marked failed instead of succeeded; the
            // inactive check still runs on both paths.
            this.webSocket.closeWebSocket();
            this.closeFuture.setSuccess(null);
        } catch (Throwable th) {
            try {
                this.closeFuture.setFailure(new ChannelException("Throwable in NioSocketChannel doClose", th));
            } finally {
                // Notify the pipeline only if closing actually took the socket down
                if (wasConnected && !this.webSocket.isConnected()) {
                    EventExecutors.execute(this.pipeline.eventExecutor(), new Runnable() {
                        @Override
                        public void run() {
                            WebSocketChannel.this.pipeline.fireChannelInactive();
                        }
                    });
                }
            }
            // Ends the failure path so the success-path inactive check below cannot post the event
            // a second time.
            return;
        }
        // Notify the pipeline only if closing actually took the socket down
        if (wasConnected && !this.webSocket.isConnected()) {
            // Handed to the pipeline's executor instead of fired inline, so handlers run there
            // rather than on the caller's thread.
            EventExecutors.execute(this.pipeline.eventExecutor(), new Runnable() {
                @Override
                public void run() {
                    WebSocketChannel.this.pipeline.fireChannelInactive();
                }
            });
            return;
        }
    }
}
