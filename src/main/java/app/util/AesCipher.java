/*
 * AES encryption of text, where both directions build their cipher from the same key string.
 * decrypt can only restore what encrypt produced with an equal key. encrypt lets exceptions
 * through, while decrypt turns any failure into null.
 */
package app.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：encrypt 生成密文（Base64 文本，末尾带换行），decrypt 还原明文。
 */
public class AesCipher {

    private static Cipher createCipher(int mode, String key) throws Exception {
        // The key string's UTF-8 bytes are hashed to a 16-byte MD5 digest, which becomes a 128-bit
        // AES key whatever the string's length.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }

    /**
     * 加密 data，返回 Base64 文本的字节（Base64.DEFAULT，末尾带换行）
     */
    public static byte[] encrypt(byte[] data, String key) throws Exception {
        byte[] encrypted = createCipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
        return Base64.encode(encrypted, Base64.DEFAULT);
    }

    /**
     * 解密 Base64 文本 data，失败时返回 null
     */
    public static String decrypt(String key, String data) {
        try {
            byte[] decrypted = createCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
