package app.mvp.presenter;

import app.chat.view.RosterView;
import app.presenter.GroupMemberPresenter;
import app.view.RoomInfoView;

import com.example.bean.Roster;
import com.example.mvp.base.BasePresenter;

import java.util.List;

/**
 * Room member presenter; the members loaded by the model go to the view.
 */
public class RoomJoinPresenter extends BasePresenter<RosterView, RoomInfoView> {

    @Override
    protected RoomInfoView createModel() {
        // GroupMemberPresenter is the model; its loaded members return through showRoster.
        return new GroupMemberPresenter(this);
    }

    public void showRoster(List<Roster> rosters) {
        RosterView view = getView();
        // The members are dropped when no view is attached.
        if (view != null) {
            view.showRosters(rosters);
        }
    }
}
