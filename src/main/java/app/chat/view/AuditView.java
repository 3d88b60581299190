/*
 * Contract for an audit screen: it toggles the enabled and pending states, reloads or shows a list
 * of user strings, and exposes its adapter and a ChatServiceApi.
 */
package app.chat.view;

import com.example.adapter.AuditAdapter;
import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

import java.util.ArrayList;

public interface AuditView extends MvpView {
    void setAuditEnabled(boolean enabled);

    void reloadAudit();

    void setPending(boolean pending);

    AuditAdapter getAuditAdapter();

    void showAuditList(ArrayList<String> users);

    ChatServiceApi getAuditService();
}
