/*
 * Shows the first-run guide pages and the agreement flow, then routes to login or the main screen.
 * onCreate picks two or three guide images by server mode, builds one ImageView per image and
 * feeds them to a ViewPager; the start button starts invisible, and its enabled state follows the
 * agreement checkbox. Tapping start opens the privacy dialog. Agreeing records consent, tells the
 * chat service, then reads the local users through SyimApp.executeAsync and posts MSG_TO_MAIN or
 * MSG_TO_LOGIN; disagreeing exits the app. Storage and phone-state permissions run through
 * PermissionsDispatcher annotations, and their denial dialogs finish the screen unless storage was
 * granted.
 */
package com.example.mvp.view.activity.impl;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.app.AppConfigHolder;
import com.example.app.SyimApp;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.base.BaseMvpActivity;
import com.example.mvp.base.MvpView;
import com.example.view.Dialog.MessageDialog;
import com.example.view.Dialog.PrivacyPolicyDialog;
import com.ljs.sxt.R;

import app.core.ui.manager.ActivityStack;
import app.view.ToolbarView;
import app.mvp.presenter.SubscriptionPresenter;
import app.util.VersionManager;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;
import permissions.dispatcher.PermissionRequest;

@RuntimePermissions
public class GuideActivity extends BaseMvpActivity<Object, ToolbarView,
        SubscriptionPresenter> implements MvpView {

    /**
     * Handler codes, read in handleMessage.
     */
    private static final int MSG_TO_LOGIN = 0;
    private static final int MSG_TO_MAIN = 1;

    /**
     * Dialog request codes. NPN and PN finish the screen from onMessageDialogShown, while P and NP
     * route a held permissionRequest in onDialogResult.
     */
    private static final int PERMISSION_DIALOG_NPN = 1;
    private static final int PERMISSION_DIALOG_PN = 2;
    private static final int PERMISSION_DIALOG_P = 3;
    private static final int PERMISSION_DIALOG_NP = 4;

    /**
     * Parallel to guideImages: entry i shows guideImages[i], and the pager adapter relies on that
     * index match.
     */
    List<ImageView> pageViews;
    private int[] guideImages;
    /**
     * Shared by both never-ask handlers, so at most one never-ask dialog appears per instance,
     * even if both permissions reach that state.
     */
    private boolean neverAskShown;
    private PermissionRequest permissionRequest;
    /**
     * Set in requestStorage. While it is false, an NPN or PN dialog finishes the activity.
     */
    private boolean storageGranted;
    /**
     * Makes the upgrade check in onResume run only on the first resume of this instance.
     */
    private boolean updateChecked;
    @BindView(R.id.vpGuide)
    ViewPager vpGuide;
    @BindView(R.id.cbAgreement)
    CheckBox cbAgreement;
    @BindView(R.id.btnStartUse)
    Button btnStartUse;
    @BindView(R.id.rlAgreement)
    RelativeLayout rlAgreement;
    @BindView(R.id.vStart)
    View vStart;

    private PrivacyPolicyDialog.PolicyListener policyListener = new PrivacyPolicyDialog.PolicyListener() {
        @Override
        public void onAgree() {
            VersionManager vm = VersionManager.getInstance(GuideActivity.this);
            // Consent is stored, then the chat service is told, and only then does routing start.
            vm.setAgreed(true);
            getChatService().onPrivacyAgreed();
            routeByUserExists();
        }


        @Override
        public void onDisagree() {
            // Exits through ActivityStack without routing anywhere.
            ActivityStack.getInstance().exitApp();
        }

        @Override
        public void onServiceAgreementClick() {
            openAgreement(0);
        }

        @Override
        public void onPrivacyAgreementClick() {
            openAgreement(1);
        }
    };

    private void routeByUserExists() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Only the result crosses back, as a handler message; a null or empty list counts
                // as no user.
                List users = UserUtil.getNormalUserInfoFromDB();
                if (users != null && users.size() > 0) {
                    getHandler().sendEmptyMessage(MSG_TO_MAIN);
                } else {
                    getHandler().sendEmptyMessage(MSG_TO_LOGIN);
                }
            }
        });
    }

    @Override
    protected boolean needsHandler() {
        return true;
    }

    @Override
    public boolean isServiceCheckEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected SubscriptionPresenter createPresenter() {
        return new SubscriptionPresenter();
    }

    @Override
    public int getTitleBarBackgroundColor() {
        return getResources().getColor(R.color.guide_bg);
    }

    @Override
    public boolean isLockEnabled() {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TO_LOGIN:
                // The login path finishes the guide. The main path passes selectionPage 0 and does
                // not call finish.
                startActivity(new Intent(this, ChooseWayToLoginRegisterActivity.class));
                finish();
                return true;
            case MSG_TO_MAIN:
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("selectionPage", 0);
                startActivity(intent);
                return true;
            default:
                return false;
        }
    }

    public void bindAgreementCheckbox() {
        cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setStartButtonEnabled(isChecked);
            }
        });
    }

    public void bindPageChangeListener() {
        vpGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: in mode 2 there are two images, so only page 1 reports true; otherwise
                // only page 2 does.
                onLastPageSelected(position == guideImages.length - 1);
            }
        });
    }

    public void setStartButtonEnabled(boolean enabled) {
        btnStartUse.setEnabled(enabled);
    }

    public void onLastPageSelected(boolean b) {
    }

    public void createPageViews() {
        // One LayoutParams object is shared by every page, and FIT_XY stretches each image to fill
        // it.
        pageViews = new ArrayList<ImageView>(guideImages.length);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int resId : guideImages) {
            ImageView view = new ImageView(this);
            view.setLayoutParams(layoutParams);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageResource(resId);
            pageViews.add(view);
        }
    }

    @OnClick({R.id.tvUserAgreement, R.id.btnStartUse, R.id.vStart})
    public void onClick(View v) {
        // The user-agreement text opens type 0, the same type as the dialog's service-agreement
        // callback. The start button and vStart both open the privacy dialog, so vStart works
        // whatever state the button is in.
        switch (v.getId()) {
            case R.id.tvUserAgreement:
                openAgreement(0);
                break;
            case R.id.btnStartUse:
            case R.id.vStart:
                PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this);
                dialog.setCallback(policyListener);
                dialog.showDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set even before super.onCreate; createPageViews, getCount and the page listener all read
        // it.
        int mode = AppConfigHolder.getInstance().getConfig().getServerMode();
        if (mode == 2) {
            guideImages = new int[]{R.drawable.guide_2, R.drawable.guide_3};
        } else {
            guideImages = new int[]{R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
        }

        super.onCreate(savedInstanceState);

        // The checkbox listener changes only the enabled state, not the visibility.
        btnStartUse.setVisibility(View.INVISIBLE);
        // Must run before setupPager, since instantiateItem reads pageViews.
        createPageViews();
        setupPager();
        bindPageChangeListener();
        bindAgreementCheckbox();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to GuidePermissionHelper first. Then, below API 23 and for request code 16
        // (used by both manual requests), a denied first result shows the never-ask dialog.
        GuidePermissionHelper.onPermissionsResult(this, requestCode, grantResults);
        if (Build.VERSION.SDK_INT < 23 && requestCode == 16) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showConfirmDialogWithRes(PERMISSION_DIALOG_NPN, R.string.permission_hint, R.string.storage_not_ask_hint);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!updateChecked) {
            updateChecked = true;
            VersionManager vm = VersionManager.getInstance(this);
            PackageInfo pi = SyimApp.getPackageInfo2();
            int currentVC = pi.versionCode;
            // Example: last version 44 and current 45 shows the dialog, while last 45 does not;
            // isUpgrade must also be true.
            if (vm.isUpgrade() && vm.getLastVersionCode() <= 44 && currentVC > 44) {
                // 提示用户重启APP
                MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(this);
                builder.setTitle(R.string.hint);
                builder.setMessage("更新系统数据完成,需重启APP");
                // The only button releases services, and the dialog cannot be dismissed any other
                // way.
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    SyimApp.releaseServices();
                });
                builder.setCancelable(false);
                builder.setCanceledOnTouchOutside(false);
                MessageDialog errorDialog = builder.create();
                errorDialog.show();
            }
        }
    }

    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    public void requestPhoneState() {
        // On API 23 and up this body does nothing. Below it, the permission is requested with code
        // 16 if not yet held.
        if (Build.VERSION.SDK_INT < 23) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 16);
            }
        }
    }

    @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)
    void onPhoneStateNeverAskAgain() {
        if(!neverAskShown) {
            neverAskShown = true;
            showConfirmDialogWithRes(PERMISSION_DIALOG_NPN, R.string.permission_hint, R.string.storage_not_ask_hint);
        }
    }

    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    void onPhoneStateDenied() {
        showConfirmDialogWithRes(PERMISSION_DIALOG_PN, R.string.permission_hint, R.string.storage_denied);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void requestStorage() {
        if (Build.VERSION.SDK_INT < 23) {
            // Below API 23, storageGranted turns true here only if the permission is already held;
            // a request sent here leaves it false.
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                storageGranted = true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 16);
            }
        } else {
            // On API 23 and up, reaching this method counts as granted.
            storageGranted = true;
        }
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStorageNeverAskAgain() {
        if(!neverAskShown) {
            neverAskShown = true;
            showConfirmDialogWithRes(PERMISSION_DIALOG_NPN, R.string.permission_hint, R.string.storage_not_ask_hint);
        }
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStorageDenied() {
        showConfirmDialogWithRes(PERMISSION_DIALOG_PN, R.string.permission_hint, R.string.storage_denied);
    }

    public void setupPager() {
        vpGuide.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same prebuilt view that instantiateItem added; pages are reused,
                // never recreated.
                container.removeView(pageViews.get(position));
            }

            @Override
            public int getCount() {
                return guideImages.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity works because instantiateItem returns the page view itself.
                return view == object;
            }
        });
    }

    public void openAgreement(int type) {
        // Type 0 comes from the agreement link and the service-agreement callback, and 1 from the
        // privacy-agreement callback.
        Intent intent = new Intent(this, AgreementActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    protected void onMessageDialogShown(int requestCode) {
        super.onMessageDialogShown(requestCode);
        if ((requestCode == PERMISSION_DIALOG_NPN || requestCode == PERMISSION_DIALOG_PN) && !storageGranted) {
            finish();
        }
    }

    @Override
    protected void onDialogResult(int requestCode, boolean action) {
        super.onDialogResult(requestCode, action);
        // P and NP behave alike: OK proceeds the held request and cancel cancels it. Nothing
        // happens while permissionRequest is null.
        if (requestCode == PERMISSION_DIALOG_P) {
            if (permissionRequest != null) {
                if (action) {
                    permissionRequest.proceed();
                } else {
                    permissionRequest.cancel();
                }
            }
        } else if (requestCode == PERMISSION_DIALOG_NP) {
            if (this.permissionRequest != null) {
                if (action) {
                    permissionRequest.proceed();
                } else {
                    permissionRequest.cancel();
                }
            }
        }
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

}
