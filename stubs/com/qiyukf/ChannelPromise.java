// Stand-in for the Qiyu SDK's channel promise: the outcome of one operation on a channel, set once.
package com.qiyukf;

import java.util.concurrent.CompletableFuture;

public class ChannelPromise extends CompletableFuture<Object> implements WriteCallback {
    final Channel channel;

    public ChannelPromise(Channel channel) {
        this.channel = channel;
    }

    public void setSuccess(Object result) {
        complete(result);
    }

    public void setFailure(Throwable cause) {
        completeExceptionally(cause);
    }
}
