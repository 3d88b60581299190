/*
 * Shows one server's cloud file list for the account passed in as the "user" extra, and lets that
 * account upload, share, delete and download the files. Presenter requests start from the list's
 * swipe buttons, the share dialog, pull-to-refresh and the service binding. The presenter's
 * answers come back through setLoadingVisible, setRefreshing and setCount, and each of these ends
 * in refreshFileList. refreshFileList reloads the adapter off the UI thread and then redraws the
 * list on it; the service's cloud-file observer and onResume also lead there, and that observer
 * must be added in onServiceBound and removed in onUnbindService. Uploads start from the title-bar
 * popup: the picture picker, the camera or the file list. Their results arrive in onActivityResult
 * under request codes 161, 162 and 163 and go to presenter.shareFile.
 */
package com.example.mvp.view.activity.impl;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import log.Logger2;
import app.view.CloudFileView;
import app.mvp.presenter.FileTransferPresenter;
import app.chat.view.ConnectionView;
import app.util.FileUtils;
import com.example.adapter.PrivateCloudFileAdapterImpl2;
import com.example.app.SyimApp;
import com.example.bean.FileInfo;
import com.example.bean.User;
import com.example.bean.Utils.CloudFileUtil;
import com.example.bean.Utils.PcmUtil;
import com.example.mvp.base.BaseMvpActivity;
import com.example.service.smack.SmackServiceImpl;
import com.example.sxtdownloader.DownloadManager;
import com.example.view.Dialog.ActionSheetDialog;
import com.example.view.popup.RightActionPopup;
import com.huawei.phsm.PinnedSwipeMenuListView.PinnedHeaderSwipeMenuListView;
import com.huawei.phsm.SwipeMenuListView.SwipeMenuListView;
import com.ljs.sxt.R;
import com.lzy.imagepicker.bean.MediaData;
import com.lzy.imagepicker.ui.FileListActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PrivateCloudActivity extends BaseMvpActivity<ConnectionView, CloudFileView, FileTransferPresenter>
        implements ConnectionView {

    private static final String TAG6 = PrivateCloudActivity.class.getSimpleName();

    @BindView(R.id.phsmFileSwipeMenuListView)
    PinnedHeaderSwipeMenuListView phsmFileSwipeMenuListView;
    @BindView(R.id.tvEmptyList)
    TextView tvEmptyList;
    @BindView(R.id.smartRefreshLayout)
    RefreshLayout smartRefreshLayout;

    private PrivateCloudFileAdapterImpl2 fileAdapter;

    /**
     * The account whose server's files are listed; it is set in onCreate from the extras or the
     * saved state, and its server id goes into each presenter call that takes one.
     */
    private User user;
    /**
     * Popup labels in the order picture, shoot, file; actionPopupListener matches the chosen label
     * by its text, not by its place in this list.
     */
    private List<String> actionItems;
    /** 操作弹出框 */
    private RightActionPopup actionPopup;
    /** 待上传的相机文件 */
    private File pendingCameraFile;
    /**
     * Set after the first adapter refresh; onDestroy marks files read only once this is true.
     */
    private boolean hasLoadedData;
    /**
     * The rationale request held while the request-code 181 dialog is open; onDialogResult
     * proceeds or cancels it and then clears it.
     */
    private PermissionRequest permissionRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_private_cloud;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    /** Results from the presenter reach the screen as handler messages (handleMessage). */
    @Override
    protected boolean needsHandler() {
        return true;
    }

    public String getPermissionTitle() {
        return getString(R.string.permission);
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // Any change the service reports for cloud files reloads the list; onUnbindService removes
        // this observer again.
        getService().addCloudFileObserver(dataObserver);
        showUploadAction();
        // the server's cloud users may have changed since the login: asked again, the answer comes to
        // setLoadingVisible
        presenter.deleteFile(user.getServerInfo().getServerId());
    }

    /** The title's add button (picture, photo, file) shows while this account is one of the server's cloud users. */
    private void showUploadAction() {
        // Every jid from the service is checked, with no early exit. For example, the list [a, b]
        // with user jid b gives cloudUser true and icon state 1. A null list counts as not found
        // and gives 3.
        boolean cloudUser = false;
        ArrayList<String> memberNameList = getService().getCloudUserJids(user.getServerInfo().getServerId());
        if (null != memberNameList) {
            for (int i = 0; i < memberNameList.size(); i++) {
                if (TextUtils.equals(memberNameList.get(i), user.getJid())) {
                    cloudUser = true;
                }
            }
        }
        setTitleRightIcon(cloudUser ? 1 : 3);
    }

    @Override
    protected FileTransferPresenter createPresenter() {
        return new FileTransferPresenter();
    }


    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final int position, com.huawei.phsm.SwipeMenuListView.SwipeMenu menu, int index) {
            // The tag is the string resource id that menuCreator set on the item, so it also
            // serves as the button's identity.
            int buttonType = (Integer) menu.getMenuItem(index).getTag();
            final FileInfo fileInfo = (FileInfo) fileAdapter.getItem(position);

            if (buttonType == R.string.delete) {
                // The delete button is shown for the account's own files and for others' files
                // already saved locally, and it hands the file to presenter.cancelTransfer.
                // setRefreshing is the callback that shows the delete success or failure text.
                presenter.cancelTransfer(fileInfo);

            } else if (buttonType == R.string.share) {
                // Three choices. shareDialogListener turns view_only and share_to_downloadable
                // into startTransfer codes 0 and 4, and the cancel item does nothing there.
                List<Integer> itemIds = Arrays.asList(R.string.view_only, R.string.share_to_downloadable, R.string.cancel);
                showShareDialog(itemIds, fileInfo);

            } else if (buttonType == R.string.share_cancel) {
                // Code 3 is the action that setCount answers with the cancel-share messages.
                presenter.startTransfer(user.getServerInfo().getServerId(), fileInfo, 3);

            } else if (buttonType == R.string.download) {
                Logger2.debug(TAG6, "下载点击");
                // Mode 1 with a file that belongs to someone else makes handleFileClick save it
                // locally through SaveLocalFileTask; menuCreator builds this button only for such
                // files.
                handleFileClick(fileInfo, 1);
            }

            return false;
        }
    };

    private com.huawei.phsm.SwipeMenuListView.SwipeMenuCreator menuCreator = new com.huawei.phsm.SwipeMenuListView.SwipeMenuCreator() {
        @Override
        public void createMenu(com.huawei.phsm.SwipeMenuListView.SwipeMenu menu) {
            // The menu's view type is used as the list position, and the header check, the section
            // and the item are all looked up from it.
            int menuPosition = menu.getViewType();
            boolean isHeaderView = fileAdapter.isHeaderPosition(menuPosition);
            int section = fileAdapter.getSectionForPosition(menuPosition);
            int positionInSection = fileAdapter.getPositionInSection(menuPosition);

            Logger2.error(TAG6, "create menu item, section=" + section + ",position=" + positionInSection);

            // Headers get no buttons. Own files get share plus delete for property 3, cancel-share
            // plus delete for property 0 or 4, and delete alone for any other property.
            if (!isHeaderView) {
                com.huawei.phsm.SwipeMenuListView.SwipeMenuItem item;
                FileInfo fileInfo = (FileInfo) fileAdapter.getItem(menuPosition);
                if (CloudFileUtil.isOwnerFile(fileInfo)) {
                    int labelResId;
                    // A labelResId other than 0 becomes both the title of the first button and the
                    // tag that menuItemClickListener reads.
                    if (fileInfo.getFileProperty() == 3) {
                        labelResId = R.string.share;//分享
                    } else if (fileInfo.getFileProperty() == 0 ||
                            fileInfo.getFileProperty() == 4) {
                        labelResId = R.string.share_cancel;//取消共享
                    } else {
                        // 0 marks that no share-type button is added, so only delete is built.
                        labelResId = 0;
                    }

                    //【1】分享按钮
                    if (labelResId != 0) {
                        // 创建分享按钮
                        item = new com.huawei.phsm.SwipeMenuListView.SwipeMenuItem(
                                PrivateCloudActivity.this);
                        // 设置背景
                        item.setBackground(new ColorDrawable(Color.rgb(0xC9,
                                0xC9, 0xCE)));
                        // 设置宽度
                        item.setWidth(getResources().getDimensionPixelOffset(R.dimen.cloud_file_action_btn_width));
                        // 设置对应的text
                        item.setTitle(getString(labelResId));
                        // 设置字体颜色
                        item.setTitleColor(Color.WHITE);
                        // 设置字体大小
                        item.setTitleSize(14);
                        // 设置参数(用于识别按钮)
                        item.setTag(labelResId);

                        // 添加按钮进入菜单中
                        menu.addMenuItem(item);
                    }

                    //【2】删除按钮
                    // 创建删除
                    item = new com.huawei.phsm.SwipeMenuListView.SwipeMenuItem(
                            PrivateCloudActivity.this);
                    // 设置背景
                    item.setBackground(new ColorDrawable(Color.rgb(0xC9,
                            0x09, 0xCE)));
                    // 设置宽度
                    item.setWidth(getResources().getDimensionPixelOffset(R.dimen.cloud_file_action_btn_width));
                    // 设置对应的text
                    item.setTitle(getString(R.string.delete));
                    // 设置字体颜色
                    item.setTitleColor(Color.WHITE);
                    // 设置字体大小
                    item.setTitleSize(14);
                    // 设置参数(用于识别按钮)
                    item.setTag(R.string.delete);

                    // 添加按钮进入菜单中
                    menu.addMenuItem(item);
                } else {

                    //属于别人的公开文件：已另存到本地的展示删除按钮，否则展示下载按钮
                    if (fileInfo.getFileProperty() == 4) {
                        // Others' files with property 4 get exactly one button. It is delete when
                        // userAction is 1 (the value SaveLocalFileTask records) and the local copy
                        // exists, and download otherwise; for example, once the saved copy is gone
                        // the button returns to download. Other properties get no button.
                        if (fileInfo.getUserAction() == 1 && CloudFileUtil.fileIsExists(fileInfo)) {
                            item = new com.huawei.phsm.SwipeMenuListView.SwipeMenuItem(
                                    PrivateCloudActivity.this);
                            // 设置背景
                            item.setBackground(new ColorDrawable(Color.rgb(0xC9,
                                    0x09, 0xCE)));

                            item.setWidth(getResources().getDimensionPixelOffset(R.dimen.cloud_file_action_btn_width));
                            // 设置对应的text
                            item.setTitle(getString(R.string.delete));
                            // 设置字体颜色
                            item.setTitleColor(Color.WHITE);
                            // 设置字体大小
                            item.setTitleSize(14);
                            // 设置参数(用于识别按钮)
                            item.setTag(R.string.delete);

                            // 添加按钮进入菜单中
                            menu.addMenuItem(item);
                        } else {
                            item = new com.huawei.phsm.SwipeMenuListView.SwipeMenuItem(
                                    PrivateCloudActivity.this);
                            // 设置背景
                            item.setBackground(new ColorDrawable(Color.rgb(0xC9,
                                    0x09, 0xCE)));

                            item.setWidth(getResources().getDimensionPixelOffset(R.dimen.cloud_file_action_btn_width));
                            // 设置对应的text
                            item.setTitle(getString(R.string.download));
                            // 设置字体颜色
                            item.setTitleColor(Color.WHITE);
                            // 设置字体大小
                            item.setTitleSize(14);
                            // 设置参数(用于识别按钮)
                            item.setTag(R.string.download);

                            // 添加按钮进入菜单中
                            menu.addMenuItem(item);
                        }

                    }

                }
            }

        }
    };

    private com.scwang.smart.refresh.layout.listener.OnRefreshListener refreshListener = new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // This is the same request onServiceBound makes; smartRefreshLayout keeps spinning
            // until setLoadingVisible calls finishRefresh.
            presenter.deleteFile(user.getServerInfo().getServerId());
        }

    };

    @Override
    public void setLoadingVisible(boolean isVisible) {
        // The view work is posted to the UI thread, so this callback may be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isVisible is passed on as finishRefresh's success flag. getService is checked
                // here because showUploadAction dereferences it without a check of its own.
                smartRefreshLayout.finishRefresh(isVisible);
                if (getService() != null) {
                    showUploadAction();
                }
                refreshFileList();
            }
        });

    }

    @Override
    public void onConfirm() {
        // The title bar's right action opens the upload popup, or closes it if it is already open.
        showActionPopup();
    }

    // No title-bar hook of this form is declared (ActivityConfig has one right action, onConfirm).
    public void openRosterSelector() {
        ArrayList<String> existRostersJid = getService().getCloudUserJids(user.getServerInfo().getServerId());

        Intent intent = new Intent(PrivateCloudActivity.this, RosterSelectorActivity.class);
        intent.putExtra("operationType", 1);
        intent.putExtra("user", user);
        intent.putExtra("title", "文件分享权限");
        intent.putExtra("existRostersJid", existRostersJid);
        startActivity(intent);
    }

    public int getSourceType() {
        // A main-server account gives 0; any other account, or a null user, gives 3.
        if (user != null && user.isMainServer()) {
            return 0;
        } else {
            return 3;
        }
    }

    @Override
    public int getRightIconRes() {
        return R.drawable.icon_join_server;
    }

    /** Hidden (3) until showUploadAction finds this account among the cloud users. */
    @Override
    public int getRightActionCount() {
        return 3;
    }

    public int getActionType() {
        // A main-server account gives 1; any other account, or a null user, gives 3.
        if (null != user && user.isMainServer()) {
            return 1;
        } else {
            return 3;
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.file);
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fresh start reads the "user" extra, and a recreation reads the state written in
        // onSaveInstanceState. user is set before super.onCreate, so base-class code that runs
        // from there already sees it.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        user = bundle.getParcelable("user");
        super.onCreate(savedInstanceState);
        actionItems = Arrays.asList(getString(R.string.picture), getString(R.string.shoot), getString(R.string.file));

        // fileActionListener receives row taps, and menuCreator with menuItemClickListener
        // supplies the swipe buttons.
        fileAdapter = new PrivateCloudFileAdapterImpl2(this, user, fileActionListener);
        phsmFileSwipeMenuListView.setAdapter(fileAdapter);

        phsmFileSwipeMenuListView.setMenuCreator(menuCreator);
        phsmFileSwipeMenuListView.setOnMenuItemClickListener(menuItemClickListener);
        // Only pull-to-refresh is used; both load-more switches are turned off.
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableOverScrollBounce(true);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user", user);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // hasNewFiles is checked before releaseAdapter empties the adapter. hasLoadedData keeps a
        // screen that never loaded from marking anything read.
        if (hasLoadedData && fileAdapter.hasNewFiles()) {
            markFilesRead();
        }
        releaseAdapter();
    }

    private void releaseAdapter() {
        fileAdapter.deleteAllFiles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first start, and the first of these
        // refreshes is what sets hasLoadedData.
        refreshFileList();
    }

    @Override
    public void setRefreshing(final boolean success) {
        // The dialog needs the UI thread, and the list is reloaded whatever the outcome.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int resId;
                resId = success ? R.string.delete_succeed : R.string.delete_failed;
                showMessageDialogWithRes(R.string.hint, resId);

                refreshFileList();
            }
        });
    }

    @Override
    public void setCount(final boolean success, final int action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int resId = 0;
                // action uses the startTransfer codes: 3 means cancel-share, and 0 or 4 means
                // share. For example, success with 4 gives share_succeed.
                if (success) {
                    if (action == 3) {
                        resId = R.string.cancel_share_succeed;
                    } else if (action == 0 || action == 4) {
                        resId = R.string.share_succeed;
                    }
                } else {
                    if (action == 3) {
                        resId = R.string.cancel_share_failed;
                    } else if (action == 0 || action == 4) {
                        resId = R.string.share_failed;
                    }
                }
                showMessageDialogWithRes(R.string.hint, resId);

                refreshFileList();
            }
        });
    }

    @Override
    public void onDialogResult(int requestCode, boolean confirmed) {
        super.onDialogResult(requestCode, confirmed);
        // 181 is the request code that showCameraRationale opens its dialog with.
        if (requestCode == 181) {
            PermissionRequest request = permissionRequest;
            if (request != null) {
                if (confirmed) {
                    request.proceed();
                } else {
                    request.cancel();
                }
                // Cleared so that a later 181 result cannot reuse a request that has already been
                // answered.
                permissionRequest = null;
            }
        }
    }

    /********************** 标题栏右侧按钮点击后的选项框 *******************************/
    /**
     * 弹出操作框中选项的监听回调
     */
    private RightActionPopup.OnActionSelectedListener actionPopupListener = new RightActionPopup.OnActionSelectedListener() {
        @Override
        public void onActionSelected(int position) {
            // position indexes actionItems, the list the popup was built from.
            String content = actionItems.get(position);
            if (getString(R.string.picture).equals(content)) {
                //打开相册
                openImagePicker();
            } else if (getString(R.string.shoot).equals(content)) {
                //打开相机拍照
                openCamera();
            } else if (getString(R.string.file).equals(content)) {
                //打开文件选择器
                openFileList();
            }
        }
    };

    /**
     * 弹出标题栏右侧的操作框
     */
    private void showActionPopup() {
        // The popup is built once and reused; a second tap while it is showing dismisses it.
        if (actionPopup == null) {
            actionPopup = new RightActionPopup(this, actionItems);
            actionPopup.setOnActionSelectedListener(actionPopupListener);
        }

        if (actionPopup.isShowing()) {
            actionPopup.dismiss();
        } else {
            actionPopup.showAsDropDown(getTitleRightImage(), getResources().getDimensionPixelOffset(R.dimen.action_pop_x_offset), 0);
        }
    }

    /***************** 文件相关区域 *****************************/

    private Observer dataObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            // refreshFileList handles its own thread switching, so the observer needs none.
            refreshFileList();
        }
    };

    private PrivateCloudFileAdapterImpl2.FileActionListener fileActionListener = new PrivateCloudFileAdapterImpl2.FileActionListener() {
        @Override
        public void onItemAction(FileInfo file, int position) {
            // Only action 0, a tap on the file, is handled. A local copy is opened; otherwise
            // handleFileClick with mode 0 downloads the file, because mode 0 never takes the
            // save-locally path.
            if (position == 0) {
                //判断本地是否存在了该文件
                if (CloudFileUtil.fileIsExists(file)) {
                    openLocalFile(file);
                } else {
                    handleFileClick(file, position);
                }
            }
        }
    };

    private void openImagePicker() {
        Intent intent = new Intent(this, ImageGridActivity.class);                  //打开图片
        // The 161 result is handled in onActivityResult, which expects result code 1004.
        startActivityForResult(intent, 161);
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // The permission flow is delegated to PrivateCloudPermissionHelper; startCamera, marked
        // @NeedsPermission(CAMERA), is the method that opens the camera screen.
        PrivateCloudPermissionHelper.requestCameraPermission(this);
    }

    public void openFileList() {
        // startActivityForResult throws if no activity can take the intent, and that case shows
        // no_file_manager instead.
        try {
            Intent intent = new Intent(this, FileListActivity.class);
            startActivityForResult(intent, 163);
        } catch (Exception e) {
            e.printStackTrace();
            showToastWithRes(R.string.no_file_manager);
        }
    }

    /**
     * 打开拍照界面
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void startCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        // 162 is handled in onActivityResult, which expects RESULT_OK and a "type" extra.
        startActivityForResult(intent, 162);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch uploads at most one file through presenter.shareFile with the account's
        // server id. The result codes checked are 1004 for pictures, RESULT_OK for the camera and
        // 2004 for the file list.
        if (requestCode == 161) {
            //打开图片
            if (resultCode == 1004) {
                if (data != null) {
                    final ArrayList<MediaData> images = (ArrayList<MediaData>) data.getSerializableExtra("extra_result_items");
                    data.getBooleanExtra("extra_pic_original", false);
                    // Only the first picked image is uploaded; for example, if three are picked,
                    // the other two are not sent.
                    if (images != null && !images.isEmpty()) {
                        File file = new File(images.get(0).path);
                        if (file.exists()) {
                            presenter.shareFile(user.getServerInfo().getServerId(), file, null);

                        } else {
                            showToastWithRes(R.string.file_not_exists);
                        }
                    }
                }
            }
        } else if (requestCode == 162) {
            //打开相机
            if (resultCode == RESULT_OK) {
                // Without extras there is no type or path to read, so nothing happens.
                if (data == null || data.getExtras() == null) {
                    return;
                }
                int dataType = data.getExtras().getInt("type");
                //拍照
                if (dataType == 1) {
                    if (data.getExtras().containsKey("error")) {
                        showMessageDialogNoCallback(getString(R.string.hint), getString(R.string.photo_failed,
                                data.getExtras().getString("error")));
                    } else {
                        String photoPath = data.getExtras().getString("filePath");
                        if (!TextUtils.isEmpty(photoPath)) {
                            // pendingCameraFile lives only within this branch: it is set from the
                            // path, uploaded if the file exists, then cleared. An empty path
                            // therefore uploads nothing.
                            pendingCameraFile = new File(photoPath);
                        }
                        if (pendingCameraFile != null && pendingCameraFile.exists()) {
                            presenter.shareFile(user.getServerInfo().getServerId(), pendingCameraFile, null);
                        }
                        pendingCameraFile = null;
                    }
                } else if (dataType == 2) {
                    //视频
                    String localPath = data.getExtras().getString("filePath");
                    // A video result with an empty path is also reported as failed.
                    if (data.getExtras().containsKey("error") || TextUtils.isEmpty(localPath)) {
                        showMessageDialogNoCallback(getString(R.string.hint), getString(R.string.video_failed,
                                data.getExtras().getString("error")));
                    } else {
                        presenter.shareFile(user.getServerInfo().getServerId(), new File(localPath), null);
                    }
                }
            }
        } else if (requestCode == 163) {

            if (resultCode == 2004) {
                if (data != null) {
                    final ArrayList<String> filePaths = data.getStringArrayListExtra("extra_result_items");
                    data.getBooleanExtra("extra_pic_original", false);
                    // Only the first path is used. An empty list or an empty path gives
                    // not_found_the_file, and a path to a missing file gives read_path_error.
                    if (filePaths != null && !filePaths.isEmpty()) {
                        String selectedFilePath = filePaths.get(0);
                        if (!TextUtils.isEmpty(selectedFilePath)) {
                            File file = new File(selectedFilePath);
                            if (file.exists()) {
                                presenter.shareFile(user.getServerInfo().getServerId(), file, null);
                            } else {
                                showToastWithRes(R.string.read_path_error);
                            }
                        } else {
                            showToastWithRes(R.string.not_found_the_file);
                        }
                    } else {
                        showToastWithRes(R.string.not_found_the_file);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results go on to PrivateCloudPermissionHelper, which drives the camera
        // permission flow.
        PrivateCloudPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onCameraPermissionDenied() {
        showMessageDialogWithRes(R.string.permission_hint, R.string.permission_denied_hint);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void showCameraRationale(PermissionRequest request) {
        // Held until onDialogResult answers the 181 dialog.
        permissionRequest = request;
        showSnackOrDialogWithRes(181, R.string.permission_hint, R.string.shoot_permission_hint);
    }

    public void showShareDialog(List<Integer> itemIds, FileInfo fileInfo) {
        // fileInfo travels in the dialog's Bundle under "actionFileInfo" and comes back as args in
        // shareDialogListener; the sheet is shown at a width ratio of 0.6.
        ActionSheetDialog.ShareActionBuilder builder = new ActionSheetDialog.ShareActionBuilder(this);
        builder.setItemIds(itemIds);
        builder.setOnActionListener(shareDialogListener);
        builder.setRequestCode(1122);
        Bundle args = new Bundle();
        args.putParcelable("actionFileInfo", fileInfo);
        builder.setExtras(args);
        builder.setWidthRatio(0.6f);
        builder.create().show();
    }

    private ActionSheetDialog.OnActionListener shareDialogListener = new ActionSheetDialog.OnActionListener() {
        @Override
        public void onAction(int actionItem, int requestCode, Bundle args) {
            FileInfo fileInfo = args.getParcelable("actionFileInfo");

            // view_only maps to code 0 and share_to_downloadable to code 4, and setCount treats
            // both as share. The cancel item matches neither branch.
            if (actionItem == R.string.view_only) {
                presenter.startTransfer(user.getServerInfo().getServerId(), fileInfo, 0);

            } else if (actionItem == R.string.share_to_downloadable) {
                presenter.startTransfer(user.getServerInfo().getServerId(), fileInfo, 4);

            }
        }
    };

    private void handleFileClick(final FileInfo fileInfo, final int position) {
        //别人的文件点击下载按钮时另存到本地，其他情况直接下载
        if (!CloudFileUtil.isOwnerFile(fileInfo) && position == 1) {
            SyimApp.executeAsync(new SaveLocalFileTask(this, fileInfo));    //标记属性
        } else {
            downloadFile(fileInfo);
        }
    }

    final void downloadFile(final FileInfo fileInfo) {
        // Needs a bound service, which supplies the target path; the socket factory is the one for
        // the file's own server. Package-private so that SaveLocalFileTask can start the download.
        String target = getService().getFileLocalPath(fileInfo);
        DownloadManager.getInstance().getHandler().enqueue(target, fileInfo,
                SmackServiceImpl.getInstance().getSslSocketFactory(fileInfo.getServerId()), false);
    }

    /**
     * 用本地文件程序打开文件
     */
    final void openLocalFile(final FileInfo fileInfo) {
        // A file with no local path is left alone and no message is shown.
        if (!TextUtils.isEmpty(fileInfo.getLocalPath())) {
            File file = new File(fileInfo.getLocalPath());
            if (file.exists()) {
                // A successful open marks the file read in memory and saves that change off the UI
                // thread.
                boolean success = FileUtils.openFile(this, file);
                if (!success) {
                    showToastWithRes(R.string.none_read_file_apps);
                }
                if (success) {
                    //更新阅读状态
                    fileInfo.setReadContent(1);
                    SyimApp.executeAsync(new Runnable() {
                        @Override
                        public void run() {
                            CloudFileUtil.updateFileInfo(fileInfo);
                        }
                    });
                }
            } else {
                //文件不存在：提示并清除本地路径
                showToastWithRes(R.string.src_file_deleted_canot_view);

                // The stale path is dropped from storage. The instance from
                // FileInfo.getCloneInstance gets status 5 for own files or 0 for others' files,
                // plus an empty localPath, and is saved off the UI thread.
                SyimApp.executeAsync(new Runnable() {
                    @Override
                    public void run() {
                        FileInfo newFileInfo = FileInfo.getCloneInstance(fileInfo);
                        newFileInfo.setStatus(CloudFileUtil.isOwnerFile(fileInfo) ? 5 : 0);
                        newFileInfo.setLocalPath("");
                        CloudFileUtil.updateFileInfo(newFileInfo);
                    }
                });
            }
        }
    }

    private void markFilesRead() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // markRead returns the number of files it changed, and that number is used only
                // for the log.
                int count = CloudFileUtil.markRead(user);
                // the server's cloud notices announced these files: read now
                PcmUtil.markedRead(user.getServerInfo().getServerId());
                Logger2.debug(TAG6, "设置文件为已读数量：" + count);
            }
        });
    }

    /**
     * 云文件列表刷新
     */
    private void refreshFileList() {
        // adapter.refresh runs off the UI thread and notifyDataSetChanged runs back on it;
        // hasLoadedData is set from the worker thread after the first refresh.
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                fileAdapter.refresh();

                if (!hasLoadedData) {
                    hasLoadedData = true;
                }

                PrivateCloudActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fileAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void onUnbindService() {
        super.onUnbindService();
        // Pairs with addCloudFileObserver in onServiceBound, so the service's change reports stop
        // reloading this screen's list.
        getService().removeCloudFileObserver(dataObserver);
    }
}
