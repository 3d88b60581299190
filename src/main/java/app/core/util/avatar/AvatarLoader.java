/*
 * Decodes a saved avatar file from the avatar directory into a Bitmap through one shared instance;
 * the isRoom flag does not change the lookup.
 */
package app.core.util.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

import app.util.ImageUtils;

/**
 * 读取头像目录中保存的用户或群头像
 */
public class AvatarLoader {
    private static final AvatarLoader instance = new AvatarLoader();

    public static AvatarLoader getInstance() {
        return instance;
    }

    /**
     * 头像文件的图片；没有保存头像时为 null（界面显示默认头像）
     *
     * @param fileName 头像文件名（ImageUtils.getImageFileName / getCacheFileName）
     * @param isRoom   是否群头像
     */
    public Bitmap loadAvatar(String fileName, boolean isRoom) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(ImageUtils.getAvatarDir(), fileName);
        // A missing file or a directory of that name gives null, and BitmapFactory also returns
        // null for a file it cannot decode.
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
