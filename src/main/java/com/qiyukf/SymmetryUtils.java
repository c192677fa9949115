/*
 * Maps a SymmetryType to a key length, a fresh random key, and a SymmetricCipher. getKeyLength is
 * nonzero only for the two AES mode types. generateKey returns 16 bytes from SecureRandom for
 * every type. The two cipher factories pick the same class per type and fall back to
 * DefaultSymmetryCipher.
 */
package com.qiyukf;

import com.qiyukf.nimlib.push.packet.symmetry.AesMode;
import com.qiyukf.nimlib.push.packet.symmetry.DefaultSymmetryCipher;
import com.qiyukf.nimlib.push.packet.symmetry.SymmetryType;

import java.security.SecureRandom;

public class SymmetryUtils {

    public static int getKeyLength(SymmetryType type) {
        switch (type) {
            case AES_GCM_NoPadding:
            case AES_CBC_PKCS5Padding:
                // the mode of the same name as the symmetry type
                switch (AesMode.valueOf(type.name())) {
                    case AES_GCM_NoPadding:
                        return 96;
                    default:
                        return 128;
                }
            default:
                // AES, SM4 and every other type report 0.
                return 0;
        }
    }

    /**
     * Every branch makes a new SecureRandom and fills 16 bytes, so the length never depends on the
     * type.
     */
    public static byte[] generateKey(SymmetryType type) {
        switch (type) {
            case AES: {
                int keyLength = AesCipher.keyLength;
                byte[] key = new byte[16];
                new SecureRandom().nextBytes(key);
                return key;
            }
            case SM4: {
                byte[] key = new byte[16];
                new SecureRandom().nextBytes(key);
                return key;
            }
            case AES_GCM_NoPadding:
            case AES_CBC_PKCS5Padding:
                byte[] ivKey = new byte[16];
                new SecureRandom().nextBytes(ivKey);
                return ivKey;
            default: {
                byte[] key = new byte[16];
                new SecureRandom().nextBytes(key);
                return key;
            }
        }
    }

    /**
     * keyLen reaches only AesModeCipher; the AES, SM4 and default ciphers are built from the key
     * alone.
     */
    public static SymmetricCipher createCipher(SymmetryType type, byte[] key, int keyLen) {
        switch (type) {
            case AES:
                return new AesCipher(key);
            case SM4:
                return new Sm4Cipher(key);
            case AES_GCM_NoPadding:
                return new AesModeCipher(AesMode.AES_GCM_NoPadding, key, keyLen);
            case AES_CBC_PKCS5Padding:
                return new AesModeCipher(AesMode.AES_CBC_PKCS5Padding, key, keyLen);
            default:
                return new DefaultSymmetryCipher(key);
        }
    }

    /**
     * Chooses exactly as createCipher does for every type, including the DefaultSymmetryCipher
     * fallback.
     */
    public static SymmetricCipher createCipherWithMode(SymmetryType type, byte[] key, int keyLen) {
        switch (type) {
            case AES:
                return new AesCipher(key);
            case SM4:
                return new Sm4Cipher(key);
            case AES_GCM_NoPadding:
                return new AesModeCipher(AesMode.AES_GCM_NoPadding, key, keyLen);
            case AES_CBC_PKCS5Padding:
                return new AesModeCipher(AesMode.AES_CBC_PKCS5Padding, key, keyLen);
            default:
                return new DefaultSymmetryCipher(key);
        }
    }
}
