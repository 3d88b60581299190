package device.phone.info;

import android.os.Build;

/**
 * The device's maker, as PushManager uses it to pick a vendor push service.
 */
public class MobileInfo {
    private static final MobileInfo instance = new MobileInfo();

    public static MobileInfo getInstance() {
        return instance;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    @Override
    public String toString() {
        return "MobileInfo{brand=" + Build.BRAND + ", manufacturer=" + Build.MANUFACTURER + ", model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT + "}";
    }
}
