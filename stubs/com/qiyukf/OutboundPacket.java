// Stand-in for the Qiyu SDK's outbound packet body: bytes appended in order; a byte array or a string (UTF-8) goes
// with its length as a packed int (ByteCodec.wrapInt), a null one as length 0.
package com.qiyukf;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class OutboundPacket {
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public OutboundPacket put(byte[] raw) {
        body.write(raw, 0, raw.length);
        return this;
    }

    public OutboundPacket putInt(int value) {
        return put(ByteBuffer.allocate(4).putInt(value).array());
    }

    public OutboundPacket putBytes(byte[] bytes) {
        put(ByteCodec.wrapInt(bytes == null ? 0 : bytes.length));
        return bytes == null ? this : put(bytes);
    }

    public OutboundPacket putString(String text) {
        return putBytes(text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    /** The body as it goes on the wire. */
    public byte[] toByteArray() {
        return body.toByteArray();
    }
}
