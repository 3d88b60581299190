/*
 * Opens the device's auto-start management screen. openAutoStartSettings picks a hard-coded
 * activity component according to RomChecker, launches it, and reports whether the launch went
 * through.
 */
package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * 处理华为和小米的自启动管理
 */

public class AutoStartSettings {

	private static ComponentName getHuaweiComponent() {
		return ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
	}

	private static ComponentName getXiaomiComponent() {
		return new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
	}

	/**
	 * Returns false when no RomChecker test matches, or when startActivity throws (for example
	 * because that activity is absent on the device). Returns true only after the launch call
	 * returned normally.
	 */
	public static boolean openAutoStartSettings(Activity activity) {
		ComponentName component = null;
		Intent intent1 = new Intent();
		intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (RomChecker.isHuawei()) {
			component = getHuaweiComponent();
		} else if (RomChecker.isXiaomi()) {
			component = getXiaomiComponent();
		}
		if (component != null) {
			try {
				intent1.setComponent(component);
				activity.startActivity(intent1);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}
}
