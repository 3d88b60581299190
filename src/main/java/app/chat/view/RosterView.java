/*
 * Shows a list of rosters, with MvpView's getService redeclared to return ChatServiceApi.
 */
package app.chat.view;

import com.example.bean.Roster;
import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

import java.util.List;

public interface RosterView extends MvpView {

    @Override
    ChatServiceApi getService();

    void showRosters(List<Roster> rosters);
}
