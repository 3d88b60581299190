package app.view;

import com.example.mvp.base.Releasable;

/**
 * 对话框接口
 */
public interface DialogView extends Releasable {
    /**
     * 销毁
     */
    void dismissDialog();

    /**
     * 显示
     */
    void showDialog();

    /**
     * 确认
     */
    void confirmDialog();
}
