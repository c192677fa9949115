// Stand-in: sy is ByteCodec under its obfuscated name (a: wrapInt or readCount, b: readProperty).
package com.qiyukf;

public class sy extends ByteCodec {
    public static byte[] a(int value) {
        return wrapInt(value);
    }

    public static int a(ff0 packet) {
        return readCount(packet);
    }

    public static w00 b(ff0 packet) {
        return readProperty(packet);
    }
}
