/*
 * Device helpers: copying text to the clipboard, reading the wlan0 MAC address from sysfs, and
 * launching another installed app by package name.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DeviceUtils {

	/**
	 * Below API 11 the same clipboard service is cast to the older android.text class; later
	 * versions cast it to the android.content one.
	 */
	public static void copyToClipboard(Context context, String strValue) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(strValue);
		} else {
			android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(strValue);
		}
	}

	/**
	 * 获取mac地址
	 */
	public static String getWlanMacAddress() {
		// Runs cat on the wlan0 address file and joins every trimmed output line. An IOException
		// or no output leaves the result as an empty string.
		String macAddress = "";
		try {
			String str = "cat /sys/class/net/wlan0/address";
			Process pp = Runtime.getRuntime().exec(str);
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader lr = new LineNumberReader(ir);
			String newLine = "";
			while (newLine != null) {
				newLine = lr.readLine();
				if (newLine != null) {
					macAddress = macAddress + newLine.trim();
				}
			}
			lr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return macAddress;
	}

	/**
	 * Throws IllegalArgumentException when the package name is empty or the package manager has no
	 * launch intent for it. NEW_TASK is set because the context may not be an Activity, and extras
	 * are copied only when params is non-null.
	 */
	public static void launchApp(@NonNull Context context, @NonNull String packetName, Bundle params) {
		if (TextUtils.isEmpty(packetName)) {
			throw new IllegalArgumentException("packet name not be null and empty");
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packetName);
		if (intent == null) {
			throw new IllegalArgumentException("app:" + packetName + " not found!");
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if (params != null) {
			intent.putExtras(params);
		}

		context.startActivity(intent);
	}
}
