/*
 * Implements b by sending a to Log.d and c to Log.i, returning Log's result.
 */
package uk.co.senab.photoview.f;

public class c implements b {

	@Override
	public int a(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}

	@Override
	public int c(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}

}
