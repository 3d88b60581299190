/*
 * Small helpers that read addressing data out of a CallInfo and join parts with "@".
 */
package app.util;

import android.text.TextUtils;

import com.galrivex.vavbase.bean.CallInfo;

public class CallInfoUtils {

	public static String joinAddress(String uname, String server) {
		return uname + "@" + server;
	}

	/**
	 * Prefers the packet ID; when it is null or empty, the channel's ID is used instead.
	 */
	public static String getPacketId(CallInfo callInfo) {
		String packetId;
		packetId = callInfo.getPacketID();
		if (!TextUtils.isEmpty(packetId)) {
			return packetId;
		}

		return callInfo.getChannel().getId();
	}

	public static int getServerPort(CallInfo callInfo) {
		return callInfo.getServer().getPort();
	}

	/**
	 * Joins URL and port: a server with URL "host" and port 5222 gives "host@5222".
	 */
	public static String getServerAddress(CallInfo callInfo) {
		return callInfo.getServer().getUrl() + "@" + callInfo.getServer().getPort();
	}
}
