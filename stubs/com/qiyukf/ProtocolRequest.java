// Stand-in for the Qiyu SDK's base of requests (t30 is its obfuscated name): a request names its service and command
// and builds its body; serialize and buildPacket are one step under two names, and a request without a body of its
// own sends an empty one.
package com.qiyukf;

public abstract class ProtocolRequest {
    public abstract byte getCommandId();

    public abstract byte getServiceId();

    public OutboundPacket serialize() {
        return buildPacket();
    }

    public OutboundPacket buildPacket() {
        return new OutboundPacket();
    }

    /** What MessageCodec.encode takes. */
    public interface Payload {
    }
}
