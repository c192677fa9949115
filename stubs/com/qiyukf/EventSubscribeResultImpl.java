// Stand-in for the Qiyu SDK's event subscription result read from a packet property.
package com.qiyukf;

import com.qiyukf.nimlib.sdk.event.model.EventSubscribeResult;

public class EventSubscribeResultImpl implements EventSubscribeResult {
    final PacketReader property;

    public EventSubscribeResultImpl(PacketReader property) {
        this.property = property;
    }
}
