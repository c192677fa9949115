/*
 * Converts between hex strings and byte arrays, two hex digits per byte.
 */
package cn.evmevex.support.encryption;

public class HexUtils {
    public static byte[] hexString2Bytes(String hex) {
        // An odd-length string drops its last digit; "0aFF" gives bytes 10 and -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02x prints a byte's unsigned value, so -1 prints ff.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
