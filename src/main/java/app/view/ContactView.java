package app.view;

import com.example.mvp.base.Releasable;

/**
 * 联系人接口
 */
public interface ContactView extends Releasable {
    /**
     * 查询联系人
     */
    void showContact(String jid);

    /**
     * 清除列表
     */
    void clearContacts();
}
