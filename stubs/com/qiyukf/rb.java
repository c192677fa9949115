// Stand-in for the Qiyu SDK's event subscription result read from a packet property (obfuscated name rb).
package com.qiyukf;

import com.qiyukf.nimlib.sdk.event.model.EventSubscribeResult;

public class rb implements EventSubscribeResult {
    final PacketReader property;

    public rb(PacketReader property) {
        this.property = property;
    }
}
