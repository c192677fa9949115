/*
 * Random strings of letters and digits drawn from a SecureRandom, plus string reversal.
 */
package cn.evmevex.support;

import java.security.SecureRandom;

public class StrUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each of the 62 characters is equally likely; a length of 0 gives an empty string.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String reverseString(String s) {
        return new StringBuilder(s).reverse().toString();
    }
}
