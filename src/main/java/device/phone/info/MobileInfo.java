/*
 * Reads device facts from android.os.Build through one eagerly created instance; getBrand returns
 * the manufacturer field, while toString includes both brand and manufacturer.
 */
package device.phone.info;

import android.os.Build;

/**
 * 手机信息
 */
public class MobileInfo {
    private static final MobileInfo instance = new MobileInfo();

    public static MobileInfo getInstance() {
        return instance;
    }

    /** 手机厂商，例如 HUAWEI、Xiaomi、OPPO */
    public String getBrand() {
        return Build.MANUFACTURER;
    }

    @Override
    public String toString() {
        return "MobileInfo{brand=" + Build.BRAND + ", manufacturer=" + Build.MANUFACTURER + ", model=" + Build.MODEL
                + ", sdk=" + Build.VERSION.SDK_INT + "}";
    }
}
