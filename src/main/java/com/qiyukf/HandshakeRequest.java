/*
 * Builds the handshake request for service 1 and command 1: serialize writes the version as an int
 * followed by the payload bytes, and logs only the version.
 */
package com.qiyukf;

public class HandshakeRequest extends ProtocolRequest {

    private int version;

    private byte[] payload;

    public HandshakeRequest(int version, byte[] payload) {
        this.version = version;
        this.payload = payload;
    }

    @Override
    public byte getServiceId() {
        return 1;
    }

    @Override
    public byte getCommandId() {
        return 1;
    }

    @Override
    public OutboundPacket serialize() {
        OutboundPacket packet = new OutboundPacket();
        // The wire order is version and then payload, and the receiving side must read them in
        // that order.
        packet.putInt(version);
        packet.putBytes(payload);

        ProtocolLog.v("************ HandshakeRequest begin ****************");
        ProtocolLog.log(getServiceId(), getCommandId(), "version = " + version);
        ProtocolLog.v("************ HandshakeRequest end ****************");

        return packet;
    }

}
