package app.util;

import android.graphics.Bitmap;

import com.galrivex.voiceandvideo.b.Md5Util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片目录与头像文件名
 */
public class ImageUtils {

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getImageDir() {
        return dir(FileUtils.getStorageRootDir(), "image");
    }

    public static File getAvatarDir() {
        return dir(FileUtils.getStorageRootDir(), "avatar");
    }

    public static File getCompressDir() {
        return dir(getImageDir(), "compress");
    }

    public static File getCameraDir() {
        return dir(getImageDir(), "camera");
    }

    public static File getPictureDir() {
        return dir(getImageDir(), "picture");
    }

    public static File getDownloadThumbDir() {
        return dir(getImageDir(), "thumb");
    }

    public static File getDownloadImagesDir() {
        return dir(getImageDir(), "download");
    }

    /**
     * 用户头像文件名：同一服务器（端口）上的同一 jid 得到同一个名字
     */
    public static String getImageFileName(String jid, int port) {
        // Everything after "/" is dropped, so "a@b/phone" and "a@b" give the same name; the port
        // keeps different servers apart.
        return Md5Util.md5(jid.split("/")[0] + "@" + port) + ".jpg";
    }

    /**
     * 群头像文件名
     */
    public static String getCacheFileName(String roomId, String serverUrl, int port) {
        // Room, server and port all go into the hash, so the same room id on two servers gives two
        // different files.
        return Md5Util.md5(roomId + "@" + serverUrl + "@" + port) + ".jpg";
    }

    /**
     * 以 JPEG（质量 80）写入并关闭 out
     */
    public static boolean compressBitmapToStream(Bitmap bitmap, OutputStream out) {
        // out is closed even when compress throws; a failure to close is only printed.
        try {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
