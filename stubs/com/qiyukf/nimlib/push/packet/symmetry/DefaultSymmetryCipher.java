// Stand-in for the Qiyu SDK's cipher for a type SymmetryUtils has no case for
// (com.qiyukf.nimlib.push.packet.symmetry.DefaultSymmetryCipher): plain AES, as AesCipher.
package com.qiyukf.nimlib.push.packet.symmetry;

import com.qiyukf.AesCipher;

public class DefaultSymmetryCipher extends AesCipher {
    public DefaultSymmetryCipher(byte[] key) {
        super(key);
    }
}
