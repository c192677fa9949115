/*
 * Response handler for service 3, command 109. parseResponse reads a property block and then a
 * long timestamp, in that order, and keeps both for the getters.
 */
package com.qiyukf;

@ProtocolCommand(command = "109", service = 3)
public class SessionInfoResponse extends BaseCommand {

    private PacketReader sessionInfo;
    private long timestamp;

    @Override
    public InboundPacket parseResponse(InboundPacket inboundPacket) throws Exception {
        sessionInfo = ByteCodec.readProperty(inboundPacket);
        timestamp = inboundPacket.readLong();
        return null;
    }

    public PacketReader getSessionInfo() {
        return sessionInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
