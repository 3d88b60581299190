/*
 * Plain mutable holder of encoding and session settings, with every field public.
 */
package app.signaling;

public class EncodingOptions {
	
	public int bitrate;
	
	public boolean audioEnabled;
	public boolean videoEnabled;
	
	public ScaleMode scaleMode;
	
	public String roomId;
	public String userId;
	public String token;
}
