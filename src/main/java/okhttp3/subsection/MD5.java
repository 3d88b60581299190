/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 uppercase hex characters, rethrowing any
 * exception inside a RuntimeException.
 */
package okhttp3.subsection;

import java.security.MessageDigest;

/**
 * MD5 计算
 */
public class MD5 {
    public static String MD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes("utf-8"));
            return toHex(bytes);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static String toHex(byte[] bytes) {
        final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops the sign bits of negative bytes, so 0xAB gives A and
            // then B.
            ret.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }
}
