// Stand-in for the Qiyu SDK's SM4 cipher: SM4/ECB/PKCS5Padding through BouncyCastle's provider.
package com.qiyukf;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Sm4Cipher extends SymmetricCipher {
    private static final Provider BOUNCY_CASTLE = new BouncyCastleProvider();

    public Sm4Cipher(byte[] key) {
        super("SM4/ECB/PKCS5Padding", key, BOUNCY_CASTLE);
    }
}
