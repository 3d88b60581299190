/*
 * Lazily created singleton that plays fixed one-shot vibration patterns through the system
 * Vibrator taken from the application context.
 */
package app.util;

import android.content.Context;
import android.os.Vibrator;

import com.example.app.SyimApp;

public class VibratorHelper {

	/**
	 * Per the Vibrator API, the first value is the delay before vibrating and the second the
	 * vibration length, both in milliseconds.
	 */
	private final long[] pattern ={0,200}; // 停止 开启

	private static VibratorHelper instance;
	private static Vibrator vibrator;

	private VibratorHelper() {
		vibrator = (Vibrator) SyimApp.getAppInstance().getSystemService(Context.VIBRATOR_SERVICE);
	}

	public static VibratorHelper getInstance() {
		if (instance == null) {
			synchronized (VibratorHelper.class) {
				if (instance == null)
					instance = new VibratorHelper();
			}
		}
		return instance;
	}

	public void vibrateDefault() {
			vibrate(pattern, -1);
	}

	public void vibrateShort() {
		final long[] pattern = {0, 100};
		vibrate(pattern, -1);
	}

	/**
	 * A repeat of -1 plays the pattern once; any other value is the index the pattern loops from
	 * until cancelled.
	 */
	public void vibrate(long[] pattern, int repeat) {
		vibrator.vibrate(pattern, repeat);
	}

	public void vibrateLong() {
		final long[] pattern = {0, 500};
		vibrate(pattern, -1);
	}

	public void vibrateTick() {
		final long[] pattern = {0, 100};
		vibrate(pattern, -1);
	}
	
}
