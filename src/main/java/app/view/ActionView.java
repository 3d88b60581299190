package app.view;

import com.example.mvp.base.Releasable;

/**
 * 触发View接口
 */
public interface ActionView extends Releasable {
    /**
     * 选择
     */
    void onSelect();
}
