/*
 * Request for service 6, command 15, whose body is a single putString call given null.
 */
package com.qiyukf;

public class EmptyPayload extends ProtocolRequest {

    @Override
    public byte getCommandId() {
        return 15;
    }

    @Override
    public byte getServiceId() {
        return 6;
    }

    @Override
    public OutboundPacket serialize() {
        return new OutboundPacket().putString(null);
    }
}
