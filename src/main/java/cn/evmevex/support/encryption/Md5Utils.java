/*
 * MD5 digests of a file's bytes or of a string's UTF-8 bytes, formatted as 32 lowercase hex
 * characters, with null on any failure.
 */
package cn.evmevex.support.encryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Utils {
    /**
     * 32 lowercase hex characters; null if MD5 is unavailable.
     */
    /**
     * MD5 of a file's bytes, 32 lowercase hex characters; null if it can't be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Reading 8 KB at a time keeps memory use flat for large files.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md.update(buffer, 0, n);
            }
            // Signum 1 reads the digest as unsigned, and %032x restores the leading zeros that
            // BigInteger drops, so a digest starting 0x0a still prints 0a.
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            return null;
        }
    }

    public static String encodeByMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return null;
        }
    }
}
