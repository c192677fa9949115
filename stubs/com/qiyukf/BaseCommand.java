// Stand-in for the Qiyu SDK's base of response commands: a response parses its body from the inbound packet; its
// header (session, res code) is set where the header is read; i is a check a response may override.
package com.qiyukf;

public abstract class BaseCommand {
    ProtocolSession session;
    short resCode;

    public abstract InboundPacket parseResponse(InboundPacket packet) throws Exception;

    public ProtocolSession getSession() {
        return session;
    }

    public short getResCode() {
        return resCode;
    }

    public boolean isSuccess() {
        return resCode == 200;
    }

    protected boolean i() {
        return false;
    }

    /** A decoded packet (what MessageCodec.decode gives). */
    public static class DecodedPacket {
    }
}
