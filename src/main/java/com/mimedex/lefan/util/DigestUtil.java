package com.mimedex.lefan.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    /**
     * The table is lowercase, and the server's digest must be lowercase to match.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits, e.g. "abc" gives
     * "9098b617171e5464c43a69093fed6963". The server computes the same for the password digest
     * and the request sign.
     */
    public static String digest(String str) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            // Every Java and Android runtime is required to provide MD5.
            throw new IllegalStateException(ex);
        }

        // UTF-8 is fixed so the digest does not depend on the device's default charset.
        byte[] hash = md5.digest(str.getBytes(Charset.forName("UTF-8")));
        // A 16-byte MD5 gives 32 hex characters.
        char[] hex = new char[hash.length * 2];
        for (int i = 0; i < hash.length; i++) {
            // Bytes are signed, so the shift sign-extends. For example, 0x90 is -112, and -112 >>
            // 4 is -7. Masking with 0x0f gives 9.
            hex[i * 2] = HEX_DIGITS[(hash[i] >> 4) & 0x0f];
            hex[i * 2 + 1] = HEX_DIGITS[hash[i] & 0x0f];
        }
        return new String(hex);
    }
}
