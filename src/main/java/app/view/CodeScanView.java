package app.view;

import com.example.bean.CodeInfo;
import com.example.bean.User;
import com.example.mvp.base.Releasable;

/**
 * 扫码接口
 */
public interface CodeScanView extends Releasable {
    /**
     * 设置扫描回调
     */
    void setScanCallback(ScanCallback callback);

    /**
     * 显示扫描到的用户
     */
    void showScanUser(User user);

    /**
     * 显示扫描结果
     */
    void showScanResult(User user);

    /**
     * 显示二维码信息
     */
    void showCodeInfo(CodeInfo codeInfo);

    /**
     * 显示二维码对应的用户
     */
    void showCodeUser(User user, CodeInfo codeInfo);

    /**
     * 显示二维码错误
     */
    void showCodeError(CodeInfo codeInfo);

    /**
     * 显示添加好友
     */
    void showScanAddFriend(User user);

    /**
     * 扫描回调
     */
    interface ScanCallback {
        /**
         * 扫描成功
         */
        void onScanSuccess(int type, CodeInfo codeInfo, String msg);

        /**
         * 扫描失败
         */
        void onScanFailure(int type, CodeInfo codeInfo, String msg);

        /**
         * 扫描取消
         */
        void onScanCancel(int type, CodeInfo codeInfo, String msg);
    }
}
