/*
 * Encrypts and decrypts chat message bodies, using the server host as the key. On failure either
 * method returns the body unchanged, so callers always get text back.
 */
package app.util;

import app.identity.ClientIdentity;

/**
 * 聊天消息体的加解密：encrypt 加密要发送的消息体，decrypt 解密收到的消息体。
 */
public class CipherUtil {

    public static String encrypt(String body) {
        try {
            String text = new String(AesCipher.encrypt(body.getBytes("UTF-8"), ClientIdentity.getServerHost()), "UTF-8");
            // trim drops the newline that Base64.DEFAULT appends.
            return text.trim();
        } catch (Exception e) {
            return body;
        }
    }

    public static String decrypt(String body) {
        String text = AesCipher.decrypt(ClientIdentity.getServerHost(), body);
        return text != null ? text : body;
    }
}
