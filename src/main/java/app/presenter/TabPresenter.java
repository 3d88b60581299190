/*
 * Switches between tab fragments in one container by hiding the current fragment and showing or
 * adding the selected one in a single transaction. Fragments are created lazily for each index
 * from ServerPagerView.fragmentClasses and cached in the fragments array. A fragment already
 * registered with the fragment manager under the class-name tag is reused instead of being created
 * again. The fragment manager and container id are read from the presenter on the first switch.
 */
package app.presenter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.mvp.presenter.FragmentPresenter;
import app.view.ServerPagerView;
import com.example.mvp.base.LifecycleAwarePresenter;
import log.Logger2;

public class TabPresenter extends LifecycleAwarePresenter<FragmentPresenter> implements ServerPagerView {

    private final String TAG = TabPresenter.class.getSimpleName();
    private int containerId = 0;
    /**
     * -1 means no tab is shown yet, so the first selection hides nothing.
     */
    private int currentTab = -1;
    /**
     * Indexed like ServerPagerView.fragmentClasses; an entry stays null until that tab is first
     * selected.
     */
    private Fragment[] fragments = new Fragment[ServerPagerView.fragmentClasses.length];
    private FragmentManager fragmentManager;

    public TabPresenter(FragmentPresenter presenter) {
        super(presenter);
    }

    @Override
    public void selectTab(int index) {
        // Reselecting the current tab or passing an index past the end of the class list does
        // nothing.
        if (index == currentTab || index >= ServerPagerView.fragmentClasses.length) {
            return;
        }

        if (fragmentManager == null) {
            fragmentManager = presenter.getActivity().getSupportFragmentManager();
            containerId = presenter.getContentId();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragments[index] == null) {
            try {
                // Looking up by the class-name tag picks up a fragment the manager already holds
                // instead of adding a second copy.
                Fragment fragment = fragmentManager.findFragmentByTag(
                        ServerPagerView.fragmentClasses[index].getName());
                if (fragment == null) {
                    fragments[index] = (Fragment) ServerPagerView.fragmentClasses[index].newInstance();
                } else {
                    fragments[index] = fragment;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error(TAG,
                        "Fragment " + ServerPagerView.fragmentClasses[index].getSimpleName() + " 实例化错误");
                // If instantiation fails, the transaction is never committed and currentTab is
                // unchanged.
                return;
            }
        }

        if (currentTab != -1 && fragments[currentTab] != null && fragments[currentTab].isAdded()) {
            if (fragmentManager.findFragmentByTag(
                    ServerPagerView.fragmentClasses[currentTab].getName()) != null) {
                transaction.hide(fragmentManager.findFragmentByTag(
                        ServerPagerView.fragmentClasses[currentTab].getName()));
            }
        }

        // A fragment that is already added is shown again; a new one is added under its class name
        // so later lookups by tag find it.
        if (fragments[index].isAdded()) {
            transaction.show(fragmentManager.findFragmentByTag(
                    ServerPagerView.fragmentClasses[index].getName()));
        } else {
            transaction.add(containerId, fragments[index],
                    ServerPagerView.fragmentClasses[index].getName());
        }
        transaction.commit();
        // currentTab is updated only after commit, and then the presenter is told the new page
        // index.
        currentTab = index;
        updateTabView(currentTab);
    }

    @Override
    public Fragment createFragment(int index) {
        // Returns the cached fragment, which is null for a tab that has never been selected.
        return fragments[index];
    }

    public void updateTabView(int index) {
        presenter.setPage(index);
    }
}
