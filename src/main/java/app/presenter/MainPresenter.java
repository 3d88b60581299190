package app.presenter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.app.SyimApp;
import com.example.base.ServiceActivity;
import com.example.bean.User;
import com.example.bean.Utils.AuditUtil;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.mvp.view.fragment.impl.AddressBookFragment;
import com.example.mvp.view.fragment.impl.RecentlySessionFragment;
import com.example.service.smack.ChatServiceApi;

import app.view.AddressBookView;
import log.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面 Fragments 切换器
 */
public class MainPresenter extends LifecycleAwarePresenter<app.mvp.presenter.MainPresenter> implements AddressBookView {
    /**
     * Used as the log tag for fragment instantiation failures and the sort mode debug line.
     */
    private final String tag = MainPresenter.class.getSimpleName();

    /**
     * Read once from the host presenter; fragments has the same length, so slot i caches an
     * instance of fragmentClasses[i].
     */
    private final Class<? extends Fragment>[] fragmentClasses;
    private FragmentManager fragmentManager;
    private Fragment[] fragments;
    private int containerId = 0;
    /**
     * -1 means no tab shown yet, so the first setSortMode call always runs and nothing is hidden
     * on it.
     */
    private int currentIndex = -1;


    public MainPresenter(app.mvp.presenter.MainPresenter main) {
        super(main);
        this.fragmentClasses = main.getFragmentClasses();
        this.fragments = new Fragment[fragmentClasses.length];
    }



    private int tabIndexOf(int fragmentIndex) {
        return presenter.getTabIndex(fragmentIndex);
    }


    @Override
    public void showEmpty() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                final int unReadMessageCount = ChatUtil.getUnReadMessageCount();
                showUnreadCount(unReadMessageCount);
            }
        });
    }

    @Override
    public void hideEmpty() {
        // Slot 0 is cast to RecentlySessionFragment, so fragmentClasses[0] must be that type;
        // skipped until the fragment exists.
        if (fragments != null && fragments.length > 0 && fragments[0] != null) {
            ((RecentlySessionFragment) fragments[0]).scrollToUnreadSession();
        }
    }

    public void showUnreadCount(int count) {
        presenter.selectTab(count);
    }

    public void saveCurrentTab(int page) {
        presenter.setPage(page);
    }

    public void showUsers(List<User> users) {
        presenter.updateList(users);
    }


    @Override
    public void refreshContacts() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                final ArrayList<User> users = UserUtil.getAllUserInfoFromDB();
                showUsers(users);
            }
        });

    }


    @Override
    public void showError() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                ServiceActivity activity = presenter.getActivity();
                if (activity != null) {
                    ChatServiceApi service = activity.getChatService();
                    if (service != null) {
                        service.loadStoredUsers();
                    }
                }
            }
        });
    }


    @Override
    public void showProgress() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                int total = 0;
                List<User> users = getService().getAllUsers();
                if (users != null && !users.isEmpty()) {
                    for (User user : users) {
                        // Sums per-user counts; a user whose getServerInfo() returns null would
                        // throw inside the async task and no tab update happens.
                        total += AuditUtil.getUnauditedCount(user.getJid(), user.getServerInfo().getP5222(), 0);
                    }
                }
                presenter.showTab(total);
            }
        });
    }




    @Override
    public AddressBookFragment getFragment() {
        // Slot 1 is assumed to be the address book; a different class there would fail the cast.
        Fragment fragment = fragments[1];
        if (fragment != null) {
            return (AddressBookFragment) fragment;
        }
        return null;
    }



    @Override
    public void setSortMode(int newIndex) {
        // Re-selecting the visible tab is a no-op, so no transaction or saved page change happens.
        if (newIndex == currentIndex){
            return;
        }
        // Lazy setup on the first switch: fragments restored by the FragmentManager (found by
        // class-name tag) are cached and hidden, so none of them shows on top of the new tab.
        if (fragmentManager == null) {
            fragmentManager = presenter.getActivity().getSupportFragmentManager();
            containerId = presenter.getMainContentId();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentClasses[tabIndexOf(i)].getName());
                fragments[i] = fragment;
                if (fragment != null) {
                    transaction.hide(fragmentManager.findFragmentByTag(fragmentClasses[tabIndexOf(i)].getName()));
                }
            }
            transaction.commit();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int newTab = tabIndexOf(newIndex);
        // A slot is filled either from a fragment already registered under the class-name tag or
        // by a new no-arg instance; on failure the method returns before currentIndex changes.
        if (fragments[newTab] == null) {
            try {
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentClasses[tabIndexOf(newTab)].getName());
                if (fragment == null) {
                    fragments[newTab] = fragmentClasses[newTab].newInstance();
                } else {
                    fragments[newTab] = fragment;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error(tag, "Fragment " + fragmentClasses[newTab].getSimpleName() + " 实例化错误");
                return;
            }
        }
        // The previous tab is hidden only if its fragment is attached; a looked-up tag that is
        // missing would pass null here.
        if (currentIndex != -1 && fragments[tabIndexOf(currentIndex)] != null) {
            if (fragments[tabIndexOf(currentIndex)].isAdded()) {
                transaction.hide(fragmentManager.findFragmentByTag(fragmentClasses[tabIndexOf(currentIndex)].getName()));
            }
        }
        // 判断当前Fragment是否已经被添加到Activity中
        if (fragments[newTab].isAdded()) {
            // Attached fragments are shown again rather than re-added, which would register a
            // second copy under the same tag.
            transaction.show(fragmentManager.findFragmentByTag(fragmentClasses[newTab].getName()));
        } else {
            // 将Fragment添加到Activity中
            transaction.add(containerId, fragments[newTab], fragmentClasses[newTab].getName());
        }
        // 提交
        transaction.commit();
        // Updated only after commit, so a failed instantiation keeps the old index and the same
        // index can be retried.
        currentIndex = newIndex;
        // 11、12 需要通讯录界面切换到对应的显示方式
        if (currentIndex == 11 || currentIndex == 12) {
            Logger2.debug(tag,"指定显示界面：" + currentIndex);
            ((AddressBookFragment) fragments[newTab]).onServerTabRequested(currentIndex);
        }
        saveCurrentTab(currentIndex);

    }
}
