/*
 * Checked exception built either from a message or by wrapping another exception.
 */
package app.xmpp.error;

/**
 * 解析 服务器返回的错误吗出异常
 */
public class CodeParseException extends Exception {

	public CodeParseException(String message) {
		super(message);
	}
  
	public CodeParseException(Exception e) {
		super(e);
	}
}
