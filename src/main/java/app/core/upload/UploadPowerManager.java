package app.core.upload;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.example.app.SyimApp;

/**
 * Tells whether uploads may run without asking: state 1 while the device is on external power,
 * 0 on battery.
 */
public class UploadPowerManager {

    public static int getUploadPowerState() {
        // A null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything. EXTRA_PLUGGED is 0 on battery and nonzero on AC, USB or wireless.
        Intent battery = SyimApp.getAppInstance().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        return plugged != 0 ? 1 : 0;
    }
}
