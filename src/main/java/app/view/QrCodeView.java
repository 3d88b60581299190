/*
 * Releasable view contract for a screen that shows toasts, hides its loading indicator, and
 * dismisses itself.
 */
package app.view;

import com.example.mvp.base.Releasable;

public interface QrCodeView extends Releasable {
    /**
     * 显示提示
     */
    void showToast(String text);

    /**
     * 隐藏加载框
     */
    void hideLoading();

    /**
     * 关闭
     */
    void dismiss();
}
