// Stand-in for the Qiyu SDK's AES cipher: AES/ECB/PKCS5Padding; keyLength is its key's length in bits.
package com.qiyukf;

public class AesCipher extends SymmetricCipher {
    public static int keyLength = 128;

    public AesCipher(byte[] key) {
        super("AES/ECB/PKCS5Padding", key, null);
    }
}
