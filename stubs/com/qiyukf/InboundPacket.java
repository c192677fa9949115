// Stand-in for the Qiyu SDK's inbound packet: the body of a received packet, read front to back.
package com.qiyukf;

import java.nio.ByteBuffer;

public class InboundPacket {
    final ByteBuffer buffer;

    public InboundPacket(byte[] body) {
        buffer = ByteBuffer.wrap(body);
    }

    /** Bytes not read yet. */
    public int remaining() {
        return buffer.remaining();
    }

    public long readLong() {
        return buffer.getLong();
    }
}
