// Stand-in for the Qiyu SDK's symmetric cipher (what SymmetryUtils hands out): encrypts and decrypts with a
// javax.crypto transformation over the key. A mode that takes an IV draws a fresh one for each message and sends it
// ahead of the cipher text.
package com.qiyukf;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class SymmetricCipher {
    private final String transformation;
    private final SecretKeySpec key;
    private final Provider provider;

    protected SymmetricCipher(String transformation, byte[] key, Provider provider) {
        this.transformation = transformation;
        this.key = new SecretKeySpec(key, transformation.substring(0, transformation.indexOf('/')));
        this.provider = provider;
    }

    /** Bytes of IV the mode takes. */
    protected int ivLength() {
        return 0;
    }

    protected AlgorithmParameterSpec parameters(byte[] iv) {
        return null;
    }

    public byte[] encrypt(byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[ivLength()];
        new SecureRandom().nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data);
        byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return out;
    }

    public byte[] decrypt(byte[] data) throws GeneralSecurityException {
        int ivLength = ivLength();
        return cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, ivLength)).doFinal(data, ivLength, data.length - ivLength);
    }

    private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
        AlgorithmParameterSpec parameters = parameters(iv);
        if (parameters == null) {
            cipher.init(mode, key);
        } else {
            cipher.init(mode, key, parameters);
        }
        return cipher;
    }
}
