/*
 * Shows one account's settings (avatar, nickname, server name, password, clearing the server,
 * deleting the account, its QR code) and applies the changes the user makes. The User comes from
 * saved state or the launch extras, and once the chat service binds, the presenter is asked to
 * load it. The presenter answers through the ChatSettingsView callbacks, which only post Messages;
 * handleMessage then updates the UI on the handler's thread and dismisses the matching loading
 * dialog. A new avatar goes from the action sheet to the camera (after the CAMERA permission) or
 * the image picker, then to the system crop screen, then is compressed into a file and passed to
 * presenter.sendFile. The fields avatarFile, cropOutputUri, avatarBitmap and permissionRequest
 * carry state across these separate activity and dialog round trips.
 */
package com.example.mvp.view.activity.impl;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.app.AppConfigHolder;
import com.example.bean.CodeInfo;
import com.example.bean.User;
import com.example.mvp.base.BaseMvpActivity;
import com.example.view.Dialog.ActionSheetDialog.ActionSheetBuilder;
import com.example.view.Dialog.ActionSheetDialog.OnActionListener;
import com.example.view.Dialog.MessageDialog.InputBuilder.InputResult;
import com.shsy.syimpro.service.ImService;
import com.ljs.sxt.R;
import com.lzy.imagepicker.bean.MediaData;
import com.lzy.imagepicker.ui.ImageGridActivity;

import app.common.LoginLimiter;
import app.view.UserOperationView;
import app.mvp.presenter.ContactPresenter;
import app.chat.view.ChatSettingsView;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.core.util.avatar.AvatarLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 账号设置
 * AccountInfoActivity
 *
 */
@RuntimePermissions
public class AccountInfoActivity extends BaseMvpActivity<ChatSettingsView, UserOperationView, ContactPresenter> implements ChatSettingsView {

    /**
     * Request codes for dialogs and activity results, all distinct; REQUEST_OPEN_CAMERA and
     * REQUEST_PICK_IMAGES also serve as the keys of the avatar action-sheet items.
     */
    private static final int REQUEST_RENAME = 1;
    private static final int REQUEST_CHANGE_SERVER_NAME = 2;
    private static final int REQUEST_DELETE_USER = 179;
    private static final int REQUEST_UPDATE_PASSWORD = 221;
    private static final int REQUEST_BLOCK_MEMBER = 180;
    private static final int REQUEST_PERMISSION = 197;
    private static final int REQUEST_OPEN_CAMERA = 163;
    private static final int REQUEST_CROP_PHOTO = 168;
    private static final int REQUEST_PICK_IMAGES = 164;
    private static final int REQUEST_UPDATE = 198;
    private static final int REQUEST_CLEAR_SERVER = 195;
    private static final int REQUEST_DELETE_ACCOUNT = 196;
    private static final int REQUEST_LOAD_SETTINGS = 199;

    /**
     * Message "what" codes posted by the ChatSettingsView callbacks and read in handleMessage;
     * they must stay distinct from each other and from the two codes below.
     */
    private static final int SHOW_ADMIN_TOOLS = 165;
    private static final int SET_ALLOW_INVITE = 212;
    private static final int SET_MEMBER_MUTED = 211;
    private static final int LOAD_MEMBER_SETTINGS = 213;

    /**
     * Internal message codes posted after the cropped avatar has been written to disk (SEND_FILE)
     * or has failed to be written (MSG_FILE_NOT_EXIT).
     */
    private static final int MSG_FILE_NOT_EXIT = 166;
    private static final int SEND_FILE = 167;


    @BindView(R.id.rivAvatar)
    ImageView rivAvatar;
    @BindView(R.id.tvNickName)
    TextView tvNickName;
    @BindView(R.id.tvAccount)
    TextView tvAccount;
    @BindView(R.id.rlServer)
    RelativeLayout rlServer;
    @BindView(R.id.tvServerName)
    TextView tvServerName;
    @BindView(R.id.ivServerFlag)
    ImageView ivServerFlag;
    @BindView(R.id.rlClearServer)
    RelativeLayout rlClearServer;
    @BindView(R.id.llTimingClear)
    RelativeLayout llTimingClear;
    @BindView(R.id.rlClearScheduler)
    RelativeLayout rlClearScheduler;
    @BindView(R.id.rlChangePassword)
    RelativeLayout rlChangePassword;

    /**
     * The account shown here; results from child screens change it in place, and
     * onSaveInstanceState stores it so those edits survive recreation.
     */
    private User user;
    /**
     * Set by cropImage just before the crop screen starts, and read when REQUEST_CROP_PHOTO
     * returns to open the cropped image.
     */
    private Uri cropOutputUri;
    /**
     * Decoded from the compressed upload file before sending, and shown in rivAvatar only when the
     * upload result reports success.
     */
    private Bitmap avatarBitmap;
    /**
     * Camera output target created in takePhoto; its path is saved as "fileAvatar" so the camera
     * result can still find it if the activity is recreated meanwhile.
     */
    private File avatarFile;
    /**
     * Pending permission request held between the rationale dialog and that dialog's
     * REQUEST_PERMISSION result.
     */
    private PermissionRequest permissionRequest;

    @Override
    protected ContactPresenter createPresenter() {
        return new ContactPresenter();
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public int getTitleBarStyle() {
        return 1;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_info;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    protected void onServiceBound() {
        // Settings are loaded only once the service is bound; the REQUEST_LOAD_SETTINGS dialog
        // stays up until setMuteState posts LOAD_MEMBER_SETTINGS.
        super.onServiceBound();
        showLoadingDialogWithRes(REQUEST_LOAD_SETTINGS, R.string.loading);
        presenter.addUser(user);
    }

    @Override
    protected void onServiceUnbound() {
        super.onServiceUnbound();
    }

    @Override
    protected void onUnbindService() {
        super.onUnbindService();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.account_info);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the launch extras so that edits made on this screen are not lost;
        // one of the two must hold a "user" entry, or the lookup on the next line fails.
        Bundle data = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        user = data.getParcelable("user");
        if (data.containsKey("fileAvatar")) {
            avatarFile = new File(data.getString("fileAvatar"));
        }

        // Uses the cached avatar for this account's avatar file name when there is one; otherwise
        // it falls back to the default drawable.
        Bitmap bitmap = AvatarLoader.getInstance().loadAvatar(user.getAvatarFileName(), false);
        if (bitmap == null) {
            rivAvatar.setImageResource(R.drawable.avatar_def);
        } else {
            rivAvatar.setImageBitmap(bitmap);
        }
        refreshUserInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the permission helper, which calls takePhoto or one of the CAMERA
        // denial handlers below.
        AccountInfoCameraPermissions.onCameraPermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user", user);
        if (avatarFile != null) {
            outState.putString("fileAvatar", avatarFile.getAbsolutePath());
        }
    }

    @Override
    public void onDialogResult(int requestCode, InputResult result) {
        super.onDialogResult(requestCode, result);
        // Only the current-password prompt is handled here; a cancelled prompt does nothing.
        if (requestCode == REQUEST_UPDATE_PASSWORD) {
            if (result.confirmed) {
                checkPasswordAndOpenUpdate(result.text);
            }
        }
    }

    @Override
    public void onMessageDialogShown(int requestCode) {
        // After the deletion-succeeded dialog appears, this refreshes the presenter and closes the
        // screen.
        if (requestCode == REQUEST_DELETE_ACCOUNT) {
            presenter.refresh();
            finish();
        }
    }

    @Override
    public void onDialogResult(int requestCode, boolean confirmed) {
        // The "delete account" button confirms under REQUEST_BLOCK_MEMBER and "clear server"
        // confirms under REQUEST_DELETE_USER, so each confirmation runs the presenter call listed
        // under its own code.
        if (requestCode == REQUEST_DELETE_USER) {
            if (confirmed) {
                clearServer(user);
            }
        } else if (requestCode == REQUEST_BLOCK_MEMBER) {
            if (confirmed) {
                presenter.blockUser(user);
            }
        } else if (requestCode == REQUEST_PERMISSION) {
            // Clearing the stored request after proceed or cancel means a stray later result with
            // this code cannot reuse it.
            if (permissionRequest != null) {
                if (confirmed) {
                    permissionRequest.proceed();
                } else {
                    permissionRequest.cancel();
                }
                permissionRequest = null;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Result of clearServer, delivered through setMuted; arg1 1 shows the success message
            // and 0 shows the failure message.
            case SET_MEMBER_MUTED:
                dismissLoadingDialog(REQUEST_CLEAR_SERVER);
                if (msg.arg1 == 1) {
                    showMessageDialogWithRes(R.string.clear_server, R.string.clear_succeed);
                } else {
                    showMessageDialogWithRes(R.string.clear_server, R.string.clear_failed);
                }
                return true;
            case SET_ALLOW_INVITE:
                // Delivered through setAllowInvite; on success the dialog uses
                // REQUEST_DELETE_ACCOUNT, which onMessageDialogShown answers by refreshing and
                // finishing.
                if (msg.arg1 == 1) {
                    showConfirmDialogWithRes(REQUEST_DELETE_ACCOUNT, R.string.delete_account, R.string.delete_account_succeed);
                } else {
                    showToastWithRes(R.string.delete_account_failed);
                }
                return true;
            case LOAD_MEMBER_SETTINGS:
                dismissLoadingDialog(REQUEST_LOAD_SETTINGS);
                // The account counts as main only when both flags are 1; for example
                // setMuteState(true, false) gives arg1 1 and arg2 0, so allow is false and
                // refreshUserInfo hides the main-account rows.
                boolean allow = (msg.arg1 == 1) && (msg.arg2 == 1);
                user.setIsMainServer(allow);
                refreshUserInfo();
                return true;
            case SHOW_ADMIN_TOOLS:
                dismissLoadingDialog(REQUEST_UPDATE);
                // Upload result; the avatar changes only on success, and on failure the old image
                // stays and a toast is shown.
                if (msg.arg1 == 1) {
                    if (avatarBitmap != null) {
                        rivAvatar.setImageBitmap(avatarBitmap);
                    }
                } else {
                    showToastWithRes(R.string.update_failed);
                }
                return true;
            case MSG_FILE_NOT_EXIT:
                self();
                showToastWithRes(R.string.failed_to_get_the_picture);
                return true;
            case SEND_FILE:
                // obj holds the absolute path of the compressed file, so the upload starts from
                // the handler rather than inside onActivityResult.
                File file = new File(msg.obj.toString());
                uploadAvatar(file);
                return true;
        }
        return false;
    }

    @OnClick({R.id.btnDeleteAccount, R.id.llTimingClear, R.id.rlAvatar, R.id.rlChangePassword,
            R.id.rlClearScheduler, R.id.rlClearServer, R.id.rlNickName, R.id.rlServer, R.id.rlMyQrCode})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlAvatar:
                // The item keys are the request codes, so dialogItemListener can tell the camera
                // choice from the album choice.
                ActionSheetBuilder builder = new ActionSheetBuilder(this);
                LinkedHashMap<Integer, String> items = new LinkedHashMap<>();
                items.put(REQUEST_OPEN_CAMERA, getString(R.string.photographed));
                items.put(REQUEST_PICK_IMAGES, getString(R.string.album));
                builder.setOnActionListener(dialogItemListener);
                builder.setWidthRatio(0.5f);
                builder.setItems(items);
                builder.create().show();
                break;
            case R.id.rlChangePassword:
                showVerifyPasswordDialog(R.string.verify_current_password, R.string.verify_current_password_hint);
                break;
            case R.id.btnDeleteAccount:
                // The delete-account confirmation is keyed REQUEST_BLOCK_MEMBER, so confirming it
                // calls presenter.blockUser.
                showSnackOrDialogWithRes(REQUEST_BLOCK_MEMBER, R.string.delete_account, R.string.delete_account_hint);
                break;
            case R.id.rlClearServer:
                showSnackOrDialogWithRes(REQUEST_DELETE_USER, R.string.clear_server, R.string.clear_server_hint);
                break;
            case R.id.rlClearScheduler:
                openClearScheduler();
                break;
            case R.id.llTimingClear:
                self();
                Intent clearScheduler = new Intent(this, ChatsClearSchedulerActivity.class);
                ImService imService = (ImService) getChatService();
                clearScheduler.putExtra("user", user);
                startActivity(clearScheduler);
                break;
            case R.id.rlServer:
                Intent server = new Intent(this, ServerNameActivity.class);
                server.putExtra("user", user);
                server.putExtra("changeType", 1);
                // changeType 1 edits the server name and 2 edits the nickname; both cases return
                // the new text as "updatedText" in onActivityResult.
                server.putExtra("preShow", user.getServerInfo().getServerName());
                startActivityForResult(server, REQUEST_CHANGE_SERVER_NAME);
                break;
            case R.id.rlNickName:
                self();
                Intent nickName = new Intent(this, ServerNameActivity.class);
                nickName.putExtra("user", user);
                nickName.putExtra("changeType", 2);
                startActivityForResult(nickName, REQUEST_RENAME);
                break;
            case R.id.rlMyQrCode:
                openMyQrCode();
                break;
        }
    }

    /**
     * The account's own code (add me as a friend: its server, key and name) shown as a QR code.
     */
    private void openMyQrCode() {
        // The code content names this account's server, server key and user name; the extras sent
        // next carry only the display texts plus that content.
        CodeInfo code = new CodeInfo.AddFriendBuilder()
                .serverInfo(user.getServerInfo())
                .key(user.getServerInfo().getKey())
                .inviter(user.getUserName())
                .build();
        Intent intent = new Intent(this, DisplayQRInvitationActivity.class);
        intent.putExtra("serverNameKey", user.getServerInfo().getServerName());
        intent.putExtra("inviterName", user.getUserName());
        intent.putExtra("nickNameKey", user.getNickName());
        intent.putExtra("codeContent", code.getContent());
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new nickname or server name is written into user and into the label, and is not
        // fetched again from the presenter.
        if (requestCode == REQUEST_RENAME) {
            if (resultCode == RESULT_OK) {
                String newName = data.getStringExtra("updatedText");
                user.setNickName(newName);
                tvNickName.setText(newName);
            }
        } else if (requestCode == REQUEST_CHANGE_SERVER_NAME) {
            if (resultCode == RESULT_OK) {
                String newName = data.getStringExtra("updatedText");
                user.getServerInfo().setServerName(newName);
                tvServerName.setText(newName);
            }
        } else if (requestCode == REQUEST_OPEN_CAMERA) {
            // The verified flag is set true before each external camera or crop screen starts and
            // reset to false on every return, whatever the result code.
            LoginLimiter.getInstance().setVerified(false);
            if (resultCode == RESULT_OK) {
                // With no camera target file there is nothing to crop, so the result is dropped.
                if (avatarFile == null) {
                    return;
                }
                Uri uri = FileUtils.getFileUri(this, new File(avatarFile.getAbsolutePath()));
                cropImage(uri);
            }
        } else if (requestCode == REQUEST_PICK_IMAGES) {
            LoginLimiter.getInstance().setVerified(false);
            // Only result code 1004 with data is accepted, and only the first picked item is
            // cropped.
            if (resultCode == 1004 && data != null) {
                ArrayList<MediaData> items = (ArrayList<MediaData>) data.getSerializableExtra("extra_result_items");
                if (items != null && !items.isEmpty()) {
                    File file = new File(items.get(0).path);
                    // A picked path that no longer exists shows a toast and skips cropping.
                    if (!file.exists()) {
                        showToastWithRes(R.string.file_not_exists);
                        return;
                    }
                    cropImage(FileUtils.getFileUri(this, file));
                }
            }
        } else if (requestCode == REQUEST_CROP_PHOTO) {
            LoginLimiter.getInstance().setVerified(false);
            if (resultCode == RESULT_OK) {
                Bitmap mBitmap = null;
                // Any failure while opening or decoding the crop output leaves mBitmap null, which
                // the next check turns into a "failed" toast.
                try {
                    final InputStream inputStream = getContentResolver().openInputStream(cropOutputUri);
                    mBitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mBitmap == null) {
                    self();
                    showToastWithRes(R.string.failed);
                    return;
                }

                // The crop is compressed into temp.jpg in the compress directory; FileOutputStream
                // truncates it, so each crop replaces the previous file.
                File saveDir = ImageUtils.getCompressDir();
                File errorFile = new File(saveDir, "temp.jpg");
                try {
                    if (!errorFile.exists()) {
                        errorFile.createNewFile();
                    }
                    ImageUtils.compressBitmapToStream(mBitmap, new FileOutputStream(errorFile));
                    // The media scanner is told about the new file, and the same file is decoded
                    // into avatarBitmap so it can be shown after a successful upload.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(errorFile);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    avatarBitmap = BitmapFactory.decodeFile(errorFile.getAbsolutePath());
                    Message msg = getHandler().obtainMessage();
                    msg.what = SEND_FILE;
                    msg.obj = errorFile.getAbsolutePath();
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A write failure posts MSG_FILE_NOT_EXIT with the error text in obj;
                    // handleMessage shows a generic toast and does not read that text.
                    Message msg = getHandler().obtainMessage();
                    msg.what = MSG_FILE_NOT_EXIT;
                    msg.obj = e.toString();
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * A null uri starts nothing. Otherwise the crop writes a square 500 by 500 JPEG to avatmp.jpg,
     * and cropOutputUri is set before launch so the result handler can read that file.
     */
    private void cropImage(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent();
            File cropFile = new File(ImageUtils.getCompressDir(), "avatmp.jpg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 (N) the content Uri needs read and write grants for the crop
                // activity to use it.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            cropOutputUri = Uri.fromFile(cropFile);
            intent.setAction("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 500);
            intent.putExtra("outputY", 500);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            LoginLimiter.getInstance().setVerified(true);
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
        }
    }

    /**
     * Redraws the labels from user and shows or hides the rows that belong only to the main
     * account. The password row is changed only when the login mode is 2; in any other mode it
     * keeps whatever visibility the layout gave it.
     */
    private void refreshUserInfo() {
        tvNickName.setText(user.getNickName());
        tvAccount.setText(user.getUserName());
        tvServerName.setText(user.getServerInfo().getServerName());
        if (user.isMainServer()) {//主账号
            rlServer.setEnabled(true);
            llTimingClear.setVisibility(View.VISIBLE);
            rlClearServer.setVisibility(View.VISIBLE);
            if (AppConfigHolder.getInstance().getConfig().getLoginMode() == 2) {
                rlChangePassword.setVisibility(View.VISIBLE);
            }
        } else {//不是主账户
            rlServer.setEnabled(false);
            ivServerFlag.setVisibility(View.GONE);
            rlClearServer.setVisibility(View.GONE);
            llTimingClear.setVisibility(View.GONE);
            if (AppConfigHolder.getInstance().getConfig().getLoginMode() == 2) {
                rlChangePassword.setVisibility(View.GONE);
            }
            // With the flag icon gone, the server name drops its LEFT_OF anchor and aligns to the
            // parent's right edge instead.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvServerName.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.LEFT_OF);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tvServerName.setLayoutParams(layoutParams);
        }
    }

    private void showVerifyPasswordDialog(@StringRes int title, @StringRes int hint) {
        showAlertDialogWithRes(REQUEST_UPDATE_PASSWORD, title, hint);
    }

    public void checkPasswordAndOpenUpdate(String password) {
        // A wrong password reopens the same prompt with a retry title; a match opens the password
        // update screen with this user.
        if (!password.equals(user.getPassword())) {
            showVerifyPasswordDialog(R.string.password_error_retry, R.string.verify_current_password_hint);
            return;
        }
        Intent intent = new Intent(this, UpdateLoginPasswordActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @NeedsPermission(value = Manifest.permission.CAMERA)
    void takePhoto() {
        //调用相机拍照
        File dir = ImageUtils.getCameraDir();
        // The file name is the current time in milliseconds plus ".jpg", and avatarFile is set
        // before launch so the camera result can locate it.
        avatarFile = new File(dir, DateUtils.getNow().getTime() + ".jpg");
        // 创建File对象用于存储拍照的图片
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(this, avatarFile));
        startActivityForResult(takePictureIntent, REQUEST_OPEN_CAMERA);
        LoginLimiter.getInstance().setVerified(true);
    }


    public void clearServer(User user) {
        // Opens the REQUEST_CLEAR_SERVER loading dialog, which SET_MEMBER_MUTED dismisses when the
        // presenter reports back.
        self();
        showLoadingDialogWithRes(REQUEST_CLEAR_SERVER, R.string.clear_server);
        presenter.deleteUser(user);
    }

    public void uploadAvatar(File file) {
        // Opens the REQUEST_UPDATE loading dialog, which SHOW_ADMIN_TOOLS dismisses when the
        // upload result arrives.
        showLoadingDialogWithRes(REQUEST_UPDATE, R.string.updating);
        presenter.sendFile(user, file);
    }

    private void openClearScheduler() {
        self();
        Intent intent = new Intent(this, ChatsClearSchedulerActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    /*****
     *
     * ChatSettingsView
     *
     ***/
    @Override
    public void showAdminTools(boolean show) {
        // Each ChatSettingsView callback packs its booleans into arg1 and arg2 as 1 or 0 and posts
        // the message, so all UI work happens in handleMessage; this one carries the avatar upload
        // result.
        Message msg = getHandler().obtainMessage();
        msg.what = SHOW_ADMIN_TOOLS;
        msg.arg1 = show ? 1 : 0;
        msg.sendToTarget();
    }

    /*******
     *
     * ChatSettingsView
     *
     *******/
    @Override
    public void setAllowInvite(boolean allow) {
        // Carries the result that leads to the delete-account dialog in handleMessage.
        Message msg = getHandler().obtainMessage();
        msg.what = SET_ALLOW_INVITE;
        msg.arg1 = allow ? 1 : 0;
        msg.sendToTarget();
    }

    @Override
    public void setMuted(boolean muted) {
        // Carries the clear-server result.
        Message msg = getHandler().obtainMessage();
        msg.what = SET_MEMBER_MUTED;
        msg.arg1 = muted ? 1 : 0;
        msg.sendToTarget();
    }

    @Override
    public void setMuteState(boolean muted, boolean muteAll) {
        // Carries the two flags that together decide whether the account is main; both must be
        // true.
        Message msg = getHandler().obtainMessage();
        msg.what = LOAD_MEMBER_SETTINGS;
        msg.arg1 = muted ? 1 : 0;
        msg.arg2 = muteAll ? 1 : 0;
        msg.sendToTarget();
    }

    @OnShowRationale(value = Manifest.permission.CAMERA)
    void onCameraShowRationale(PermissionRequest request) {
        // The request is kept until the REQUEST_PERMISSION dialog is answered, and that answer
        // then proceeds or cancels it.
        permissionRequest = request;
        showSnackOrDialogWithRes(REQUEST_PERMISSION, R.string.permission_hint, R.string.none_camera_permission);
    }

    @OnPermissionDenied(value = Manifest.permission.CAMERA)
    void onCameraPermissionDenied() {
        // Shown when the user refuses the camera permission request.
        showMessageDialogWithRes(R.string.permission_hint, R.string.camera_permission_denied_connt_photograph);
    }

    @OnNeverAskAgain(value = Manifest.permission.CAMERA)
    void onCameraNeverAskAgain() {
        // Shown when the camera permission can no longer be requested; no photo is taken.
        showMessageDialogWithRes(R.string.permission_hint, R.string.not_camera__permission_low_m);
    }

    private OnActionListener dialogItemListener = new OnActionListener() {
        @Override
        public void onAction(int requestCode, int index, Bundle data) {
            if (REQUEST_OPEN_CAMERA == requestCode) {
                // The camera choice goes through the permission helper, which ends in takePhoto
                // once CAMERA is granted.
                AccountInfoCameraPermissions.requestCameraPermission(AccountInfoActivity.this);
            } else if (REQUEST_PICK_IMAGES == requestCode) {
                // The album choice opens the image grid; its result comes back under
                // REQUEST_PICK_IMAGES.
                Intent intent = new Intent(AccountInfoActivity.this, ImageGridActivity.class);
                intent.putExtra("dataSourceType", 1);
                intent.putExtra("extra_show_original", false);
                startActivityForResult(intent, REQUEST_PICK_IMAGES);
            }
        }
    };

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        return true;
    }
}
