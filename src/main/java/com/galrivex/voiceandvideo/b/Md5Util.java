/*
 * Computes an MD5 digest of a string's bytes in a given charset and renders it as hex, two
 * lowercase characters per byte, optionally uppercased; md5 is the UTF-8, lowercase shortcut.
 */
package com.galrivex.voiceandvideo.b;

import java.security.MessageDigest;

/**
 * Md5 实现工具类
 *
 */
public class Md5Util {

    /**
     * String转Md5
     */
    public static String md5(String data) {
        String cryptograph = digest(data, "UTF-8", false);
        return cryptograph;
    }

    /**
     * 计算字符串的Md5
     */
    public static String digest(String data, String charset,
                                boolean isIgnoreCase) {
        // If the digest or the encoding fails, the exception is printed and the original input is
        // returned in place of hex.
        String cryptograph = data;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data.getBytes(charset));
            cryptograph = toHex(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isIgnoreCase ? cryptograph.toUpperCase() : cryptograph;
    }

    private final static String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * 字节数组转Hex
     *
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sBuilder = new StringBuilder();
        for (byte b : bytes) {
            sBuilder.append(byteToHex(b));
        }
        return sBuilder.toString();
    }

    /**
     * 字节转Hex
     *
     */
    private static String byteToHex(byte b) {
        int n = b;
        // Java bytes are signed, so adding 256 maps -1 to 255; then 255/16 = 15 and 255%16 = 15
        // give "ff", and 10 gives "0a".
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

}
