// Stand-in: t30 is ProtocolRequest under its obfuscated name (g: the body, c: command id, e: service id).
package com.qiyukf;

public abstract class t30 extends ProtocolRequest {
    public abstract py g();

    public abstract byte c();

    public abstract byte e();

    @Override
    public OutboundPacket serialize() {
        return g();
    }

    @Override
    public byte getCommandId() {
        return c();
    }

    @Override
    public byte getServiceId() {
        return e();
    }
}
