/*
 * Hands one file's absolute path to MediaScannerConnection, with no MIME type and no completion
 * callback.
 */
package com.example.receive;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * 把保存到外部存储的文件交给系统媒体库扫描，图库里才能看到。
 */
public class MediaScanner {

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
    }
}
