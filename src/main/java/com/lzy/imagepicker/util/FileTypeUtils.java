/*
 * Maps a file name's last extension, lower-cased, to one of seven type codes, and maps a type code
 * to a drawable. getTypeIcon has icons for audio, document, archive and APK; every other code,
 * image and video included, falls to the generic icon.
 */
package com.lzy.imagepicker.util;

import com.ljs.sxt.R;

import java.io.File;
import java.util.Locale;

/**
 * A file's kind by its extension, and the icon the file list shows for it. Pictures (1) and
 * videos (6) are drawn from the file itself.
 */
public class FileTypeUtils {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_DOC = 3;
    public static final int TYPE_ARCHIVE = 4;
    public static final int TYPE_APK = 5;
    public static final int TYPE_VIDEO = 6;

    public static int getFileType(File file) {
        String name = file.getName();
        // Only the text after the last dot counts: "a.tar.gz" gives gz, while a name without a dot
        // or ending in a dot gives an empty extension, which ends as TYPE_OTHER.
        int dot = name.lastIndexOf('.');
        // Locale.ROOT keeps the lower-casing independent of the device language, so "PHOTO.JPG"
        // still matches jpg.
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return TYPE_IMAGE;
            case "mp3": case "wav": case "amr": case "aac": case "m4a": case "ogg": case "flac":
                return TYPE_AUDIO;
            case "txt": case "doc": case "docx": case "xls": case "xlsx": case "ppt": case "pptx": case "pdf":
                return TYPE_DOC;
            case "zip": case "rar": case "7z": case "tar": case "gz":
                return TYPE_ARCHIVE;
            case "apk":
                return TYPE_APK;
            case "mp4": case "3gp": case "avi": case "mkv": case "mov": case "wmv": case "flv":
                return TYPE_VIDEO;
            default:
                return TYPE_OTHER;
        }
    }

    public static int getTypeIcon(int type) {
        switch (type) {
            case TYPE_AUDIO:
                return R.drawable.lfile_file_audio;
            case TYPE_DOC:
                return R.drawable.lfile_file_doc;
            case TYPE_ARCHIVE:
                return R.drawable.lfile_file_zip;
            case TYPE_APK:
                return R.drawable.lfile_file_apk;
            default:
                return R.drawable.lfile_file_other;
        }
    }
}
