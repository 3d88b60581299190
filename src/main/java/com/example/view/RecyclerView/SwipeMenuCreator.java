/*
 * Callback that fills a fresh SwipeMenu with items for each bound row.
 */
package com.example.view.RecyclerView;

/**
 * 绑定每个Item时调用，为其创建一个菜单列表
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
