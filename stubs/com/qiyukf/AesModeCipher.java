// Stand-in for the Qiyu SDK's AES cipher in a mode with an IV, named by the AesMode (AES/GCM/NoPadding with a 128-bit
// tag, or AES/CBC/PKCS5Padding); ivBits is the IV's length in bits, as SymmetryUtils.getKeyLength gives it for the mode.
package com.qiyukf;

import com.qiyukf.nimlib.push.packet.symmetry.AesMode;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

public class AesModeCipher extends SymmetricCipher {
    private final AesMode mode;
    private final int ivBits;

    public AesModeCipher(AesMode mode, byte[] key, int ivBits) {
        super(mode.name().replace('_', '/'), key, null);
        this.mode = mode;
        this.ivBits = ivBits;
    }

    @Override
    protected int ivLength() {
        return ivBits / 8;
    }

    @Override
    protected AlgorithmParameterSpec parameters(byte[] iv) {
        return mode == AesMode.AES_GCM_NoPadding ? new GCMParameterSpec(128, iv) : new IvParameterSpec(iv);
    }
}
