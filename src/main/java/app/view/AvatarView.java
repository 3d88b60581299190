package app.view;

import android.graphics.Bitmap;

import com.example.mvp.base.Releasable;

/**
 * 头像接口
 */
public interface AvatarView extends Releasable {
    /**
     * 设置头像
     */
    void setAvatar(int type, String jid, String fileJid, String localPath, Bitmap bitmap);

    /**
     * 显示头像错误信息
     */
    void showAvatarError(String msg);

    /**
     * 保存头像
     */
    void saveAvatar(int type, Bitmap bitmap, String jid, String fileJid, String localPath);
}
