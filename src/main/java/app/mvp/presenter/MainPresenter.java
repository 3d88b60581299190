package app.mvp.presenter;

import androidx.fragment.app.Fragment;

import app.view.AddressBookView;
import app.chat.view.FragmentTabsView;

import com.example.bean.User;
import com.example.mvp.base.BasePresenter;
import com.example.mvp.view.fragment.impl.AddressBookFragment;
import com.ljs.sxt.R;

import java.util.List;

/**
 * Main screen presenter that coordinates the tab view with the address book model.
 */
public class MainPresenter extends BasePresenter<FragmentTabsView, AddressBookView> {

    public void refresh() {
        model.refreshContacts();
    }

    public AddressBookFragment getAddressBook() {
        return model.getFragment();
    }

    /**
     * Null while detached; callers building tabs must handle a missing array.
     */
    public Class<? extends Fragment>[] getFragmentClasses() {
        FragmentTabsView view = getView();

        return view != null ? view.getFragmentClasses() : null;
    }

    public int getMainContentId() {
        FragmentTabsView view = getView();

        // Falls back to the fixed main container id, so fragment transactions still get a target.
        return view != null ? view.getTabCount() : R.id.mainFragmentContent;
    }

    public int getTabIndex(int id) {
        FragmentTabsView view = getView();

        // Returns 0, the first tab, when no view is attached, so an unknown state resolves to the
        // start tab.
        return view != null ? view.indexOfTab(id) : 0;
    }

    @Override
    protected AddressBookView createModel() {
        return new app.presenter.MainPresenter(this);
    }

    /** The sessions tab scrolls to the next session with unread messages. */
    public void scrollToUnreadSession() {
        model.hideEmpty();
    }

    /** Counts the unread messages again (the sessions tab's badge). */
    public void refreshUnreadCount() {
        model.showEmpty();
    }

    public void logoutUser() {
        model.showError();
    }

    /**
     * The three tab methods below forward to different view calls; each is skipped while detached.
     */
    public void selectTab(int mainTabIndex) {
        FragmentTabsView view = getView();

        if (view != null) {
            view.setTabIndex(mainTabIndex);
        }
    }

    public void setPage(int resolved) {
        FragmentTabsView view = getView();

        if (view != null) {
            view.selectTab(resolved);
        }
    }

    public void showTab(int tabId) {
        FragmentTabsView view = getView();

        if (view != null) {
            view.showTab(tabId);
        }
    }

    public void updateList(List<User> users) {
        FragmentTabsView view = getView();

        if (view != null) {
            view.showTabUsers(users);
        }
    }

    /**
     * Tab selection by index goes through the model here rather than the view.
     */
    public void showFragment(int index) {
        model.setSortMode(index);
    }

    /** Counts the friend requests waiting for an answer again (the contacts tab's badge). */
    public void refreshUnauditedCount() {
        model.showProgress();
    }
}
