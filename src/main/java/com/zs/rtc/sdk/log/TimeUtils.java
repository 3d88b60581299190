/*
 * Builds the path of a "logger" directory under external storage.
 */
package com.zs.rtc.sdk.log;

import android.os.Environment;

import java.io.File;

public class TimeUtils {

    //外部存储下的日志目录
    public static String getLogDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "logger";
    }
}
