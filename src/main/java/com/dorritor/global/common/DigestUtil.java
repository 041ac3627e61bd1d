/*
 * Hashes a string's UTF-8 bytes with SHA-1 and writes the 20-byte result as hex, two digits per
 * byte, high nibble first.
 */
package com.dorritor.global.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lower-case hex strings (used to name cache files after their URL).
 */
public class DigestUtil {

    private DigestUtil() {
    }

    /**
     * @return SHA-1 of the UTF-8 bytes of text, 40 lower-case hex digits.
     */
    public static String sha1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask undoes sign extension. Byte 0xAB is -85; -85 >> 4 is -6, and -6 & 0xf
                // is 10, giving 'a'. Then 0xAB & 0xf is 11, giving 'b'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
