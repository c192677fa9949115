// Stand-in for the Qiyu SDK's channel handler: told when its channel went inactive.
package com.qiyukf;

public interface ChannelHandler {
    void channelInactive(Channel channel);
}
