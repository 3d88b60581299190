/*
 * Contract for the main server screen: it selects a page, shows a ServerListInfo, and exposes its
 * adapter and a data-changed refresh hook.
 */
package app.server.view;

import com.example.adapter.MainServerAdapter;
import com.example.bean.ServerListInfo;
import com.example.mvp.base.MvpView;

public interface MainServerView extends MvpView {
    void setSelected(int page);

    void showServerInfo(ServerListInfo mainServer);

    MainServerAdapter getMainAdapter();

    void notifyDataSetChanged();
}
