/*
 * Releasable view contract that toggles whether refreshing is allowed and whether the loading
 * indicator shows.
 */
package app.view;

import com.example.mvp.base.Releasable;

public interface UserConfirmView extends Releasable {
    /**
     * 设置刷新状态
     */
    void setRefreshEnabled(boolean mCanRefresh);

    /**
     * 设置加载框
     */
    void setLoading(boolean mRefreshing);
}
