package app.chat.view;

import androidx.fragment.app.Fragment;

import com.example.bean.User;
import com.example.mvp.base.MvpView;

import java.util.List;

/**
 * Screen contract for tabbed fragments. Fragment positions index into getFragmentClasses, while
 * tab indexes are the view's own; indexOfTab maps one onto the other.
 */
public interface FragmentTabsView extends MvpView {

    /**
     * Return the array of fragment classes to be registered.
     *
     * @return array of fragment classes
     */
    Class<? extends Fragment>[] getFragmentClasses();

    /**
     * Select a tab in the view.
     * @param index tab index of view
     */
    void setTabIndex(int index);

    /**
     * Return the index of the tab in the view that is associated with the fragment.
     * @param position fragment position in the class list
     * @return the index of the tab in the view
     */
    int indexOfTab(int position);

    /**
     * Show the associated tab in the view for the given position.
     * @param position fragment position in the class list
     */
    void showTab(int position);

    /**
     * Return the count of tabs to be registered.
     */
    int getTabCount();

    /**
     * Select the tab in the view.
     * @param position fragment position in the class list that is associated with the tab
     */
    void selectTab(int position);

    /**
     * Display the list of users.
     *
     * @param users list of users
     */
    void showTabUsers(List<User> users);
}
