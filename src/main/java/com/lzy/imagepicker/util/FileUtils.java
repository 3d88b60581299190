package com.lzy.imagepicker.util;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Folder listing and size text for the file picker.
 */
public class FileUtils {

    /**
     * The entries of a folder that pass filter (null: all). With targetSize above 0 a file is kept
     * only when its length is greater (isGreater) or smaller (otherwise) than targetSize; folders
     * are always kept. Hidden entries are kept only with showHidden. Null when path is no
     * readable folder.
     */
    public static List<File> getFileList(String path, FileFilter filter, boolean isGreater, long targetSize, boolean showHidden) {
        // The filter applies to folders as well as files.
        File[] files = filter == null ? new File(path).listFiles() : new File(path).listFiles(filter);
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<>();
        for (File file : files) {
            // Hidden entries are dropped before the size test.
            if (file.isHidden() && !showHidden) {
                continue;
            }
            // A file exactly targetSize long is dropped in both modes. Folders and targetSize of 0
            // or below skip this test.
            if (file.isFile() && targetSize > 0
                    && (isGreater ? file.length() <= targetSize : file.length() >= targetSize)) {
                continue;
            }
            list.add(file);
        }
        return list;
    }

    /** A length as B, KB, MB or GB with up to two decimals. */
    public static String formatFileSize(long size) {
        // "#.##" gives at most two decimals and drops trailing zeros: 1536 gives "1.5KB", and 1023
        // gives "1023B".
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
