package app.view;

import com.example.mvp.base.Releasable;
import com.example.mvp.view.fragment.impl.AddressBookFragment;

/**
 * 联系人列表Fragment接口
 */
public interface AddressBookView extends Releasable {
    /**
     * 显示空视图
     */
    void showEmpty();

    /**
     * 隐藏空视图
     */
    void hideEmpty();

    /**
     * 刷新联系人
     */
    void refreshContacts();

    /**
     * 显示错误
     */
    void showError();

    /**
     * 显示进度
     */
    void showProgress();

    /**
     * 获得Fragment
     */
    AddressBookFragment getFragment();

    /**
     * 设置排序方式
     */
    void setSortMode(int sort);
}
