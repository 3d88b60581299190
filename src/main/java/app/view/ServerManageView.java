package app.view;

import com.example.mvp.base.Releasable;

/**
 * 服务列表Fragment接口
 */
public interface ServerManageView extends Releasable {
    /**
     * 显示下拉刷新框
     */
    void showRefreshing();


    /**
     * 隐藏下拉刷新框
     */
    void stopRefreshing();

    /**
     * 查询服务列表
     */
    void showServerList();

    /**
     * 显示搜索结果列表
     */
    void showServerSearchResult(String barcode, String keyword);

    /**
     * 隐藏服务列表
     */
    void hideServerList();
}
