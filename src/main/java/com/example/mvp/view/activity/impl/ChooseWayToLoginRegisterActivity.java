/*
 * Lets the user enter a server code by camera scan, by scanning a saved picture, or by typing it,
 * then checks the code and opens the next page: login/registration, a verification page, or a
 * backup password prompt. intentionType comes from saved state or launch extras and is restored
 * before the base setup runs. It decides the title, the left action, which rows and hint show,
 * whether updates are checked, and what happens once the chat service binds. Scanned and typed
 * codes all end in handleScannedResult. Request and dialog codes 162 to 165 link each started
 * screen or dialog to the callback that handles its answer.
 */
package com.example.mvp.view.activity.impl;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.app.AppConfigHolder;
import com.example.app.SyimApp;
import com.example.bean.CodeInfo;
import com.example.mvp.base.TitleBarView;
import com.example.mvp.base.UpdateActivityWrapper;
import com.example.view.Dialog.MessageDialog.InputBuilder.InputResult;
import com.ljs.sxt.R;
import com.mylhyl.circledialog.params.PopupParams;
import com.mylhyl.circledialog.view.listener.OnRvItemClickListener;
import com.shsy.syimpro.service.ImService;
import com.tencent.bugly.beta.Beta;

import app.common.ServerVersionResolver;
import app.view.DetailView;
import app.mvp.presenter.PlaceholderPresenter2;
import app.prefs.AppSettings;
import app.util.QrCodeParser;
import app.util.ServerChecks;
import app.xmpp.error.CodeParseException;
import app.widget.dialog.popup.PopupDialogBuilder;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The camera permission methods annotated below are driven through ChooseWayPermissionHelper,
 * which onClick and onRequestPermissionsResult call.
 */
@RuntimePermissions
public class ChooseWayToLoginRegisterActivity extends UpdateActivityWrapper<Object, DetailView, PlaceholderPresenter2> implements TitleBarView {

    @BindView(R.id.llScanCode)
    LinearLayout llScanCode;
    @BindView(R.id.llScanCodePhoto)
    LinearLayout llScanCodePhoto;
    @BindView(R.id.llVersion)
    LinearLayout llVersion;
    @BindView(R.id.tvCurrentVersion)
    TextView tvCurrentVersion;
    @BindView(R.id.llTextCode)
    LinearLayout llTextCode;
    @BindView(R.id.tvHint)
    TextView tvHint;
    /**
     * 意图：0，扫码注册并登录，1、绑定服务器，2、添加朋友
     */
    private int intentionType;
    /**
     * Held only while the camera rationale dialog 162 is open. onDialogResult proceeds with it or
     * cancels it, then clears it.
     */
    private PermissionRequest permissionRequest;
    /**
     * The parsed code of an action-3 scan, kept while the backup password dialog is answered. It
     * is set back to null when that dialog is cancelled.
     */
    private CodeInfo scannedCodeInfo;
    /**
     * Set only when the restored bundle holds fromExternal. The whole bundle is then copied into
     * the intent of whichever page comes next, so the caller's extras travel on.
     */
    private Bundle externalExtras;
    /**
     * The main server a backup server is bound to (BindBackupServerActivity sends it with intentionType 1); it is
     * made the current server, so the current account that the binding flow reads is that server's.
     */
    private String serverId;
    /**
     * Counts answers to the backup password dialog. On the third wrong one it returns to 0 and the
     * prompting stops.
     */
    private int wrongPasswordCount;

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the camera permission answer on so that the annotated permission flow below can
        // continue.
        ChooseWayPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Fills intentionType and serverId from either saved state or launch extras. A null bundle
     * leaves every field untouched, so a fresh start with no extras keeps intentionType 0. A
     * bundle without the key also gives 0, and a missing serverId becomes null. externalExtras is
     * replaced only when fromExternal is present, so a later bundle without that key keeps the
     * earlier one.
     */
    private void restoreIntentState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        if (!savedInstanceState.containsKey("intentionType")) {
            intentionType = 0;
        } else {
            intentionType = savedInstanceState.getInt("intentionType");
        }

        serverId = savedInstanceState.getString("serverId");

        if (savedInstanceState.containsKey("fromExternal")) {
            externalExtras = savedInstanceState;
        }
    }

    /**
     * Sets one option row's icon and label. The visible flag only turns the row's divider on: it
     * never hides the divider and never changes the row's own visibility, which
     * refreshViewVisibility sets.
     */
    private void setupOptionRow(View rowView, int iconRes, int labelRes, boolean visible) {
        ImageView avatarView = rowView.findViewById(R.id.ivAvatar);
        TextView nameView = rowView.findViewById(R.id.tvName);

        avatarView.setImageResource(iconRes);
        nameView.setText(getString(labelRes));

        // 可视的，则需要显示分割线
        if (visible) {
            rowView.findViewById(R.id.vDivider).setVisibility(View.VISIBLE);
        }
    }

    private void setupWayOptions() {
        setupOptionRow(llScanCode, R.drawable.icon_scan_qr_code, R.string.scan_way, true);

        // The scan row always gets a divider and the text-code row never does. The photo row gets
        // one except when binding a server (type 1), where refreshViewVisibility hides the text
        // row below it.
        boolean bindingServer = intentionType == 1;
        setupOptionRow(llScanCodePhoto, R.drawable.icon_scan_by_photo, R.string.scan_by_photo, !bindingServer);
        setupOptionRow(llTextCode, R.drawable.icon_text_code_way, R.string.text_code_way, false);
    }

    /**
     * Colour and size for the items of the popup in showWayChooser.
     */
    private void applyPopupStyle(PopupParams params) {
        params.textColor = ContextCompat.getColor(this, R.color.text_content);
        params.textSize = 15;
    }

    /**
     * Checks run in order and stop at the first failure: an unparseable or unavailable code, a
     * non-SXT code in the Pro build, a code newer than this client, and finally the backup
     * password for action 3. Any code that passes goes to LoginRegisterActivity, except actions 1
     * and 4 on a non-proxy server, which go to VerificationCodeActivity.
     */
    private void handleScannedResult(String result) {
        try {
            CodeInfo codeInfo = QrCodeParser.parseQrCode(result);
            if (!codeInfo.available()) {
                showParseFailed();
                return;
            }

            // The server version is resolved only when the code carries a user. Without a user it
            // stays null, which the Pro check below treats as not SXT and rejects.
            ServerVersionResolver.ServerVersion serverVersion = codeInfo.getUser() != null ? ServerVersionResolver.getServerVersion(codeInfo) : null;

            if ((AppConfigHolder.getInstance().getConfig().isSxtPro())
                    && (serverVersion != ServerVersionResolver.ServerVersion.VERSION_SXT)) {
                showMessageDialogWithRes(R.string.app_name, R.string.not_sxt_pro_code);
                return;
            }

            // Example: a code flagged 5, read by a client whose config supports 4, is refused with
            // dialog 165. Answering Yes there starts an update check in onDialogResult.
            int serverVersionFlag = codeInfo.getVersion();
            if (serverVersionFlag > AppConfigHolder.getInstance().getConfig().getServerVersion()) {
                showSnackOrDialogWithRes(165, R.string.hint, R.string.sxt_client_too_low);
                return;
            }

            // Action 3 needs the backup password first, so the code is kept and dialog 163 asks
            // for it; onDialogResult(int, InputResult) finishes the flow. This dialog code is
            // separate from the scanner's request code 163, which arrives in onActivityResult.
            if (codeInfo.getAction() == 3) {
                scannedCodeInfo = codeInfo;
                showAlertDialogWithRes(163, R.string.input_backup_password, R.string.input_backup_pwd_hint);
                return;
            }

            // Example: action 4 on a non-proxy server goes to the verification page. Action 1 on a
            // proxy server, or action 2 on any server, goes straight to LoginRegisterActivity.
            boolean useVerificationPage = !ServerChecks.isProxyServer(codeInfo)
                    && (codeInfo.getAction() == 4 || codeInfo.getAction() == 1);
            if (!useVerificationPage) {
                Intent intent = new Intent(ChooseWayToLoginRegisterActivity.this, LoginRegisterActivity.class);
                if (externalExtras != null) {
                    // External extras go in first, so the codeContent and intentionType put
                    // afterwards override any keys of the same name.
                    intent.putExtras(externalExtras);
                }
                intent.putExtra("codeContent", codeInfo);
                intent.putExtra("intentionType", intentionType);
                startActivity(intent);
                // Finishing removes this chooser from the back stack, so back from the next page
                // does not return here.
                finish();
                return;
            }

            Intent intent = new Intent(ChooseWayToLoginRegisterActivity.this, VerificationCodeActivity.class);
            if (externalExtras != null) {
                intent.putExtras(externalExtras);
            }

            boolean isEmailAction = codeInfo.getAction() == 4;
            intent.putExtra("codeContent", codeInfo);
            intent.putExtra("intentionType", intentionType);
            // verificationType is 1 for action 4 and 0 for action 1, the only other action that
            // reaches this point.
            intent.putExtra("verificationType", isEmailAction ? 1 : 0);
            startActivity(intent);
            finish();
        } catch (CodeParseException e) {
            e.printStackTrace();
            showParseFailed();
        }
    }

    private void showParseFailed() {
        showMessageDialogWithRes(R.string.code_parse_failed, R.string.unknown_code);
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    @Override
    public int getTitleBarStyle() {
        return 1;
    }

    @Override
    public String getTitleText() {
        // Type 3, like any value not listed, falls through to the app name.
        if (intentionType == 0) {
            return getString(R.string.app_name);
        } else if (intentionType == 1) {
            return getString(R.string.binding_my_server);
        } else if (intentionType == 2) {
            return getString(R.string.add_friend_server);
        } else {
            return getString(R.string.app_name);
        }
    }

    @Override
    public int getRightIconRes() {
        return R.drawable.icon_title_more;
    }

    @Override
    public void onBackNavigation() {
        super.onBackNavigation();
        finish();
    }

    /** The title bar's "more" icon: the other ways to an account (restore a backup, retrieve by phone). */
    @Override
    public void onConfirm() {
        super.onConfirm();
        showWayChooser();
    }

    public void showWayChooser() {
        // The two items are matched by their label text in the click listener, so the branches
        // follow the strings and not the positions.
        String[] ways = new String[]{getString(R.string.backup_list), getString(R.string.retrieve_account)};

        PopupDialogBuilder dialog = new PopupDialogBuilder();
        dialog.configPopup(params -> applyPopupStyle(params));
        // Anchors the popup under the title bar's right icon.
        dialog.setPopup(getTitleRightImage(), 353);
        dialog.setItems(ways, new OnRvItemClickListener() {
            @Override
            public boolean onItemClick(View parent, int position) {
                String item = ways[position];
                if (TextUtils.equals(item, getString(R.string.retrieve_account))) {
                    Intent intent = new Intent(ChooseWayToLoginRegisterActivity.this, RetrieveAccountActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(item, getString(R.string.backup_list))) {
                    Intent intent = new Intent(ChooseWayToLoginRegisterActivity.this, RestoreAccountActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(item, getString(R.string.move_server_to))) {
                }
                return true;
            }
        });
        dialog.show(getSupportFragmentManager());
    }

    @Override
    protected PlaceholderPresenter2 createPresenter() {
        return new PlaceholderPresenter2();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_way_to_login_register;
    }

    @Override
    public int getLeftActionType() {
        // Types 0 and 3 use left action 1; every other type keeps the base class's choice.
        if (intentionType == 0 || intentionType == 3) {
            return 1;
        }
        return super.getLeftActionType();
    }

    @Override
    public int getRightActionCount() {
        return 0;
    }

    @Override
    public String getTitleBarSubtitle() {
        return getString(R.string.back_up);
    }

    /**
     * Refreshes the row icons and dividers, then sets the scan row, text-code row and hint by
     * intentionType. The photo row is never hidden here, and type 3 looks exactly like type 0. Any
     * other value leaves the views as they were. For type 1, onServiceBound may later replace the
     * hint.
     */
    public void refreshViewVisibility() {
        setupWayOptions();
        if (intentionType == 0 || intentionType == 3) {
            llScanCode.setVisibility(View.VISIBLE);
            llTextCode.setVisibility(View.VISIBLE);

            tvHint.setText("");
            tvHint.setVisibility(View.GONE);
        } else if (intentionType == 1) {
            llScanCode.setVisibility(View.VISIBLE);
            llTextCode.setVisibility(View.GONE);

            tvHint.setText(getString(R.string.scan_sxt_client_qr_code));
            tvHint.setVisibility(View.VISIBLE);
        } else if (intentionType == 2) {
            llScanCode.setVisibility(View.VISIBLE);
            llTextCode.setVisibility(View.VISIBLE);
            tvHint.setText(R.string.add_friend_server_hint);
            tvHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes results from the scanner (request 163, by camera or by picture) and from the
     * typed-code page (164). Both successful paths hand the text in the result extra to
     * handleScannedResult, and both expect data with extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (163 == requestCode) {
            switch (resultCode) {
                // 回退
                case RESULT_CANCELED:
                    break;
                case RESULT_OK:
                    String content = data.getExtras().getString("result");
                    handleScannedResult(content);
                    break;
                // 报错
                case 3:
                    // This is the scanner's error result: errorCode picks the message, and any
                    // unknown code gets the generic error.
                    int errorCode = data.getExtras().getInt("errorCode");
                    if (errorCode == 1) {
                        showMessageDialogWithRes(R.string.qr_code_scan, R.string.decode_local_qr_code_error);
                    } else if (errorCode == 2) {
                        showMessageDialogWithRes(R.string.qr_code_scan, R.string.get_file_error);
                    } else if (errorCode == 3) {
                        showMessageDialogWithRes(R.string.permission_hint, R.string.not_camera__permission_low_m);
                    } else {
                        showMessageDialogWithRes(R.string.qr_code_scan, R.string.unknown_error);
                    }
                    break;
                default:
            }
        } else if (164 == requestCode) {
            if (resultCode == RESULT_OK) {
                String content = data.getExtras().getString("result");
                handleScannedResult(content);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen outright when the bound service reports an empty friends list.
        // With no service or no list, the default back handling runs.
        if (getChatService() != null && getChatService().getFriends() != null && getChatService().getFriends().isEmpty()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public boolean isSetupFlow() {
        // True only for type 0; type 3 does not count.
        return intentionType == 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that any base setup reading getTitleText or
        // getLeftActionType sees the restored type. Saved state wins over launch extras, so a
        // recreated screen keeps the type it had even if the intent says otherwise.
        restoreIntentState(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());//恢复意图
        super.onCreate(savedInstanceState);
        // 恢复后再刷新
        refreshViewVisibility();
        setNotifyIfLatest(false);

        // 检测更新
        if (intentionType == 0 || intentionType == 3) {

            // Only types 0 and 3 check for updates. Bugly's upgrade check is used when Bugly is
            // enabled, and the app's own check otherwise.
            if (SyimApp.isBuglyEnabled()) {
                Beta.checkUpgrade(false, false);
            } else {
                checkUpdateNow();
            }
        }

        // The version row shows the configured app name and the version name. onServiceBound hides
        // the row when a session is active.
        tvCurrentVersion.setText(getString(R.string.current_version_number, AppConfigHolder.getInstance().getConfig().getAppName(), SyimApp.getVersionName()));
    }

    @Override
    protected void onDestroy() {
        // Clears the AppSettings shared instance before the base teardown, every time this screen
        // is destroyed.
        AppSettings.clearInstance();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the two keys that restoreIntentState reads back in onCreate after recreation.
        outState.putInt("intentionType", intentionType);
        outState.putString("serverId", serverId);
    }

    @OnClick({R.id.llScanCode, R.id.llTextCode, R.id.llScanCodePhoto})
    public void onClick(View view) {
        // The camera row asks for the camera permission first. The photo row opens the same
        // scanner in picture-only mode (chooseQrcodeOnly) without asking for the camera, and both
        // answer under 163. Typed codes answer under 164.
        switch (view.getId()) {
            case R.id.llScanCode:
                // 启动前检测摄像头权限
                ChooseWayPermissionHelper.requestCameraPermission(this);
                break;
            case R.id.llScanCodePhoto:
                Intent intent = new Intent(this, QRScanActivity.class);
                intent.putExtra("chooseQrcodeOnly", true);
                startActivityForResult(intent, 163);
                break;
            case R.id.llTextCode:
                startActivityForResult(new Intent(this, InputStringCodeActivity.class), 164);
                break;
            default:
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without extras keeps the current type and serverId.
        Bundle extras = intent.getExtras();
        // 更新intentType
        if (extras != null) {
            restoreIntentState(extras);
        }
        // 存活状态下的Intent，不会走onCreate方法。刷新
        refreshViewVisibility();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onNeverAskAgainCameraPermission() {
        // Camera permission refused with "never ask again": only a message is shown, and no scan
        // starts.
        showMessageDialogWithRes(R.string.permission_hint, R.string.not_camera__permission_low_m);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onCameraPermissionDenied() {
        showMessageDialogWithRes(R.string.permission_hint, R.string.camera_permission_denied);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void onShowCameraRationale(PermissionRequest request) {
        // Keeps the request and asks through dialog 162. The permission flow waits until
        // onDialogResult proceeds with it or cancels it.
        permissionRequest = request;
        showSnackOrDialogWithRes(162, R.string.permission_hint, R.string.none_camera_permission);
    }

    @Override
    public void onDialogResult(int requestCode, boolean isYes) {
        super.onDialogResult(requestCode, isYes);
        // Dialog 162 answers the camera rationale. The request is cleared after the first answer,
        // so a repeated answer does nothing. Dialog 165 is the client-too-old notice from
        // handleScannedResult.
        if (requestCode == 162) {
            if (permissionRequest != null) {
                if (isYes) {
                    permissionRequest.proceed();
                } else {
                    permissionRequest.cancel();
                }
                permissionRequest = null;
            }
        } else if (requestCode == 165) {
            if (isYes) {
                // The user asked for this check (a code of a newer server), so "already the newest" is told too;
                // the check at start stays silent about it.
                setNotifyIfLatest(true);
                checkUpdateNow();
                setNotifyIfLatest(false);
            }
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void startQrScanWithPermission() {
        // Runs only once the camera permission is held. The scan result returns to
        // onActivityResult under 163.
        startActivityForResult(new Intent(ChooseWayToLoginRegisterActivity.this, QRScanActivity.class),
                163);
    }

    /**
     * Type 3 with a logged-in session skips this screen and goes to MainActivity. Type 1 first
     * applies serverId, and if that server already has a current user, the hint set by
     * refreshViewVisibility is replaced.
     */
    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        boolean isSessionActive = getChatService().isMallLoggedIn();
        if (intentionType == 3) {
            if (isSessionActive) {
                Intent intent = new Intent(ChooseWayToLoginRegisterActivity.this, MainActivity.class);
                intent.putExtra("intentionType", intentionType);
                startActivity(intent);
                finish();// 当前已是登录状态，关闭当前。
            }
        } else if (intentionType == 1) {
            // serverId is applied only when the service is an ImService; otherwise the current
            // server stays as it is.
            if (serverId != null && getChatService() instanceof ImService) {
                ((ImService) getChatService()).setCurrentServer(serverId);
            }
            if (getChatService().getCurrentUser() != null) {
                tvHint.setText(getString(R.string.exist_bind_new_server_hint));
            }
        }
        // For any type, an active session hides the version row.
        if (isSessionActive) {// 如果已登录的情况
            llVersion.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean shouldAutoCheckUpdate() {
        // Off because onCreate runs its own check, and only for types 0 and 3.
        return false;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    /**
     * Answers the backup password dialog. The count rises on every answer, a cancel included, and
     * a cancel then resets it and drops the kept code. An empty or wrong password reopens dialog
     * 163, so this method runs again. Three wrong answers give two retry prompts and then the
     * final error, with no further prompt. The right password, compared with the code's private
     * key, sends the kept code to LoginRegisterActivity with the same extras handleScannedResult
     * uses.
     */
    @Override
    public void onDialogResult(int requestCode, InputResult input) {
        super.onDialogResult(requestCode, input);
        if (requestCode == 163) {
            wrongPasswordCount += 1;
            if (input.confirmed) {
                if (TextUtils.isEmpty(input.text) || !input.text.equals(scannedCodeInfo.getPrivateKey())) {
                    if (wrongPasswordCount == 3) {// 3次恢复失败
                        wrongPasswordCount = 0;
                        showMessageDialogWithRes(R.string.recover_account, R.string.password_error);
                    } else {
                        showAlertDialogWithRes(163, R.string.password_error_retry, R.string.input_backup_pwd_hint);
                    }
                } else {
                    Intent intent = new Intent(ChooseWayToLoginRegisterActivity.this, LoginRegisterActivity.class);
                    if (externalExtras != null) {
                        intent.putExtras(externalExtras);
                    }
                    intent.putExtra("codeContent", scannedCodeInfo);
                    intent.putExtra("intentionType", intentionType);
                    startActivity(intent);
                    finish();
                }
            } else {
                scannedCodeInfo = null;
                wrongPasswordCount = 0;
            }
        }
    }
}
