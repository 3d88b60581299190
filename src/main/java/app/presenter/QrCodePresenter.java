/*
 * Builds invite cards carrying a QR code, saves them as JPEG files and shows QR codes for given
 * text, reporting back to the ImageSharePresenter. setAvatar and saveAvatar differ only in the
 * QrCodeViewHelper bind call. Each renders the card, captures it as a bitmap, writes it at quality
 * 100 into the camera directory when type is 1 or the compress directory otherwise, and passes
 * type, success and path to onImageSaved. showAvatarError encodes its string as a QR bitmap and
 * hands it to showQrCode. All work runs in tasks passed to SyimApp.executeAsync.
 */
package app.presenter;

import android.graphics.Bitmap;

import app.mvp.presenter.ImageSharePresenter;
import app.util.DateUtils;
import app.util.DensityUtils;
import app.util.ImageUtils;
import app.view.AvatarView;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import com.example.app.SyimApp;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.view.QrCodeViewHelper;
import log.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class QrCodePresenter extends LifecycleAwarePresenter<ImageSharePresenter> implements AvatarView {

    private static final String TAG = "j";

    public QrCodePresenter(ImageSharePresenter presenter) {
        super(presenter);
    }

    @Override
    public void setAvatar(final int type, final String userName, final String jid, final String domain, final Bitmap avatar) {
        Runnable dbTask = new Runnable() {
            @Override
            public void run() {
                try {
                    QrCodeViewHelper qrCodeView = new QrCodeViewHelper();
                    qrCodeView.bindQrInvite(avatar, jid, userName, domain);
                    Bitmap bitmap = qrCodeView.captureBitmap();

                    // The name is the current time in milliseconds plus ".jpg", so two saves in
                    // the same millisecond into the same directory get the same name.
                    String fileName = DateUtils.getNow().getTime() + ".jpg";
                    File bitmapFile;
                    if (type == 1) {
                        File cameraDir = ImageUtils.getCameraDir();
                        bitmapFile = new File(cameraDir, fileName);
                    }else{
                        File compressDir = ImageUtils.getCompressDir();
                        bitmapFile = new File(compressDir, fileName);
                    }
                    // The finally below closes the stream whether compress returns or throws.
                    OutputStream os = new FileOutputStream(bitmapFile);
                    boolean result;
                    try {
                        result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    } finally {
                        os.close();
                    }
                    // result is what compress returned, so a false result still reports the path
                    // of the file that was opened.
                    onImageSaved(type,result, bitmapFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.error(TAG, "保存图片错误：" + e.getMessage());
                }
            }
        };
        SyimApp.executeAsync(dbTask);
    }

    @Override
    public void showAvatarError(final String error) {
        Runnable dbTask = new Runnable() {
            @Override
            public void run() {
                // The QR image size is 160 dp converted to pixels through DensityUtils.
                Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(error, DensityUtils.dpToPx(160));
                showQrCode(bitmap);
            }
        };
        SyimApp.executeAsync(dbTask);

    }

    public void showQrCode(Bitmap bitmap) {
        presenter.showAvatar(bitmap);

    }

    public void onImageSaved(int type,boolean success, String fileName) {
        presenter.updateStatus(type,success, fileName);
    }

    @Override
    public void saveAvatar(final int type,final Bitmap avatar,final String userName,final String jid,final String domain) {
        Runnable dbTask = new Runnable() {
            @Override
            public void run() {
                try {
                    QrCodeViewHelper qrCodeView = new QrCodeViewHelper();
                    // This bind call takes the user name first and the avatar last; the rest
                    // matches setAvatar.
                    qrCodeView.bindQrInviteWithName(userName, jid, domain, avatar);
                    Bitmap bitmap = qrCodeView.captureBitmap();

                    String fileName = DateUtils.getNow().getTime() + ".jpg";
                    File bitmapFile;
                    if (type == 1) {
                        File cameraDir = ImageUtils.getCameraDir();
                        bitmapFile = new File(cameraDir, fileName);
                    }else{
                        File compressDir = ImageUtils.getCompressDir();
                        bitmapFile = new File(compressDir, fileName);
                    }
                    OutputStream os = new FileOutputStream(bitmapFile);
                    boolean result;
                    try {
                        result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    } finally {
                        os.close();
                    }
                    onImageSaved(type, result, bitmapFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.error(TAG, "保存图片错误：" + e.getMessage());
                }
            }
        };
        SyimApp.executeAsync(dbTask);
    }

}
