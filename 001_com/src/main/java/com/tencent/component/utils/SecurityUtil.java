/*
 * Computes MD5 digests and renders them as lower-case hex. encrypt streams a file through the
 * digest in 8 KB chunks, while md5 and toHex serve callers hashing bytes already in memory.
 * getBytes fixes the encoding at UTF-8 so the same string always hashes alike.
 */
package com.tencent.component.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of files and the byte form of strings.
 */
public class SecurityUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * @return the lower-case hex MD5 of the file's content, or null when it cannot be read
     */
    public static String encrypt(String filePath) {
        if (filePath == null) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A missing or unreadable file throws FileNotFoundException, which is an IOException,
            // so it ends in the null return below.
            InputStream in = new FileInputStream(filePath);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    md5.update(buf, 0, n);
                }
            } finally {
                // Closed in finally so a read error does not leak the file descriptor before the
                // catch returns null.
                in.close();
            }
            return toHex(md5.digest());
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static byte[] getBytes(String s) {
        return s == null ? null : s.getBytes(UTF_8);
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte yields two digits, high nibble first, and forDigit gives lower case, so
            // 0x3A becomes "3a" and the result is twice as long as the digest.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
