// Stand-in for the Qiyu SDK's packet codec helpers. A count or a key travels as a packed int: 7 bits a byte, low bits
// first, the top bit set on every byte but the last. A property is a count of entries, then each entry's key and its
// string value (see PacketReader.readFrom).
package com.qiyukf;

import java.io.ByteArrayOutputStream;

public class ByteCodec {
    public static byte[] wrapInt(int value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (; (value & ~0x7f) != 0; value >>>= 7) {
            out.write(value & 0x7f | 0x80);
        }
        out.write(value);
        return out.toByteArray();
    }

    public static int readCount(InboundPacket packet) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = packet.buffer.get();
            value |= (b & 0x7f) << shift;
            if (b >= 0) {
                return value;
            }
        }
    }

    public static PacketReader readProperty(InboundPacket packet) {
        PacketReader property = new PacketReader();
        property.readFrom(packet);
        return property;
    }
}
