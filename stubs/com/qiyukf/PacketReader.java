// Stand-in for the Qiyu SDK's packet property: values by integer key, kept as the strings they travel as; readFrom
// reads one property from a packet (the layout in ByteCodec).
package com.qiyukf;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class PacketReader {
    private final Map<Integer, String> values = new TreeMap<>();

    public void readFrom(InboundPacket packet) {
        for (int count = ByteCodec.readCount(packet); count > 0; count--) {
            int key = ByteCodec.readCount(packet);
            byte[] value = new byte[ByteCodec.readCount(packet)];
            packet.buffer.get(value);
            set(key, new String(value, StandardCharsets.UTF_8));
        }
    }

    public void set(int key, String value) {
        values.put(key, value);
    }

    public void set(int key, int value) {
        set(key, String.valueOf(value));
    }

    public String getString(int key) {
        return values.get(key);
    }

    public int getInteger(int key) {
        String value = values.get(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public long getLong(int key) {
        String value = values.get(key);
        return value == null ? 0L : Long.parseLong(value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
