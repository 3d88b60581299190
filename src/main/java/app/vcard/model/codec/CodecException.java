/*
 * Checked exception the decoder throws for malformed input or charset failures, with an optional
 * wrapped cause.
 */
package app.vcard.model.codec;

/**
 * An encoding or decoding error.
 */
public class CodecException extends Exception {
	private static final long serialVersionUID = 1L;

	public CodecException(String message) {
		super(message);
	}

	public CodecException(String message, Throwable cause) {
		super(message, cause);
	}

	public CodecException(Throwable cause) {
		super(cause);
	}
}
