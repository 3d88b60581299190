package app.view;

import com.example.mvp.base.Releasable;

import java.util.HashMap;

/**
 * 群创建接口
 */
public interface GroupCreateView extends Releasable {
    /**
     * 创建群
     */
    void createGroup(String jid, String name, String description, String[] members);

    /**
     * 显示群已创建
     */
    void showGroupCreated();

    /**
     * 更新群
     */
    void updateGroup(String jid, String name, String description, HashMap<String, String> customConfig, String[] members);
}
