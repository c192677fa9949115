/*
 * Base64 encoding with NO_WRAP, so the output has no line breaks.
 */
package cn.evmevex.support.encryption;

import android.util.Base64;

public class Base64Utils {
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
