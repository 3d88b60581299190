/*
 * Links a ReloadView to a RosterBatchPresenter model. The two roster-list methods hand the list
 * plus either text or a length and path to the model. refreshGroups asks an attached view to show
 * its empty state.
 */
package app.mvp.presenter;

import app.chat.view.ReloadView;
import app.presenter.RosterBatchPresenter;
import app.view.UserSearchView;

import com.example.bean.Roster;
import com.example.mvp.base.BasePresenter;

import java.util.List;

/**
 * Mass-send presenter; text and voice sends go to the model, completion to the view.
 */
public class RosterGroupPresenter extends BasePresenter<ReloadView, UserSearchView> {

    @Override
    protected UserSearchView createModel() {
        return new RosterBatchPresenter(this);
    }

    public void addToGroup(List<Roster> rosters, String content) {
        model.showRosters(rosters, content);
    }

    /**
     * length and path go to the model unchecked; no range or existence check happens here.
     */
    public void moveToGroup(List<Roster> rosters, int length, String path) {
        model.showRostersByState(rosters, length, path);
    }

    public void refreshGroups() {
        ReloadView view = getView();
        if (view != null) {
            view.showEmptyView();
        }
    }
}
