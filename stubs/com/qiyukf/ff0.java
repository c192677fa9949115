// Stand-in for the Qiyu SDK's inbound packet (InboundPacket is its readable name): the body of a received packet,
// read front to back.
package com.qiyukf;

import java.nio.ByteBuffer;

public class ff0 {
    final ByteBuffer buffer;

    public ff0(byte[] body) {
        buffer = ByteBuffer.wrap(body);
    }

    /** Bytes not read yet. */
    public int b() {
        return buffer.remaining();
    }

    public long readLong() {
        return buffer.getLong();
    }
}
