/*
 * Links a view of type app.chat.view.AvatarView to a QrCodePresenter model typed as
 * app.view.AvatarView; the two AvatarView types are different. Image saving, sending and messages
 * pass their arguments straight to model methods. The bitmap and the save or send result are
 * pushed to the view only while one is attached.
 */
package app.mvp.presenter;

import android.graphics.Bitmap;

import app.chat.view.AvatarView;
import app.presenter.QrCodePresenter;

import com.example.mvp.base.BasePresenter;

/**
 * QR invitation card presenter; rendering and saving go to the model, the card and result to the view.
 */
public class ImageSharePresenter extends BasePresenter<AvatarView, app.view.AvatarView> {

    @Override
    protected app.view.AvatarView createModel() {
        return new QrCodePresenter(this);
    }

    /**
     * The arguments reach the model unchanged and in the same order: type, server name, inviter
     * name, time, bitmap.
     */
    public void saveImage(int type, String serverName, String inviterName, String time, Bitmap bitmap) {
        model.setAvatar(type, serverName, inviterName, time, bitmap);
    }

    /**
     * The argument order differs from saveImage: here the bitmap comes second and a nick name
     * takes the inviter's place.
     */
    public void sendImage(int type, Bitmap bitmap, String serverName, String nickName, String time) {
        model.saveAvatar(type, bitmap, serverName, nickName, time);
    }

    public void showMessage(String content) {
        model.showAvatarError(content);
    }

    public void showAvatar(Bitmap bitmap) {
        AvatarView view = getView();
        if (view != null) {
            view.showAvatar(bitmap);
        }
    }

    /**
     * With no view attached, the type, success flag and file name are dropped, not kept for later.
     */
    public void updateStatus(int type, boolean success, String fileName) {
        AvatarView view = getView();
        if (view != null) {
            view.showResult(type, success, fileName);
        }
    }
}
