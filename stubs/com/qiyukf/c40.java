// Stand-in: c40 is BaseCommand under its obfuscated name, with its members' short names (a: parse, c: session,
// a(): command id, e: res code); i is a check a response may override.
package com.qiyukf;

public abstract class c40 extends BaseCommand {
    public abstract ff0 a(ff0 data) throws Exception;

    @Override
    public InboundPacket parseResponse(InboundPacket packet) throws Exception {
        return (InboundPacket) a(packet);
    }

    public yy c() {
        return getSession();
    }

    public byte a() {
        return getSession().getCommandId();
    }

    public short e() {
        return getResCode();
    }

    protected boolean i() {
        return false;
    }
}
