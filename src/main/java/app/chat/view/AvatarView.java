/*
 * Shows an avatar bitmap and receives the outcome of a file pick, keyed by request code.
 */
package app.chat.view;

import android.graphics.Bitmap;

import com.example.mvp.base.MvpView;

public interface AvatarView extends MvpView {

    void showAvatar(Bitmap avatar);

    void showResult(int requestCode, boolean isSelected, String filePath);

}
