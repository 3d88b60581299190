/*
 * Drives the "mine" settings screen: app name and version with an update badge, a coverflow pager
 * of user accounts, and rows that open other activities. Once the chat service is bound, isActive
 * is true, and two observers plus onResume and onHiddenChanged call requestRefresh. The
 * OfflineMessagePresenter answers through setSubscribed, setEditing and showServerMembers, which
 * only post handler messages 210, 209 and 217. handleMessage then closes the matching loading
 * dialog and shows a result, or rebinds the account list. Reset and clear are started by status
 * keys 177 and 178 arriving at onStatusChangedWithFlag.
 */
package com.example.mvp.view.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.adapter.AccountViewPageAdapter;
import com.example.app.AppConfigHolder;
import com.example.app.SyimApp;
import com.example.bean.User;
import com.example.data.sp.AppPreferences;
import com.example.mvp.base.BaseMvpFragment;
import com.example.mvp.base.UpdateActivityWrapper;
import com.example.mvp.view.activity.impl.AccountInfoActivity;
import com.example.mvp.view.activity.impl.AgreementActivity;
import com.example.mvp.view.activity.impl.ChooseWayToLoginRegisterActivity;
import com.example.mvp.view.activity.impl.ClearActivity;
import com.example.mvp.view.activity.impl.MessageAlertActivity;
import com.example.mvp.view.activity.impl.MyCardsActivity;
import com.example.mvp.view.activity.impl.SecurityLockActivity;
import com.example.mvp.view.activity.impl.ServerAndAccountSettingActivity;
import com.example.service.smack.ChatServiceApi;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.ImService;

import app.core.ui.manager.ActivityStack;
import app.view.DialogView;
import app.mvp.presenter.OfflineMessagePresenter;
import app.server.view.ServerMemberView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import me.crosswall.lib.coverflow.CoverFlow;
import me.crosswall.lib.coverflow.core.PageItemClickListener;
import me.crosswall.lib.coverflow.core.PagerContainer;

public class SettingFragment extends BaseMvpFragment<ServerMemberView, DialogView, OfflineMessagePresenter>
        implements ServerMemberView {

    @BindView(R.id.rlServerSetting)
    RelativeLayout rlServerSetting;
    @BindView(R.id.llServerSetting)
    LinearLayout llServerSetting;
    @BindView(R.id.rlNewMessageNotify)
    RelativeLayout rlNewMessageNotify;
    @BindView(R.id.rlSecurityLock)
    RelativeLayout rlSecurityLock;
    @BindView(R.id.tvHasUpdateFlag)
    TextView tvHasUpdateFlag;
    @BindView(R.id.tvVersion)
    TextView tvVersion;
    @BindView(R.id.rlUserAgreement)
    RelativeLayout rlUserAgreement;
    @BindView(R.id.rlClear)
    RelativeLayout rlClear;
    @BindView(R.id.pager_container)
    PagerContainer pager_container;
    /**
     * Not bound through annotations; it is taken from pager_container in onViewCreated and is null
     * before that.
     */
    ViewPager viewPager;
    @BindView(R.id.tvVoipMessageFlag)
    TextView tvVoipMessageFlag;
    /**
     * Created in onCreateView before the superclass inflates the layout, so it exists when
     * onViewCreated installs it on the pager.
     */
    private AccountViewPageAdapter accountAdapter;

    /**
     * Assigned by showServerMembers before message 217 is posted, so refreshAccountList reads a
     * list that has already been set.
     */
    private List<User> accounts;
    /**
     * True only between onServiceBound and onUnbindService, and reset to false in onCreateView;
     * onResume and onHiddenChanged refresh only while it is true.
     */
    private boolean isActive;

    /**
     * Reads the banner-hint preference on every resume and unhide, so the badge follows changes
     * made elsewhere; GONE also frees the badge's layout space.
     */
    private void updateVoipFlag() {
        boolean hasIncomingVoip = AppPreferences.isVoipBannerHint();
        tvVoipMessageFlag.setVisibility(hasIncomingVoip ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.mine);
    }

    @Override
    public void onStatusRemoved(int key) {
        super.onStatusRemoved(key);
        // A string resource id is used as the status key; only removal of the update-check status
        // shows the toast.
        if (key == R.string.check_update_ing) {
            getActivity2().showToast("取消检查更新");
        }
    }

    @Override
    public void onStatusUpdated(int what) {
        super.onStatusUpdated(what);
        // 196 is the key of the confirm dialog that handleMessage shows after a successful reset.
        // This path finishes every activity on the stack and starts the login/register chooser
        // with intentionType 3.
        if (what == 196) {
            ActivityStack.getInstance().finishAll();
            Intent i = new Intent(getContext(), ChooseWayToLoginRegisterActivity.class);
            // The start goes through the application object, not an Activity, and Android requires
            // FLAG_ACTIVITY_NEW_TASK for that.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("intentionType", 3);
            SyimApp.getAppInstance().startActivity(i);
        }
    }

    @Override
    public void onStatusChangedWithFlag(int key, boolean stateHolder) {
        super.onStatusChangedWithFlag(key, stateHolder);
        // Each key acts only when the flag is true; a false flag for 177 or 178 does nothing.
        if (key == 177) {
            if (stateHolder) {
                startReset();
            }
        } else if (key == 178) {
            if (stateHolder) {
                startClearing();
            }
        }
    }

    @Override
    public ChatServiceApi getService() {
        return getBoundService();
    }

    public void startClearing() {
        // Loading dialog 193 stays up until message 209 arrives from setEditing, which dismisses
        // the same key.
        getActivity2().showLoadingDialogWithRes(193, R.string.clear_ing);
        presenter.loadOfflineMessages();
    }

    @Override
    protected OfflineMessagePresenter createPresenter() {
        return new OfflineMessagePresenter();
    }

    @Override
    public void setSubscribed(boolean isSubscribed) {
        // The boolean result becomes message 210 with arg1 1 for true and 0 for false, so the
        // dialog work is done in handleMessage.
        Message message = getHandler().obtainMessage();
        message.what = 210;
        message.arg1 = isSubscribed ? 1 : 0;
        message.sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 210：重置结果，209：清理结果，217：刷新账号列表
        switch (msg.what) {
            case 210:
                // Key 194 matches the dialog opened by startReset. Example: setSubscribed(true)
                // gives arg1 1 and the success confirm dialog with key 196; false gives a plain
                // failure dialog.
                getActivity2().dismissLoadingDialog(194);
                if (msg.arg1 == 1) {
                    getActivity2().showConfirmDialogWithRes(196,
                            R.string.clear_local, R.string.reset_succeed);
                } else {
                    getActivity2().showMessageDialogWithRes(R.string.clear_local, R.string.reset_failed);
                }
                break;
            case 209:
                // Closes the dialog that startClearing opened; arg1 1 selects the success text and
                // anything else the failure text.
                getActivity2().dismissLoadingDialog(193);
                if (msg.arg1 == 1) {
                    getActivity2().showMessageDialogWithRes(R.string.clear_message_logging, R.string.clear_succeed);
                } else {
                    getActivity2().showMessageDialogWithRes(R.string.clear_message_logging, R.string.clear_failed);
                }
                return true;
            case 217:
                refreshAccountList();
                return true;
        }
        return false;
    }

    public void requestRefresh() {
        presenter.clearOffline();
    }

    private void refreshAccountList() {
        accountAdapter.setUsers(accounts);
        accountAdapter.notifyDataSetChanged();
    }

    public void startReset() {
        // Key 194 is dismissed only when message 210 arrives, so a setSubscribed call has to
        // follow for the dialog to close.
        getActivity2().showLoadingDialogWithRes(194, R.string.reset_ing);
        presenter.dismissDialog();
    }

    /**
     * 界面初始化时需要的变量
     * 1. accountClickListener
     * 2. accountAdapter
     * 3. isActive = false
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // accountClickListener is a field initializer, so it is already set when the adapter is
        // built here.
        accountAdapter = new AccountViewPageAdapter(accountClickListener);
        isActive = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private AccountViewPageAdapter.OnPageClickListener accountClickListener = new AccountViewPageAdapter.OnPageClickListener() {
        @Override
        public void onPageClick(int position) {
            // The bounds check skips a position the list no longer has; the chosen user is passed
            // to the info screen under the extra "user".
            if (position < accountAdapter.getCount()) {
                User user = accountAdapter.getUsers().get(position);
                Intent i = new Intent(getContext(), AccountInfoActivity.class);
                i.putExtra("user", user);
                startActivity(i);
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The VoIP badge is updated even before binding, because it depends only on
            // preferences.
            if (isActive) {
                requestRefresh();
            }
            updateVoipFlag();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isActive) {
            requestRefresh();
        }
        updateVoipFlag();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateVersionInfo();
        viewPager = pager_container.getViewPager();
        viewPager.setAdapter(accountAdapter);
        // Turning off child clipping and keeping up to 15 pages alive on each side keeps
        // neighbouring account cards laid out and drawn beside the current one.
        viewPager.setClipChildren(false);
        viewPager.setOffscreenPageLimit(15);

        pager_container.setPageItemClickListener(pageClickListener);

        // Side pages are scaled by 0.3 with no extra space and a margin from the pager_margin
        // dimension; build() applies this transformer to viewPager.
        CoverFlow.Builder transformer = new CoverFlow.Builder();
        transformer.with(viewPager);
        transformer.scale(0.3f);
        transformer.pagerMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
        transformer.spaceSize(0.0f);
        transformer.build();
        // The user-agreement row is hidden when the app config does not require an agreement.
        if (!AppConfigHolder.getInstance().getConfig().isAgreementRequired()) {
            rlUserAgreement.setVisibility(View.GONE);
        }
    }

    /**
     * 作用为更新版本信息,通过getVersionName()获取version名称
     */

    private void updateVersionInfo() {
        // If getVersionName throws, the stack trace is printed and the label is still built from
        // the initial value, so a failed lookup does not stop the label being set.
        String versionName = "";
        try {
            versionName = SyimApp.getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (SyimApp.hasUpgrade()) {
            tvHasUpdateFlag.setVisibility(View.VISIBLE);
        } else {
            tvHasUpdateFlag.setVisibility(View.GONE);
        }

        // current_version_number is formatted with the configured app name first and the version
        // name second.
        tvVersion.setText(getString(R.string.current_version_number, AppConfigHolder.getInstance().getConfig().getAppName(), versionName));
    }

    /**
     * 点击事件，各种跳转
     */
    @OnClick({R.id.rlServerSetting, R.id.rlMyCards, R.id.rlNewMessageNotify, R.id.rlSecurityLock,
            R.id.rlPrivacyPolicy, R.id.rlUserAgreement, R.id.rlClear, R.id.rlVersion})
    public void onClick(View view) {
        // Every case opens one activity; the two AgreementActivity rows differ only in the privacy
        // row adding the extra "type" = 1.
        switch (view.getId()) {
            case R.id.rlServerSetting:
                startActivity(new Intent(getActivity2(), ServerAndAccountSettingActivity.class));
                break;
            case R.id.rlNewMessageNotify:
                startActivity(new Intent(getContext(), MessageAlertActivity.class));
                break;
            case R.id.rlSecurityLock:
                startActivity(new Intent(getActivity2(), SecurityLockActivity.class));
                break;
            case R.id.rlMyCards:
                startActivity(new Intent(getContext(), MyCardsActivity.class));
                break;
            case R.id.rlPrivacyPolicy:
                final Intent intent = new Intent(getBaseActivityOrNull(), AgreementActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.rlUserAgreement:
                startActivity(new Intent(getActivity2(), AgreementActivity.class));
                break;
            case R.id.rlClear:
                startActivity(new Intent(getContext(), ClearActivity.class));
                break;
            case R.id.rlVersion:
                ((UpdateActivityWrapper) getActivity2()).checkUpdateNow();
                break;
        }
    }

    private PageItemClickListener pageClickListener = new PageItemClickListener() {
        @Override
        public void onItemClick(View page, int position) {
            // Tapping a side card in the container scrolls the pager to it; taps on a card's page
            // go to accountClickListener through the adapter.
            viewPager.setCurrentItem(position);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public boolean isRightViewVisible() {
        return true;
    }

    @Override
    protected boolean needsHandler() {
        return true;
    }

    private Observer accountObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            requestRefresh();
        }
    };

    private Observer serviceObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            requestRefresh();
        }
    };

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // isActive is set here so that later resumes and unhides refresh. The bound service also
        // has to be an ImService for the cast on the next lines.
        isActive = true;
        getBoundService().addConnectionObserver(accountObserver);
        ((ImService) getBoundService()).addUserListObserver(serviceObserver);
        requestRefresh();
    }

    @Override
    protected void onUnbindService() {
        super.onUnbindService();
        isActive = false;
        // Removes the same observer instances added in onServiceBound, which is why they are kept
        // in fields.
        getBoundService().removeConnectionObserver(accountObserver);
        ((ImService) getBoundService()).removeUserListObserver(serviceObserver);
    }

    @Override
    public void setEditing(boolean isEditing) {
        Message message = getHandler().obtainMessage();
        // Mirrors setSubscribed: the clear result becomes message 209 with arg1 set to 1 or 0.
        message.what = 209;
        message.arg1 = isEditing ? 1 : 0;
        message.sendToTarget();
    }

    @Override
    public void showServerMembers(List<User> serverMembers) {
        this.accounts = serverMembers;
        getHandler().sendEmptyMessage(217);
    }

    @Override
    public int getLoadingStyle() {
        return 0;
    }
}
