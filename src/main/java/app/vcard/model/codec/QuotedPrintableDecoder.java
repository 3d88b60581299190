/*
 * Decodes quoted-printable text. The input is read as US-ASCII bytes: each "=" followed by two hex
 * digits becomes one byte, and every other byte is copied unchanged. The collected bytes are then
 * turned into a string using the charset given to the constructor. Malformed escapes and unknown
 * charset names are reported as CodecException.
 */
package app.vcard.model.codec;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

/**
 * Decodes quoted-printable text into a string of the given character encoding.
 */
public class QuotedPrintableDecoder {
	private final String encoding;
	
	/**
	 * Characters that don't have to be encoded (written as unencoded characters).
	 * 
	 */
	private static final BitSet SAFE_CHARS = new BitSet(256);

	static {
		// Marks the printable ASCII characters except "=" (61), plus tab and space.
		for (int i = 33; i <= 60; i++) {
			SAFE_CHARS.set(i);
		}
		for (int i = 62; i <= 126; i++) {
			SAFE_CHARS.set(i);
		}
		SAFE_CHARS.set('\t'); // ASCII (9)
		SAFE_CHARS.set(' '); // ASCII (32)
	}

	public QuotedPrintableDecoder(String encoding) {
		this.encoding = encoding;
	}
	
	private static int decodeHexDigit(byte b) throws CodecException {
		// Among ASCII bytes, only 0-9, a-f and A-F pass; any other byte throws.
		int i = Character.digit((char) b, 16);
		if (i == -1) {
			throw new CodecException("Invalid URL encoding: not a valid digit (radix 16): " + b);
		}
		return i;
	}
	
	public String decode(String str) throws CodecException {
		byte[] byteArr;
		try {
			byteArr = str.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			// unreachable
			throw new CodecException(e);
		}
		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		for (int i = 0; i < byteArr.length; i++) {
			byte b = byteArr[i];
			if (b != '=') {
				//safe chars 直接就是字符串
				buffer.write(b);
			} else {
				try {
					// A trailing "=" or "=A" indexes past the array, and the index exception is
					// rethrown as CodecException. Example: "=4A" gives (4 << 4) + 10 = 74.
					byte byte1 = byteArr[++i];
					int high = decodeHexDigit(byte1);
					byte byte2 = byteArr[++i];
					//转换成 2个16进制数字，N进转换法
					int value = (high << 4) + decodeHexDigit(byte2);
					buffer.write((char) value);
				} catch (ArrayIndexOutOfBoundsException e) {
					throw new CodecException("Invalid quoted-printable encoding", e);
				}
			}
		}
		try {
			// Bytes are read in the constructor's charset here, so a multi-byte character split
			// across several escapes is joined back together.
			return new String(buffer.toByteArray(), encoding);
		} catch (UnsupportedEncodingException e) {
			throw new CodecException(e);
		}
	}
}
