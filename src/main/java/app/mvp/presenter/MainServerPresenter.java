/*
 * Presenter of the main-server tab. createModel builds an app.presenter.MainServerPresenter with
 * this presenter as its argument, and loadServers, refreshUserInfo and reloadRosters forward to
 * that model's showOptions, hideOptions and reload. The server-list methods act on the attached
 * view and do nothing while no view is attached; in that case getMainAdapter returns null.
 */
package app.mvp.presenter;

import app.server.view.MainServerView;
import app.view.ChatOptionView;

import com.example.adapter.MainServerAdapter;
import com.example.bean.ServerListInfo;
import com.example.mvp.base.BasePresenter;

/**
 * Main-server tab presenter; loads go to the model, accounts and badges to the view.
 */
public class MainServerPresenter extends BasePresenter<MainServerView, ChatOptionView> {

    @Override
    protected ChatOptionView createModel() {
        return new app.presenter.MainServerPresenter(this);
    }

    public void loadServers() {
        model.showOptions();
    }

    public void refreshUserInfo() {
        model.hideOptions();
    }

    public void reloadRosters() {
        model.reload();
    }

    public MainServerAdapter getMainAdapter() {
        // The view is read once into a local, so the null check and the call both use the same
        // reference.
        MainServerView view = getView();
        return view != null ? view.getMainAdapter() : null;
    }

    public void addServer(ServerListInfo info) {
        MainServerView view = getView();
        if (view != null) {
            view.showServerInfo(info);
        }
    }

    public void refreshServers() {
        MainServerView view = getView();
        if (view != null) {
            view.notifyDataSetChanged();
        }
    }

    public void selectServer(int count) {
        MainServerView view = getView();
        if (view != null) {
            view.setSelected(count);
        }
    }
}
