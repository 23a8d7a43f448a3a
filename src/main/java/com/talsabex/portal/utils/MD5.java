/*
 * Hashes a string with MD5 and returns the digest as hex text.
 */
package com.talsabex.portal.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * @return the MD5 of the UTF-8 bytes of s as 32 lower-case hex digits
     */
    public static String hex_md5(String s) {
        try {
            // The charset is fixed to UTF-8, so the same text gives the same hash regardless of
            // the device's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a negative byte such as -1 print as ff. %02x keeps the
                // leading zero, so 10 gives 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
