/*
 * Lets the user pick a session to forward one chat message to, sends it, and finishes with
 * RESULT_OK. Back, back navigation or a missing extras bundle finish with RESULT_CANCELED instead.
 * The ForwardView callbacks link it to the presenter: getForwardAdapter exposes the list adapter,
 * showFile stores the file limit, and clearSelection posts MSG_INIT_LETTERS so the letter index is
 * rebuilt in handleMessage. A tapped row is kept in forwardSession and confirmed by dialog. On OK,
 * sendForwardMessage chooses a send path by the message type of chatInfo. Pictures come back
 * through the handler as MSG_BISCUIT_CALLBACK and then pass the same size, type and name checks as
 * other files before upload.
 */
package com.example.mvp.view.activity.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.example.adapter.ForwardSessionAdapter;
import com.example.app.AppConfigHolder;
import com.example.app.SyimApp;
import com.example.bean.Chat;
import com.example.bean.OfflineFileMessageContent;
import com.example.bean.Session;
import com.example.bean.User;
import com.example.bean.ValueAddedService;
import com.example.bean.WebPageInfo;
import com.example.mvp.base.BaseMvpActivity;
import com.example.view.ListView.LetterListView;
import com.huawei.phsm.PinnedSwipeMenuListView.PinnedHeaderSwipeMenuListView;
import com.ljs.sxt.R;
import com.seek.biscuit.Biscuit;
import com.seek.biscuit.CompressListener;

import app.view.RosterDeleteView;
import app.mvp.presenter.ForwardSessionPresenter;
import app.chat.view.ForwardView;
import app.core.upload.UploadPowerManager;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.util.ServerChecks;

import java.io.File;

/**
 * 会话列表实体,消息转发界面
 * */
public class ForwardSelectionSessionActivity
        extends BaseMvpActivity<ForwardView, RosterDeleteView, ForwardSessionPresenter>
        implements ForwardView {
    private User userInfo;
    //供分享使用时传的参数
    private boolean externalShare;
    /**
     * The message being forwarded. Its type picks the send path, and its file name, local path and
     * thumbnail feed the file upload.
     */
    private Chat chatInfo;
    /**
     * Chosen in confirmForward and cleared when the forward dialog is declined. Both send paths
     * read it, so it must be set before either one runs.
     */
    private Session forwardSession;
    //会话列表适配器
    private ForwardSessionAdapter sessionAdapter;
    //会话实体选中框
    @BindView(R.id.llv)
    LetterListView llv;
    //会话列表
    @BindView(R.id.phsmSessionListView)
    PinnedHeaderSwipeMenuListView phsmSessionListView;
    @BindView(R.id.tvEmptyList)
    TextView tvEmptyList;
    //文件大小限制值
    private ValueAddedService.FileVAS fileValueAddedService;
    //服务器模式
    private int serverMode;
    /**
     * Held between sendFileMessage and the answer to the upload dialog, and cleared when that
     * dialog is declined.
     */
    private File pendingUploadFile;

    private LetterListView.TouchingLetterListener letterListener = new LetterListView.TouchingLetterListener() {

        @Override
        public void onTouchingLetterChanged(String str) {
            // A letter with no section gives -1, and the list then stays where it is.
            int position = sessionAdapter.getSectionPosition(str);
            if (position != -1) {
                phsmSessionListView.setSelection(position);
            }
        }
    };

    private PinnedHeaderSwipeMenuListView.OnSwipeMenuItemListener itemClickListener =
            new PinnedHeaderSwipeMenuListView.OnSwipeMenuItemListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
            // 弹出确认消息对话框，点击确认之后再发送
            Session session = (Session) sessionAdapter.getItem(section, position);
            confirmForward(session);
        }

        @Override
        public void onItemLongClick(AdapterView<?> parent, View view, int section, long id) {
        }
    };
    /** 图片压缩的回调*/
    private CompressListener biscuitListener = new CompressListener() {
        @Override
        public void onSuccess(com.seek.biscuit.CompressResult result) {
            // Both compressor callbacks put a path in obj and post MSG_BISCUIT_CALLBACK rather
            // than calling sendFileMessage themselves, so the checks and dialogs run from
            // handleMessage.
            Message msg = getHandler().obtainMessage();
            msg.what = MSG_BISCUIT_CALLBACK;
            msg.arg1 = 0;
            msg.obj = result.path;
            msg.sendToTarget();
        }

        @Override
        public void onError(String errorMessage) {
            Message msg = getHandler().obtainMessage();
            msg.what = MSG_BISCUIT_CALLBACK;
            msg.arg1 = 1;
            msg.obj = new File(errorMessage).getAbsolutePath();
            msg.sendToTarget();
        }
    };

    /**
     * MSG_* values are handler codes for handleMessage. The others are dialog request codes
     * matched in onDialogResult and onMessageDialogShown.
     */
    private static final int MSG_INIT_LETTERS = 1;

    private static final int MSG_BISCUIT_CALLBACK = 4;

    private static final int CONFIRM_UPLOAD_FILE = 184;

    private static final int CONFIRM_FILE_SIZE = 185;

    private static final int NOT_SUPPORT_DIALOG_CANCEL = 192;

    private static final int CONFIRM_FORWARD = 2730;

    private static final int SERVICE_UNAVAILABLE = 2731;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forward_selection_session;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so a missing bundle finishes with
        // RESULT_CANCELED right after super.onCreate.
        Bundle bundle = getIntent().getExtras();
        // On this path the adapter, listeners and presenter calls below are never set up, and
        // sessionAdapter stays null.
        if (bundle == null) {
            super.onCreate(savedInstanceState);
            finishOperationByCancel();
            return;
        }
        //区分是分享
        externalShare = bundle.getBoolean("externalShare");
        userInfo = (User) bundle.getParcelable("userInfo");

        chatInfo = (Chat) bundle.getParcelable("chatInfo");

        super.onCreate(savedInstanceState);

        // Must be read before isSelfHosted is used a few lines down.
        this.serverMode = AppConfigHolder.getInstance().getConfig().getServerMode();

        //设置适配器
        sessionAdapter = new ForwardSessionAdapter(userInfo);
        phsmSessionListView.setAdapter(sessionAdapter);
        //设置列表为空时显示view
        phsmSessionListView.setEmptyView(tvEmptyList);
        phsmSessionListView.setOnItemClickListener(itemClickListener);
        //绑定触摸事件
        llv.setOnTouchingLetterChangedListener(letterListener);

        // A self-hosted server (modes 0 and 2, as the chat screen reads it) sets the file size by its file
        // service (C02), read here; userInfo must be non-null here or this throws.
        if (isSelfHosted()) {
            presenter.deleteItem(userInfo.getServerInfo().getServerId());
        }

        // Runs last, after the adapter and both listeners are attached.
        loadSessions();
    }

    public void loadSessions() {
        //加载列表
        presenter.clearHistory();
    }

    /**
     * Reached from back press, back navigation and the missing-extras case.
     */
    private void finishOperationByCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Ends every successful send, and also the missing-file toast and the three dialogs handled in
     * onMessageDialogShown.
     */
    private void finishOperationBySend() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected boolean needsHandler() {
        return true;
    }

    @Override
    protected ForwardSessionPresenter createPresenter() {
        return new ForwardSessionPresenter();
    }

    @Override
    public ForwardSessionAdapter getForwardAdapter() {
        return sessionAdapter;
    }

    @Override
    public void showFile(ValueAddedService.FileVAS fileVAS) {
        fileValueAddedService = fileVAS;
    }

    @Override
    public void clearSelection() {
        // Posting instead of updating here means the letter bar is rebuilt inside handleMessage.
        getHandler().sendEmptyMessage(MSG_INIT_LETTERS);
    }

    @Override
    public void onBackNavigation() {
        finishOperationByCancel();
    }

    @Override
    public void onBackPressed() {
        finishOperationByCancel();
    }


    private void confirmForward(Session session) {
        forwardSession = session;
        // A group session takes its name from the room, any other from the roster entry. The same
        // group/roster choice supplies the server id and JID in every send call below.
        String name = session.isGroup() ? session.getRoom().getShowName() : session.getRoster().getShowName();
        StringBuilder sb = new StringBuilder();

        // The answer to this CONFIRM_FORWARD dialog arrives in onDialogResult.
        showChoiceDialog(CONFIRM_FORWARD, getString(R.string.forward_to), getString(R.string.sure_to_send_to, sb.toString(), name));
    }

    @Override
    protected void onDialogResult(int requestCode, boolean ok) {
        super.onDialogResult(requestCode, ok);
        if (requestCode == CONFIRM_FORWARD) {
            if (ok) {
                sendForwardMessage();
            } else {
                this.forwardSession = null;
            }
        } else if (requestCode == CONFIRM_UPLOAD_FILE) {
            if (ok) {
                sendOfflineFile(pendingUploadFile);
            } else {
                this.pendingUploadFile = null;
            }
        }
    }

    private void sendForwardMessage() {
        // Types 0, 10 and 9 need the chat service and are sent at once through the text, web-page
        // and image calls. Types 3, 8 and 4 first need the local file to exist. Any other type
        // shows NOT_SUPPORT_DIALOG_CANCEL, which finishes the screen when shown.
        if (chatInfo.getMessageType() == 0) {
            if (!isServiceConnected()) {
                showServiceUnavailable();
                return;
            }
            //区分群聊与单聊
            getChatService().sendTextMessage(forwardSession.isGroup() ? forwardSession.getRoom().getServerId() : forwardSession.getRoster().getServerId(),
                    forwardSession.isGroup() ? forwardSession.getRoom().getJid() : forwardSession.getRoster().getJid(),
                    chatInfo.getContent(), forwardSession.isGroup(), null);
            finishOperationBySend();
        } else if (chatInfo.getMessageType() == 10) {
            if (!isServiceConnected()) {
                showServiceUnavailable();
                return;
            }
            // The web-page message is built from the url, title, content and local file path of
            // chatInfo.
            WebPageInfo webPageInfo = new WebPageInfo(chatInfo.getUrl(), chatInfo.getTitle(), chatInfo.getContent(), chatInfo.getFileLocalPath());
            getChatService().sendWebPageMessage(forwardSession.isGroup() ? forwardSession.getRoom().getServerId() : forwardSession.getRoster().getServerId(),
                    forwardSession.isGroup() ? forwardSession.getRoom().getJid() : forwardSession.getRoster().getJid(),
                    webPageInfo, forwardSession.isGroup(), null);
            finishOperationBySend();
        } else if (chatInfo.getMessageType() == 9) {
            if (!isServiceConnected()) {
                showServiceUnavailable();
                return;
            }
            getChatService().sendImageMessage(forwardSession.isGroup() ? forwardSession.getRoom().getServerId() : forwardSession.getRoster().getServerId(),
                    forwardSession.isGroup() ? forwardSession.getRoom().getJid() : forwardSession.getRoster().getJid(),
                    chatInfo.getContent(), forwardSession.isGroup(), null);
            finishOperationBySend();
        } else if (chatInfo.getMessageType() == 3
                || chatInfo.getMessageType() == 8
                || chatInfo.getMessageType() == 4) {
            File file = new File(chatInfo.getFileLocalPath());
            // A missing file only shows a toast, and the screen still finishes through
            // finishOperationBySend.
            if (!file.exists()) {
                showToastWithRes(R.string.not_found_the_file);
                finishOperationBySend();
                return;
            }
            // Type 3 goes through sendPicture so it can be compressed. Types 8 and 4 go straight
            // to sendFileMessage with pic false, so the upload dialog labels them as a file.
            if (chatInfo.getMessageType() == 3) {
                sendPicture(file);
            } else {
                sendFileMessage(file, false);
            }
        } else {
            //非文字或非文件或语音，直接提示不支持
            showConfirmDialogWithRes(NOT_SUPPORT_DIALOG_CANCEL, R.string.hint, R.string.not_support_message_type);
        }
    }


    private void sendPicture(File file) {
        // Anything that is not an external share, or is a BMP, skips compression and posts its
        // original path exactly as a finished compression would.
        boolean isBmp = "bmp".equalsIgnoreCase(FileUtils.getFileExtension(file));
        if (externalShare && !isBmp) {
            Biscuit.Builder builder = Biscuit.with(this);
            builder.path(file.getAbsolutePath()); // 设置源文件路径（必须）
            builder.loggingEnabled(SyimApp.isBetaFeatureEnabled());
            builder.originalName(true);
            builder.listener(biscuitListener); // 设置回调监听
            builder.targetDir(ImageUtils.getCompressDir().getAbsolutePath() + "/"); // 设置文件压缩后的输出路径（必须）
            builder.ignoreLessThan(100L); // 设置压缩阈值 kB
            // Quality 60 is set only when the pic_possible_little flag is true and the server URL
            // with chatInfo's port is a proxy address; otherwise no quality is set here.
            if (isLittlePicPossible()) {
                int port = chatInfo.getPort();

                if(ServerChecks.isProxyAddress(userInfo.getServerInfo().getServerUrl(), port)) {
                    //是代理地址可以压缩
                    builder.quality(60); // 设置压缩质量
                }
            }

            // The result arrives later on biscuitListener.
            builder.build().asyncCompress();
        } else {
            Message msg = getHandler().obtainMessage();
            msg.what = MSG_BISCUIT_CALLBACK;
            msg.arg1 = 1;
            msg.obj = file.getAbsolutePath();
            msg.sendToTarget();
        }
    }

    private void sendFileMessage(File file, boolean pic) {
        // The limit is in megabytes. For example, 5 gives 5 × 1024² = 5,242,880 bytes, so a
        // 6,000,000-byte file shows the limit dialog, which finishes the screen when shown.
        int limitInMegaByte = getFileSizeLimit();
        if (file.length() > limitInMegaByte * Math.pow(1024, 2)) {
            showConfirmDialog(CONFIRM_FILE_SIZE, getString(R.string.app_name), getString(R.string.offline_file_limiting, limitInMegaByte));
            return;
        }

        // The checks run in order: size, then extension, then a comma in the name. Each failure
        // uses the CONFIRM_FILE_SIZE request code, so every one of them ends the screen through
        // onMessageDialogShown.
        boolean permitted = FileUtils.hasFileExtension(file);
        if (!permitted) {
            showConfirmDialogWithRes(CONFIRM_FILE_SIZE, R.string.app_name, R.string.not_support_file_type);
            return;
        }

        // 是否存在","逗号
        boolean flag = file.getName().contains(",");
        if (flag) {
            showConfirmDialogWithRes(CONFIRM_FILE_SIZE, R.string.app_name, R.string.not_support_file_name);
            return;
        }

        // Stored before the dialog so that onDialogResult can upload it on OK.
        this.pendingUploadFile = file;
        int type = pic ? R.string.picture : R.string.file;
        // With upload power state 1 the upload starts without asking. Any other state first shows
        // the size, formatted by FileUtils.formatFileSize, for confirmation.
        if (UploadPowerManager.getUploadPowerState() != 1) {
            String sizeInString = FileUtils.formatFileSize(pendingUploadFile.length());
            showChoiceDialog(CONFIRM_UPLOAD_FILE, getString(R.string.hint), getString(R.string.upload_file_size_tip, getString(type), sizeInString));
        } else {
            sendOfflineFile(pendingUploadFile);
        }
    }

    private void sendOfflineFile(File file) {
        // Without a chat service the service dialog appears, and it finishes the screen when
        // shown.
        if (!isServiceConnected()) {
            showServiceUnavailable();
            return;
        }
        String name;
        // The name from chatInfo is preferred, so the sent name and its extension can differ from
        // the file on disk, for example after compression.
        if (this.chatInfo.getFileName() != null) {
            name = this.chatInfo.getFileName();
        } else {
            name = file.getName();
        }
        String extension = FileUtils.getFileExtension(new File(name));
        // The size and the path both come from the file actually sent, which after compression
        // is the compressed copy.
        OfflineFileMessageContent ofmc = new OfflineFileMessageContent(name, extension, file.length());
        getChatService().sendFileMessage(this.forwardSession.isGroup() ? forwardSession.getRoom().getServerId() : forwardSession.getRoster().getServerId(),
                this.forwardSession.isGroup() ? forwardSession.getRoom().getJid() : forwardSession.getRoster().getJid(),
                ofmc, this.chatInfo.getThumbnailPath(), file.getAbsolutePath(), this.forwardSession.isGroup(), null);
        finishOperationBySend();
    }

    /**
     * A self-hosted server uses the service limit, or 5 MB while that limit has not arrived through
     * showFile (or the server has no file service); any other mode is a fixed 30 MB.
     */
    private int getFileSizeLimit() {
        if (isSelfHosted()) {
            if (this.fileValueAddedService == null) {
                return 5;
            }
            // Treated as megabytes, since sendFileMessage multiplies it by 1024².
            return this.fileValueAddedService.getMaxLength();
        } else {
            return 30;
        }
    }

    private boolean isSelfHosted() {
        return this.serverMode == 0 || this.serverMode == 2;
    }

    private void showServiceUnavailable() {
        showConfirmDialogWithRes(SERVICE_UNAVAILABLE, R.string.hint, R.string.service_unable);
    }

    private boolean isServiceConnected() {
        // "Connected" here means only that getChatService returns non-null.
        return getChatService() != null;
    }


    @Override
    protected void onMessageDialogShown(int requestCode) {
        super.onMessageDialogShown(requestCode);
        // These three dialogs end the screen as soon as they are shown, with RESULT_OK through
        // finishOperationBySend.
        if (requestCode == SERVICE_UNAVAILABLE || requestCode == CONFIRM_FILE_SIZE || requestCode == NOT_SUPPORT_DIALOG_CANCEL) {
            finishOperationBySend();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean flag = true;
        switch (msg.what) {
            case MSG_INIT_LETTERS:
                // With no sections the letter bar is hidden and the adapter is not notified here.
                if (sessionAdapter.getSectionCount() > 0) {
                    sessionAdapter.notifyDataSetChanged();
                    llv.setLetters(sessionAdapter.getSectionKeys());
                    llv.setVisibility(View.VISIBLE);
                } else {
                    llv.setVisibility(View.GONE);
                }
                break;

            case MSG_BISCUIT_CALLBACK:
                // The path from either compressor callback, or from the uncompressed route, is
                // sent as a picture.
                String path = msg.obj.toString();
                sendFileMessage(new File(path), true);
                break;

            default:
                // Any other code returns false, leaving it unhandled here.
                flag = false;
                break;
        }

        return flag;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    public int getStatusStyle() {
        return 0;
    }

    @Override
    public int getTitleBarStyle() {
        return 1;
    }

    @Override
    public String getTitleText() {
        // userInfo is null when the extra is absent, and the title then falls back to the
        // forward_to string.
        return this.userInfo != null ?
                this.userInfo.getServerInfo().getServerName() :
                getString(R.string.forward_to);
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    protected boolean isLittlePicPossible() {
        // Read from resources on each call; it gates the quality setting in sendPicture.
        return getResources().getBoolean(R.bool.pic_possible_little);
    }
}
