/*
 * Configures the main screen's five bottom tabs: which fragment class sits at each index, and how
 * each tab icon and label switch between checked and unchecked looks. The array order in
 * getFragmentClasses fixes the indices 0 to 4 that showMainFragment and indexOfTab switch on.
 * resetMenuIcons puts every tab into the unchecked look, while showMainFragment only applies the
 * checked look to the one tab for the given index. Selecting the cloud tab also triggers a pending
 * unread-count load.
 */
package com.example.mvp.view.activity.impl;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.mvp.view.fragment.impl.AddressBookFragment;
import com.example.mvp.view.fragment.impl.PrivateCloudLoginFragment;
import com.example.mvp.view.fragment.impl.PrivateStoreFragment;
import com.example.mvp.view.fragment.impl.RecentSessionLoginFragment;
import com.example.mvp.view.fragment.impl.SettingFragment;
import com.ljs.sxt.R;

public class MainActivity extends BaseMainActivity {

    /**
     * A generic array of Class cannot be created directly, so a raw Class array is returned and
     * the unchecked warning suppressed.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends Fragment>[] getFragmentClasses() {
        // Index 0 is recent sessions, 1 address book, 2 settings, 3 store and 4 private cloud;
        // changing this order shifts every index used below.
        return new Class[]{RecentSessionLoginFragment.class, AddressBookFragment.class,
                SettingFragment.class, PrivateStoreFragment.class, PrivateCloudLoginFragment.class};
    }

    @Override
    protected void resetMenuIcons() {
        ivRecentlySession.setImageResource(R.drawable.icon_menu_recently_session);
        ivAddressBook.setImageResource(R.drawable.icon_menu_contacts);
        ivSetting.setImageResource(R.drawable.icon_menu_mine);
        ivStore.setImageResource(R.drawable.icon_menu_store);
        ivCloud.setImageResource(R.drawable.icon_menu_private_cloud);

        tvRecentlySession.setTextColor(ContextCompat.getColor(this, R.color.menu_bar_text_unchecked));
        tvAddressBook.setTextColor(ContextCompat.getColor(this, R.color.menu_bar_text_unchecked));
        tvSetting.setTextColor(ContextCompat.getColor(this, R.color.menu_bar_text_unchecked));
        tvStore.setTextColor(ContextCompat.getColor(this, R.color.menu_bar_text_unchecked));
        tvCloud.setTextColor(ContextCompat.getColor(this, R.color.menu_bar_text_unchecked));
    }

    @Override
    protected void showMainFragment(int index) {
        switch (index) {
            case 0:
                ivRecentlySession.setImageResource(R.drawable.icon_menu_recently_session_checked);
                tvRecentlySession.setTextColor(ContextCompat.getColor(this, R.color.menu_bar_text_checked));
                break;
            case 1:
            // Indices 11 and 12 are not positions in the fragment array, yet they still highlight
            // the address book tab.
            case 11:
            case 12:
                ivAddressBook.setImageResource(R.drawable.icon_menu_contacts_checked);
                tvAddressBook.setTextColor(getResources().getColor(R.color.menu_bar_text_checked));
                break;
            case 2:
                ivSetting.setImageResource(R.drawable.icon_menu_mine_checked);
                tvSetting.setTextColor(getResources().getColor(R.color.menu_bar_text_checked));
                break;
            case 3:
                ivStore.setImageResource(R.drawable.icon_menu_store_checked);
                tvStore.setTextColor(getResources().getColor(R.color.menu_bar_text_checked));
                break;
            case 4:
                ivCloud.setImageResource(R.drawable.icon_menu_private_cloud_checked);

                tvCloud.setTextColor(getResources().getColor(R.color.menu_bar_text_checked));
                // The flag is read and cleared before the load, so one pending request triggers at
                // most one loadUnreadCloudCount call even if the tab is selected again.
                boolean cloudFlagPendingTmp = cloudFlagPending;
                cloudFlagPending = false;
                if (cloudFlagPendingTmp) {
                    loadUnreadCloudCount();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int indexOfTab(int fragmentIndex) {
        int tabIndex = 1;
        switch (fragmentIndex) {
            case 0:
                tabIndex = 0;
                break;
            case 1:
                tabIndex = 1;
                break;
            case 2:
                tabIndex = 2;
                break;
            case 3:
                tabIndex = 3;
                break;
            case 4:
                tabIndex = 4;
                break;
            default:
                break;
        }
        return tabIndex;
    }
}
