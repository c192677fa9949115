// Stand-in: py is OutboundPacket under its obfuscated name (a: put or putString, b: putBytes).
package com.qiyukf;

public class py extends OutboundPacket {
    public void a(byte[] raw) {
        put(raw);
    }

    public void b(byte[] bytes) {
        putBytes(bytes);
    }

    public void a(String text) {
        putString(text);
    }
}
