// Stand-in: w00 is PacketReader under its obfuscated name; a reads one property from a packet (the layout in ByteCodec).
package com.qiyukf;

import java.nio.charset.StandardCharsets;

public class w00 extends PacketReader {
    public void a(ff0 packet) {
        for (int count = ByteCodec.readCount(packet); count > 0; count--) {
            int key = ByteCodec.readCount(packet);
            byte[] value = new byte[ByteCodec.readCount(packet)];
            packet.buffer.get(value);
            set(key, new String(value, StandardCharsets.UTF_8));
        }
    }
}
