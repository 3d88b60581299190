package app.view;

import com.example.bean.Audit;
import com.example.mvp.base.Releasable;

/**
 * 审核接口
 */
public interface AuditView extends Releasable {
    /**
     * 显示审核
     */
    void showAudit(Audit audit);

    /**
     * 显示审核结果
     */
    void showAuditResult(String jid, String reason);

    /**
     * Approve audit.
     */
    void approveAudit(Audit audit);

    /**
     * 刷新审核列表
     */
    void refreshAudits();
}
