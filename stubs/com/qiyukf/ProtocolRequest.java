// Stand-in for the Qiyu SDK's base of requests: a request names its service and command and builds its body in
// serialize; a request without a body of its own sends an empty one.
package com.qiyukf;

public abstract class ProtocolRequest {
    public abstract byte getCommandId();

    public abstract byte getServiceId();

    public OutboundPacket serialize() {
        return new OutboundPacket();
    }

    /** What MessageCodec.encode takes. */
    public interface Payload {
    }
}
