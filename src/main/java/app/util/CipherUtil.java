package app.util;

import app.identity.ClientIdentity;

/**
 * 聊天消息体的加解密。名称按调用方的用法：decrypt 加密要发送的消息体，encrypt 解密收到的消息体。
 */
public class CipherUtil {

    public static String decrypt(String body) {
        try {
            String text = new String(AesCipher.decrypt(body.getBytes("UTF-8"), ClientIdentity.getServerHost()), "UTF-8");
            // trim drops the newline that Base64.DEFAULT adds at the end.
            return text.trim();
        } catch (Exception e) {
            return body;
        }
    }

    public static String encrypt(String body) {
        String text = AesCipher.encrypt(ClientIdentity.getServerHost(), body);
        // A body that cannot be decrypted is returned as it came.
        return text != null ? text : body;
    }
}
