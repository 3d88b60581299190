// Stand-in for BGAQRCode-Android's QRCodeView (not served): the scanner view. startCamera opens the device's
// back camera (android.hardware.Camera, held in mCamera as the library does) and starts its preview; while
// spotting, each preview frame (NV21, the preview size) is decoded by processData and the first code read goes
// to the Delegate; a camera that does not open is reported as onScanQRCodeOpenCameraError. decodeQRCode(path)
// decodes a picture with zxing core and reports to the Delegate, as the library does. No preview is drawn.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate delegate;
    /** The open camera while the preview runs, else null. */
    protected Camera mCamera;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new RuntimeException("no back camera");
            }
            mCamera.startPreview();
        } catch (Exception e) {
            mCamera = null;
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    public void stopCamera() {
        stopSpot();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Starts the camera if needed and reads the frames it previews. */
    public void startSpot() {
        spotting = true;
        startCamera();
        if (mCamera != null) {
            mCamera.setPreviewCallback(this);
        }
    }

    public void stopSpot() {
        spotting = false;
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
        }
    }

    /** A preview frame: a code read from it ends the spotting and goes to the Delegate; other frames are passed over. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!spotting || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        String result = processData(data, size.width, size.height);
        if (result != null && delegate != null) {
            stopSpot();
            delegate.onScanQRCodeSuccess(result);
        }
    }

    public boolean isSpotting() {
        return spotting;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * Decodes the picture at picturePath; an undecodable picture reports a null result.
     */
    public void decodeQRCode(String picturePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
        String result = bitmap == null ? null : processBitmapData(bitmap);
        if (delegate != null) {
            delegate.onScanQRCodeSuccess(result);
        }
    }

    protected abstract String processBitmapData(Bitmap bitmap);

    /** The code in a camera frame (NV21 of width x height), or null. */
    protected abstract String processData(byte[] data, int width, int height);
}
