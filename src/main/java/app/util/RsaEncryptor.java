/*
 * Encrypts a string with an RSA public key given as Base64 of an X.509 encoding, and returns the
 * ciphertext as Base64 through Base64Codec.
 */
package app.util;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA公钥加密算法
 */
public class RsaEncryptor {

	private static byte[] decodeKey(String pubKey) {
		return Base64Codec.decode(pubKey);
	}

	private static String encodeBytes(byte[] bytes) {
		return Base64Codec.encode(bytes);
	}

	/**
	 * Uses PKCS#1 v1.5 padding, so the input bytes (platform default charset) must fit in the key
	 * size minus 11 bytes, e.g. 117 bytes for a 1024-bit key. Any failure is printed and null is
	 * returned.
	 */
	public static String encryptRsa(String pubKey, String data) {
		String value = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, parsePublicKey(pubKey));
			byte[] datas = cipher.doFinal(data.getBytes());
			value = encodeBytes(datas);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Maps key-building failures to exceptions with Chinese messages: unknown algorithm, invalid
	 * key spec, and a NullPointerException reported as empty key data.
	 */
	private static PublicKey parsePublicKey(String pubKey) throws Exception {
		try {
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodeKey(pubKey));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(keySpec);
			return key;
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("无此算法");
		} catch (InvalidKeySpecException e) {
			throw new Exception("公钥非法");
		} catch (NullPointerException e) {
			throw new Exception("公钥数据为空");
		}
	}
}
