/*
 * Reads a QR code, either live through the camera or, when chooseQrcodeOnly is set in the saved
 * state or the launch extras, by decoding one image chosen in a gallery screen, and hands the
 * outcome back to the caller. A success finishes with RESULT_OK and the text under "result". A
 * failure finishes with result code 3 and an "errorCode" extra: 1 for an empty scan or an empty
 * pick, 3 for camera trouble. A cancel finishes with RESULT_CANCELED and errorCode 0. Handler
 * messages 165 and 166 lead to the same success and error-1 endings.
 */
package com.example.mvp.view.activity.impl;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.example.mvp.base.BaseMvpActivity;
import com.example.mvp.base.MvpView;
import com.ljs.sxt.R;
import com.lzy.imagepicker.bean.MediaData;
import com.lzy.imagepicker.ui.ImageGridActivity;

import log.Logger2;
import app.view.PlaceholderView;
import app.mvp.presenter.EmptyModelPresenter;

import java.util.ArrayList;

public class QRScanActivity extends BaseMvpActivity<Object, PlaceholderView, EmptyModelPresenter>
        implements QRCodeView.Delegate, MvpView {
    public static final String TAG7 = QRScanActivity.class.getSimpleName();

    /**
     * True when the screen only decodes a picked image; in that mode the camera is never started
     * or stopped.
     */
    private boolean chooseQrcodeOnly = false;

    @BindView(R.id.xvScan)
    ZXingView mZXingView;

    /**
     * Set while the gallery screen covers this one, so that onStop does not treat the stop as the
     * user leaving; cleared when the gallery returns.
     */
    private boolean chooseQrcodeOnlyStopped = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrscan;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.scaning);
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    @Override
    public int getRightIconRes() {
        return R.drawable.title_btn_more;
    }

    @Override
    public int getRightActionCount() {
        return 0;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    protected boolean needsHandler() {
        return true;
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public int getLeftActionType() {
        return 3;
    }

    @Override
    public int getTitleBarStyle() {
        return 1;
    }

    @Override
    protected EmptyModelPresenter createPresenter() {
        return new EmptyModelPresenter();
    }

    @Override
    public void onBackNavigation() {
        super.onBackNavigation();

        finish();
    }

    @Override
    public void onConfirm() {
        super.onConfirm();

        // The confirm action opens the gallery in both modes.
        openImagePicker();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 166 finishes with errorCode 1; 165 expects the scanned text as a String in msg.obj and
        // finishes as a success. Any other code is left unhandled by returning false.
        switch (msg.what) {
            case 166:
                setResultAndFinish(3, 1);

                return true;

            case 165:
                finishWithScanResult((String) msg.obj);

                return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the launch extras, so the chosen mode survives recreation of the
        // activity.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }

        // A missing bundle or key gives false, which means camera mode.
        chooseQrcodeOnly = bundle != null && bundle.containsKey("chooseQrcodeOnly") && bundle.getBoolean("chooseQrcodeOnly");
        mZXingView.setDelegate(this);

        if (!chooseQrcodeOnly) {
            // Without camera permission the screen ends at once with result 3 and errorCode 3; it
            // does not request the permission itself.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                setResultAndFinish(3, 3);
            }
        } else {
            // In picker mode the gallery opens straight away, and the camera calls in onStart and
            // onStop are skipped.
            openImagePicker();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("chooseQrcodeOnly", chooseQrcodeOnly);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The camera is started on every onStart because onStop stops it in camera mode.
        if (!chooseQrcodeOnly) {
            // 启动相机scan 打开后置摄像头开始预览，但是并未开始识别
            mZXingView.startCamera();

            // 开始识别
            mZXingView.startSpot();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void openImagePicker() {
        // Must be set before the launch, because the gallery covering this screen triggers onStop,
        // which would otherwise cancel the scan.
        chooseQrcodeOnlyStopped = true;
        startActivityForResult(new Intent(this, ImageGridActivity.class), 162);
    }

    /**
     * Result code and errorCode are set independently. For example, setResultAndFinish(3, 3)
     * reports a camera problem, while a back press passes RESULT_CANCELED and 0.
     */
    private void setResultAndFinish(int resultCode, int errorCode) {
        Intent intent = new Intent();
        intent.putExtra("errorCode", errorCode);

        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResultAndFinish(RESULT_CANCELED, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the foreground in camera mode stops the camera and, unless the image picker is
        // open, also cancels the screen.
        if (!chooseQrcodeOnly) {
            // 关闭摄像头预览，并且隐藏扫描框
            mZXingView.stopCamera();

            //停止识别
            mZXingView.stopSpot();

            if (!chooseQrcodeOnlyStopped) {
                setResultAndFinish(RESULT_CANCELED, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mZXingView != null) {
            // 销毁二维码扫描控件
            mZXingView.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // A null or empty decode result counts as errorCode 1 instead of a success.
        if (TextUtils.isEmpty(result)) {
            setResultAndFinish(3, 1);
        } else {
            vibrateOnScan();
            finishWithScanResult(result);
        }
    }

    private void vibrateOnScan() {
        // 获取系统震动服务
        Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

        //震动200毫秒
        vib.vibrate(200);
    }

    /**
     * The caller reads the decoded text from the "result" extra.
     */
    private void finishWithScanResult(String result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A camera that cannot open is reported like a missing permission, with errorCode 3.
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        setResultAndFinish(3, 3);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        Logger2.debug(TAG7, "onCameraAmbientBrightnessChanged:" + isDark);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // In camera mode, recognition is restarted whichever request has returned.
        if (!chooseQrcodeOnly) {
            mZXingView.startSpot();
        }

        if (requestCode == 162) {
            // The gallery no longer covers the screen, so a later onStop cancels again.
            chooseQrcodeOnlyStopped = false;
            // 1004 is the result code checked for a completed pick. Only the first picked item's
            // path is decoded, and the outcome comes back through the delegate callbacks such as
            // onScanQRCodeSuccess.
            if (resultCode == 1004 && data != null) {
                ArrayList<MediaData> images = (ArrayList<MediaData>) data.getSerializableExtra("extra_result_items");
                if (images != null && !images.isEmpty()) {
                    String path = images.get(0).path;

                    mZXingView.decodeQRCode(path);
                } else {
                    setResultAndFinish(3, 1);
                }
            } else if (chooseQrcodeOnly) {
                setResultAndFinish(RESULT_CANCELED, 0);
            }
        }
    }
}
