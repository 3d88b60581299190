/*
 * File and storage helpers. Every app directory sits under the external storage root, in a folder
 * named by the configured app key, and each directory getter creates its folder on demand through
 * dir. The remaining helpers cover extension and type checks, size text, unique names, recursive
 * deletion and deletion limited to app files, copying, reading, writing, filtered listing, voice
 * duration, file URIs, local copies of shared content URIs, and opening a file in another app.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.example.app.AppConfigHolder;
import com.example.app.SyimApp;
import com.ljs.sxt.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文件与存储目录工具。程序的文件都在外部存储的 &lt;appKey&gt; 目录下。
 */
public class FileUtils {
    /**
     * These lists are compared with getFileExtension's lowercase, dotless result, so each entry
     * must be lowercase and written without a dot.
     */
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "avi", "mov", "mkv", "rmvb", "wmv"};

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The result of mkdirs is not checked; callers get the File object whether or not the folder
     * could be made.
     */
    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getStorageRootDir() {
        // The app key is read from the config on every call, and every directory getter below goes
        // through here.
        return dir(Environment.getExternalStorageDirectory(), AppConfigHolder.getInstance().getConfig().getAppKey());
    }

    /** 私有云文件目录 */
    public static File getPcfDir() {
        return dir(getStorageRootDir(), "pcf");
    }

    public static File getChatFileDir() {
        return dir(getStorageRootDir(), "file");
    }

    public static File getVoiceDir() {
        return dir(getStorageRootDir(), "voice");
    }

    public static File getVideoDir() {
        return dir(getStorageRootDir(), "video");
    }

    public static File getDownloadDir() {
        return dir(getStorageRootDir(), "download");
    }

    public static File getUpgradesDir() {
        return dir(getStorageRootDir(), "upgrades");
    }

    public static File getPatchesDir() {
        return dir(getStorageRootDir(), "patches");
    }

    public static File getBackupDir() {
        return dir(getStorageRootDir(), "backup");
    }

    /**
     * Only the log folder is created; the file itself is left to whoever writes it.
     */
    public static File getLogFile() {
        return new File(dir(getStorageRootDir(), "log"), "log.txt");
    }

    public static File getExceptionLogFile() {
        return new File(dir(getStorageRootDir(), "log"), "exception.txt");
    }

    /**
     * 扩展名（小写，不含点），没有扩展名时为空串
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // No dot, or a dot at the end, gives an empty string: "README" and "a." both give "".
        // "x.tar.GZ" gives "gz", and ".nomedia" gives "nomedia".
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean hasFileExtension(File file) {
        return !getFileExtension(file).isEmpty();
    }

    /**
     * 按文件名得到聊天消息类型：3 图片，8 视频，4 文件
     */
    public static int getFileType(String fileName) {
        // Only the extension decides: "photo.JPG" gives 3, "clip.mkv" gives 8, and "a.pdf" or
        // "notes" gives 4.
        String ext = getFileExtension(new File(fileName));
        for (String e : IMAGE_EXTENSIONS) {
            if (e.equals(ext)) {
                return 3;
            }
        }
        for (String e : VIDEO_EXTENSIONS) {
            if (e.equals(ext)) {
                return 8;
            }
        }
        return 4;
    }

    /**
     * 文件消息的类型图标（getFileType 的类型）：8 视频，其他为文件
     */
    public static int getFileTypeIcon(int fileType) {
        // Every type other than 8, including 3, gets the generic file icon.
        return fileType == 8 ? R.drawable.lfile_video_flag : R.drawable.lfile_file_other;
    }

    /**
     * 文件大小文本：B、KB、MB、GB
     */
    public static String formatFileSize(long size) {
        // "#.00" keeps two decimals. For example, 512 gives 512B, 1536 gives 1.50KB, and 1048576
        // gives 1.00MB. Each division is at least 1, so the pattern never has to show a bare
        // leading decimal point.
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        // Everything from 1 GB upward lands here, so even terabyte sizes are shown in GB.
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 在扩展名前加上时间戳，例如 a.txt -> a_1700000000000.txt
     */
    public static String generateUniqueName(String fileName) {
        // Only the last dot counts, so "a.tar.gz" becomes "a.tar_<millis>.gz" and a name with no
        // dot gets the stamp at the end. Two calls in the same millisecond give the same name.
        int dot = fileName.lastIndexOf('.');
        String stamp = "_" + System.currentTimeMillis();
        return dot < 0 ? fileName + stamp : fileName.substring(0, dot) + stamp + fileName.substring(dot);
    }

    public static String replaceExtensionWithJpg(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // This also cuts at the last dot: "photo.png" gives "photo.jpg", and a name with no dot
        // just gets ".jpg" appended.
        return (dot < 0 ? fileName : fileName.substring(0, dot)) + ".jpg";
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so the loop runs only for directories. Children go
        // first because a directory can only be removed once it is empty. A child that fails to
        // delete is not reported on its own, but it then makes the parent's delete return false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * 只删除程序自己目录下的文件（用户从别处选来发送的原文件不删）。返回删除的个数：1 或 0
     */
    public static int deleteOwnedFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        // Appending the separator to the prefix keeps a sibling folder such as "<appKey>2" from
        // passing the test.
        if (!file.getAbsolutePath().startsWith(getStorageRootDir().getAbsolutePath() + File.separator)) {
            return 0;
        }
        // A directory always gives 0, because isFile is false for it.
        return file.isFile() && file.delete() ? 1 : 0;
    }

    public static boolean copyFile(File src, File dest) {
        // Both streams close on every path, and an existing dest is overwritten. On an
        // IOException, false is returned and dest may hold part of the copy.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static byte[] readFileBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The array is sized from file.length() when the file is opened.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // read may return fewer bytes than requested, so the loop keeps filling from off until
            // the array is full or the stream ends.
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return data;
        }
    }

    /** The file's text, or null when it can't be read. */
    public static String readFileAsUtf8(File file) {
        try {
            // The bytes are decoded as UTF-8; a read failure is printed and gives null.
            return new String(readFileBytes(file), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeStringToFile(File file, String text, boolean append) {
        File parent = file.getParentFile();
        // Missing parent folders are created first. The result of mkdirs is not checked, so a
        // failure shows up as the open failing and false being returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // With append true the text is added at the end; with false it replaces the old content.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 列出目录下符合条件的文件；showHidden 为 false 时略去隐藏文件，sizeLimit 大于 0 时略去更大的文件，
     * includeDirs 为 false 时略去目录
     */
    public static List<File> getFileList(String path, FileFilter filter, boolean showHidden, long sizeLimit, boolean includeDirs) {
        // Gives null when the path is not a readable directory, because listFiles returns null
        // then; an empty directory gives an empty list.
        File[] files = filter == null ? new File(path).listFiles() : new File(path).listFiles(filter);
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<>();
        for (File f : files) {
            if (!showHidden && f.isHidden()) {
                continue;
            }
            // Directories are judged only by includeDirs and files only by sizeLimit. With
            // sizeLimit 1000, a 1001-byte file is dropped and a 1000-byte one kept; sizeLimit 0
            // keeps files of any size.
            if (f.isDirectory() ? !includeDirs : sizeLimit > 0 && f.length() > sizeLimit) {
                continue;
            }
            list.add(f);
        }
        return list;
    }

    /**
     * 语音文件时长（毫秒）
     */
    public static long getVoiceDuration(File file) throws IOException {
        // release runs in finally, so the player is freed even when setDataSource or prepare
        // throws. Those IOExceptions reach the caller.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            return player.getDuration();
        } finally {
            player.release();
        }
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N, file: URIs may not be handed to other apps, so a FileProvider URI
            // with authority "<package>.fileprovider" is used. That authority must match the
            // provider declared for this app.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * file: 地址的本地路径；content: 地址（其他程序分享来的文件）复制到 &lt;appKey&gt;/share 下，为副本的路径；其他地址为 null
     */
    public static String getPathFromUri(Uri uri) {
        // The scheme comparison is case-sensitive, and a null scheme matches neither branch, so
        // the result is null.
        if ("content".equals(uri.getScheme())) {
            return copyFromContent(uri);
        }
        return "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    /** The content's copy under share/&lt;time&gt;/ with its display name (the name the file is sent with); null when unreadable. */
    private static String copyFromContent(Uri uri) {
        ContentResolver resolver = SyimApp.getAppInstance().getContentResolver();
        String name = null;
        // Only the display-name column is asked for; a null cursor or an empty result leaves name
        // null.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // a provider that answers no query: the name comes from the address
        }
        if (TextUtils.isEmpty(name)) {
            // When the provider gives no name, the URI's last path segment is used; if that is
            // empty too, nothing is copied.
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Each copy gets its own folder named by the current millis, so two shares with the same
        // display name do not collide. new File(name).getName() strips any path parts from the
        // provider's name.
        File dest = new File(dir(dir(getStorageRootDir(), "share"), "" + System.currentTimeMillis()), new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(dest)) {
            // openInputStream may return null; in that case the method gives null without copying
            // anything.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return dest.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            // A failed copy deletes the partial file, but its timestamp folder stays.
            dest.delete();
            return null;
        }
    }

    /**
     * 用其他程序打开文件，没有能打开的程序时返回 false
     */
    public static boolean openFile(Context context, File file) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(file));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a non-activity context, and the read grant lets the
        // receiving app open a FileProvider URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(getFileUri(context, file), mime == null ? "*/*" : mime);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
