// Stand-in: InboundPacket is ff0 under its readable name.
package com.qiyukf;

public class InboundPacket extends ff0 {
    public InboundPacket(byte[] body) {
        super(body);
    }
}
