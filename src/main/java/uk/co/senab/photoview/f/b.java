/*
 * Logging contract of two methods, each taking a tag and a message and returning an int.
 */
package uk.co.senab.photoview.f;

public interface b {
	public int a(String tag, String msg);
	public int c(String tag, String msg);
}
