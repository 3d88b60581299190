/*
 * Shows a conversation's image messages in a full-screen pager, or only the passed chat, and lets
 * the user fetch a larger copy of the shown picture or save it. On every page change, showPosition
 * makes that page's chat currentChat, points the swipe helper at the page view, ends any running
 * download through handleDownloadAction and redraws the buttons from the chat's message status.
 * The View Original button either starts a download through DownloadManager or cancels the running
 * one. The fields downloading, downloadUrl and downloadingPackageIds track that download. Updates
 * arrive from a chat-service observer, a local broadcast receiver and the presenter, and they
 * reach the screen as handler messages. handleMessage then applies them to the adapter and the
 * buttons.
 */
package com.example.mvp.view.activity.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.example.adapter.PicturePreviewAdapter;
import com.example.app.SyimApp;
import com.example.bean.Chat;
import com.example.bean.Utils.ChatUtil;
import com.example.mvp.base.BaseMvpActivity;
import com.example.sxtdownloader.DownloadManager;
import com.example.view.SwipeBackHelper;
import com.example.view.ViewPage.ScaleViewPager;
import com.gyf.immersionbar.ImmersionBar;
import com.ljs.sxt.R;

import app.core.task.DownloadTaskManager;
import log.Logger2;
import app.view.ChatForwardView;
import app.mvp.presenter.ChatPresenter;
import app.chat.view.MessageView;
import core.im.network.NetworkUtil;
import app.util.FileUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * 图片预览
 */
public class PicturePreviewActivity extends BaseMvpActivity<MessageView, ChatForwardView, ChatPresenter> implements MessageView, View.OnClickListener {

    private final String logTag3 = PicturePreviewActivity.class.getSimpleName();

    @BindView(R.id.mViewPager)
    ScaleViewPager mViewPager;
    @BindView(R.id.tvLocation)
    TextView tvLocation;
    @BindView(R.id.btnViewOriginal)
    Button btnViewOriginal;
    @BindView(R.id.ibSaveToLocal)
    ImageView ibSaveToLocal;

    /**
     * Created in onCreate, then pointed at the current page view by showPosition and again on
     * every touch in dispatchTouchEvent.
     */
    private SwipeBackHelper zoomHelper;
    /**
     * Loaded in onCreate when showLocation is true; handleMessage code 2 hands this same list back
     * to the adapter.
     */
    private List<Chat> imageChats;

    /**
     * Chat of the page on screen. It is restored from the "chat" extra or saved state, and
     * replaced by fresher database copies in handleMessage 7 and onOriginalDownloadEnded.
     */
    private Chat currentChat;
    private PicturePreviewAdapter previewAdapter;
    private String peerJid;
    private int peerPort;
    /**
     * When true, the pager holds every image chat of the peer and the position label is shown;
     * when false, the pager holds only the passed chat and the label is hidden.
     */
    private boolean showLocation = true; // 是否显示位置带标
    private boolean autoDownloadOriginal = false; // 是否自动下载原图

    /**
     * A close to the right goes through onBackPressed; any other close finishes the activity
     * directly.
     */
    private SwipeBackHelper.SwipeCallback dismissListener = new SwipeBackHelper.SwipeCallback() {
        @Override
        public void onDragStart() {

        }

        @Override
        public void onDragProgress(float percent) {

        }

        @Override
        public void onClose(boolean right) {
            if (right) {
                PicturePreviewActivity.this.onBackPressed();
            } else {
                finish();
            }
        }

        @Override
        public void onRestore() {

        }

        @Override
        public boolean canDrag() {
            return false;
        }
    };

    /**
     * Passed to the adapter as its click listener; when it fires, the swipe helper is asked to
     * animate out at scale 1.0 and finish.
     */
    private View.OnClickListener resetZoomListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            zoomHelper.animateOutAndFinish(1.0F);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Logger2.debug(logTag3, "onPageScrolled(" + position + "," + positionOffset + "," + positionOffsetPixels + ")");
        }

        @Override
        public void onPageSelected(int position) {
            Logger2.debug(logTag3, "当前显示的图片的包ID:" + previewAdapter.getChat(position).getPackageID());
            // Every selected page runs the full showPosition path: current chat, position label,
            // download state and buttons.
            showPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Logger2.debug(logTag3, "onPageScrollStateChanged(" + state + ")");
        }
    };

    /**
     * Only incremented in showPosition and written to the log.
     */
    private int selectCount = 0;
    /**
     * Set to the old currentChat in showPosition; handleDownloadAction checks only whether it is
     * null before pausing.
     */
    private Chat previousChat;
    /**
     * Holds the package IDs that startDownload has begun. refreshButtons, onOriginalDownloadEnded
     * and handleDownloadAction remove them.
     */
    public final Set<String> downloadingPackageIds = new HashSet<>();
    /**
     * Written in showChatMessage and read in refreshButtons, both under a lock on the list itself;
     * an ID found here keeps the save button hidden.
     */
    private final List<String> savingPackageIds = new ArrayList<>();
    /**
     * Codes for handleDownloadAction: 0 cancels the running download, 1 pauses it on a page
     * switch.
     */
    private int cancelAction = 0;
    private int switchAction = 1;
    /**
     * Together with downloading, this describes the one download this screen drives. Both are set
     * in startDownload, and both are cleared in handleDownloadAction, onOriginalDownloadEnded and
     * the status-213 branch of refreshButtons. onClick reads downloading to choose between cancel
     * and start.
     */
    String downloadUrl;
    boolean downloading;

    /**
     * Registered with the chat service in onServiceBound. For outgoing chats (direction 1) and for
     * statuses 209 and 213 it does nothing. Otherwise it rereads the shown chat by package ID on
     * the IO executor and sends it as message 7, so that handleMessage applies it.
     */
    Observer chatObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (currentChat != null && currentChat.getDirection() != 1
                    && currentChat.getMessageStatus() != 209
                    && currentChat.getMessageStatus() != 213) {
                // 获得同一个包ID来更新
                SyimApp.getIoExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        Chat chat = ChatUtil.getChatByPackageId(currentChat.getPackageID());
                        // A chat missing from the database, or no handler, drops the update
                        // silently.
                        if (chat == null) return;
                        if (getHandler() != null) {
                            Message msg = getHandler().obtainMessage();
                            msg.what = 7;
                            msg.obj = chat;
                            msg.sendToTarget();
                        }
                    }
                });
            }
        }
    };

    /**
     * The download status listener's word (MiniBoxDownloadStatusChangeListener) that a picture's original is in,
     * or failed for good (its row is back at 213): the shown row is read again and its page and buttons follow.
     */
    private final BroadcastReceiver originalDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions carry the package ID in the "packageId" extra; the action alone tells
            // failure from success.
            final String packageId = intent.getStringExtra("packageId");
            final boolean failed = ACTION_ORIGINAL_FAILED.equals(intent.getAction());
            SyimApp.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final Chat chat = ChatUtil.getChatByPackageId(packageId);
                    // A missing row or handler drops the event; otherwise onOriginalDownloadEnded
                    // is posted to the handler.
                    if (chat == null || getHandler() == null) return;
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onOriginalDownloadEnded(chat, failed);
                        }
                    });
                }
            });
        }
    };

    /**
     * Action names the receiver is registered for in onCreate; a sender must use these exact
     * strings.
     */
    static final String ACTION_ORIGINAL_DOWNLOADED = "com.shsy.sxtpro.big_picture_downloaded";
    static final String ACTION_ORIGINAL_FAILED = "com.shsy.sxtpro.big_picture_download_failed";

    /**
     * Swaps the fresh chat into the adapter when it is present. For a chat other than the shown
     * one, it only clears that ID and redraws the pages. For the shown chat, it clears the
     * download state and sends 5 (failure toast, then buttons) or 6 (redraw pages, then buttons).
     */
    private void onOriginalDownloadEnded(Chat chat, boolean failed) {
        int index = previewAdapter.indexOfChat(chat);
        if (index >= 0) {
            previewAdapter.setChat(index, chat);
        }
        if (currentChat == null || !TextUtils.equals(currentChat.getPackageID(), chat.getPackageID())) {
            downloadingPackageIds.remove(chat.getPackageID());
            previewAdapter.notifyDataSetChanged();
            return;
        }
        // the download started here has ended: the button starts a new one again
        currentChat = chat;
        downloadUrl = null;
        downloading = false;
        getHandler().sendEmptyMessage(failed ? 5 : 6);
    }

    /**
     * Ignores -1 (indexOfChat found nothing), an empty adapter or an index past the end.
     * currentChat must be set before handleDownloadAction and refreshButtons, because both read
     * it.
     */
    private void showPosition(int position) {
        final int count = previewAdapter.getCount();
        if (position == -1
                || count == 0
                || position >= count) {
            return;
        }

        View view = previewAdapter.getPageView(position);
        Logger2.debug(logTag3, "获取图片控件，view=" + view + ",position=" + position + "，countA=" + selectCount);

        zoomHelper.setViews(mViewPager, view);
        previousChat = currentChat;
        currentChat = previewAdapter.getChat(position);
        if (showLocation) {
            // Example: position 2 of 5 pages passes 3 and 5 as the format arguments, because
            // positions count from zero.
            tvLocation.setText(getString(R.string.location_position, position + 1, previewAdapter.getCount()));
            if (tvLocation.getVisibility() == View.GONE) {
                tvLocation.setVisibility(View.VISIBLE);
            }
        } else {
            if (tvLocation.getVisibility() == View.VISIBLE) {
                tvLocation.setVisibility(View.GONE);
            }
        }

        // With a download running, this pauses the stored URL and clears the download state before
        // the buttons are redrawn.
        handleDownloadAction(switchAction);

        refreshButtons();

        selectCount++;
    }

    /**
     * Derives both buttons from currentChat alone. Direction 1 hides both. Otherwise, save is
     * shown unless the ID is being saved, View Original is shown, and the message status then
     * picks its label and icon.
     */
    private void refreshButtons() {

        if (currentChat == null) {
            return;
        }

        if (currentChat.getDirection() == 1) {
            if (ibSaveToLocal.getVisibility() == View.VISIBLE) {
                ibSaveToLocal.setVisibility(View.GONE);
            }
            if (btnViewOriginal.getVisibility() == View.VISIBLE) {
                btnViewOriginal.setVisibility(View.GONE);
            }
            return;
        }

        // Setting up buttons state
        boolean saving = false;
        synchronized (savingPackageIds) {
            saving = savingPackageIds.contains(currentChat.getPackageID());
        }
        if (saving) {
            if (ibSaveToLocal.getVisibility() == View.VISIBLE) {
                ibSaveToLocal.setVisibility(View.GONE);
            }
        } else {
            if (ibSaveToLocal.getVisibility() == View.GONE) {
                ibSaveToLocal.setVisibility(View.VISIBLE);
            }
        }

        if (btnViewOriginal.getVisibility() == View.GONE) {
            btnViewOriginal.setVisibility(View.VISIBLE);
        }

        // Statuses 208, 210 and 212 hide save and show a plain Download label without icons.
        if (currentChat.getMessageStatus() == 208
                || currentChat.getMessageStatus() == 210
                || currentChat.getMessageStatus() == 212) {
            if (ibSaveToLocal.getVisibility() == View.VISIBLE) {
                ibSaveToLocal.setVisibility(View.GONE);
            }
            btnViewOriginal.setCompoundDrawables(null, null, null, null);
            btnViewOriginal.setText(R.string.download);
            triggerAutoDownload();
        } else if (currentChat.getMessageStatus() == 213) {
            btnViewOriginal.setCompoundDrawables(null, null, null, null);
            btnViewOriginal.setText(getString(R.string.view_original_picture, FileUtils.formatFileSize(currentChat.getFileSize())));
            if (downloadingPackageIds.contains(currentChat.getPackageID())) {
                downloadingPackageIds.remove(currentChat.getPackageID());
                // the thumbnail download started here has ended: the button fetches the original next
                downloading = false;
                downloadUrl = null;
                previewAdapter.notifyDataSetChanged();
            }
            triggerAutoDownload();
        } else if (currentChat.getMessageStatus() == 209) {
            if (btnViewOriginal.getVisibility() == View.VISIBLE) {
                btnViewOriginal.setVisibility(View.GONE);
            }
            if (downloadingPackageIds.contains(currentChat.getPackageID())) {
                downloadingPackageIds.remove(currentChat.getPackageID());
                previewAdapter.notifyDataSetChanged();
            }
        } else if (currentChat.getMessageStatus() == 211
                || currentChat.getMessageStatus() == 215) {
            if (btnViewOriginal.getVisibility() == View.GONE) {
                btnViewOriginal.setVisibility(View.VISIBLE);
            }
            btnViewOriginal.setText(getString(R.string.percent, currentChat.getFileProgress()));
            if (btnViewOriginal.getCompoundDrawables()[3] == null) {
                Drawable cancel = getResources().getDrawable(R.drawable.icon_x);
                cancel.setBounds(0, 0, cancel.getMinimumWidth(), cancel.getMinimumHeight());
                btnViewOriginal.setCompoundDrawables(null, null, cancel, null);
            }
        }
    }

    /**
     * Clicks View Original on the user's behalf, which goes through onClick. It does so only when
     * auto download is on, a service is bound, a chat is shown, NetworkUtil reports type 1 and the
     * status is neither 211 nor 215.
     */
    private void triggerAutoDownload() {
        if (!autoDownloadOriginal) {
            return;
        }
        if (getChatService() == null || currentChat == null) {
            return;
        }
        if (NetworkUtil.getNetworkType() != 1) return;
        if (currentChat.getMessageStatus() == 211
                || currentChat.getMessageStatus() == 215) {
            return;
        }
        btnViewOriginal.performClick();
    }

    /**
     * Used by handler messages 3 and 4; it produces the same label-plus-cancel-icon look as the
     * 211/215 branch of refreshButtons.
     */
    private void showButtonText(String text) {
        if (btnViewOriginal.getVisibility() == View.GONE) {
            btnViewOriginal.setVisibility(View.VISIBLE);
        }
        btnViewOriginal.setText(text);
        if (btnViewOriginal.getCompoundDrawables()[3] == null) {
            Drawable cancel = getResources().getDrawable(R.drawable.icon_x);
            cancel.setBounds(0, 0, cancel.getMinimumWidth(), cancel.getMinimumHeight());
            btnViewOriginal.setCompoundDrawables(null, null, cancel, null);
        }
    }

    /**
     * Overwritten on each buildDownloadUrl call.
     */
    boolean fetchThumbnail;

    /**
     * Returns null when there is no chat or no bound service. fetchThumbnail is true for every
     * status except 213.
     */
    private String buildDownloadUrl(Chat chat) {
        if (chat == null || getChatService() == null) return null;
        String md5 = chat.getOfflineFileMessageContent().getId();
        fetchThumbnail = chat.getMessageStatus() != 213;
        boolean auto = true;
        // auto is always true here. The service receives the server ID, the file content ID, the
        // thumbnail flag, the chat and the content version.
        return getChatService().getFileDownloadUrl(chat.getServerId(), md5, fetchThumbnail,
                auto, chat, chat.getOfflineFileMessageContent().getVersion());
    }

    /**
     * An empty or null URL shows a toast and changes no state. Otherwise the ID, URL and flag are
     * recorded, and the chat is marked 211 locally so refreshButtons shows progress. The request
     * is then queued with the SSL socket factory of the chat's server.
     */
    private void startDownload(Chat chat) {
        String fileUrl = buildDownloadUrl(chat);
        if (TextUtils.isEmpty(fileUrl)) {
            showToastWithRes(R.string.get_download_url_file);
            return;
        }
        downloadingPackageIds.add(chat.getPackageID());

        downloadUrl = fileUrl;
        downloading = true;
        chat.setMessageStatus(211);

        DownloadManager.getInstance().getHandler().enqueue(downloadUrl, chat,
                getChatService().getSslSocketFactory(chat.getServerId()),
                false);
    }

    /**
     * Does nothing unless a download is running. switchAction pauses the URL in
     * DownloadTaskManager when a previous page exists. cancelAction cancels through
     * DownloadManager only while it still reports the URL downloading for currentChat. Any action
     * then clears the URL, the flag and the current package ID.
     */
    private void handleDownloadAction(int action) {
        if (!downloading) {
            return;
        }
        if (action == switchAction) {
            if (previousChat != null && downloadUrl != null) {
                DownloadTaskManager.getInstance().pause(downloadUrl);
            }
        } else if (action == cancelAction) {
            // 当前图片没有下载完成
            if (currentChat != null && downloadUrl != null
                    && DownloadManager.getInstance().getHandler().isDownloading(downloadUrl, currentChat)) {
                DownloadManager.getInstance().getHandler().cancel(downloadUrl, currentChat);
            }
        }

        downloadUrl = null;
        downloading = false;
        if (currentChat != null) {
            downloadingPackageIds.remove(currentChat.getPackageID());
        }
    }


    @Override
    protected void onUnbindService() {
        super.onUnbindService();
        // Undoes the addChatObserver made in onServiceBound.
        getChatService().removeChatObserver(chatObserver);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;

        // Runs on every touch, so the swipe helper always works on the page currently shown.
        final int index = previewAdapter.indexOfChat(currentChat);
        final View view = previewAdapter.getPageView(index);

        zoomHelper.setViews(mViewPager, view);
        // 当前页是SubsamplingScaleImageView且isReady()为false时，才交给zoomHelper处理
        if (view instanceof SubsamplingScaleImageView) {
            // Only a SubsamplingScaleImageView page for which isReady() returns false hands the event
            // to zoomHelper; any other page always takes normal dispatch.
            handled = !((SubsamplingScaleImageView) view).isReady();
        }

        // 没有handle touch事件，走正常逻辑
        if (!handled) {
            return super.dispatchTouchEvent(event);
        }

        // 有handle touch事件，拦截事件分发
        if (zoomHelper.handleTouchEvent(event)) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Main-thread side of the background work: 1 save result, 2 list reload, 3 and 4 button text,
     * 5 download failed, 6 download done, 7 fresh chat. Other codes return false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                final Object text = msg.obj;
                // A null text means the save failed; a non-null text is both the success toast's
                // argument and the reason the save button is hidden again.
                if (text == null) {
                    showToastWithRes(R.string.save_to_local_failed);
                } else {
                    showToast(getString(R.string.save_to_local_succeed, text.toString()));

                    refreshButtons();

                }
                return true;
            }
            // Resets the adapter to imageChats. On a later handler turn it then finishes when the
            // list is empty, or shows the current chat's page again.
            case 2:
                previewAdapter.setChats(imageChats);
                previewAdapter.notifyDataSetChanged();
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (previewAdapter.getCount() == 0) {
                            finish();
                            return;
                        }
                        final int index = previewAdapter.indexOfChat(currentChat);
                        showPosition(index);
                        mViewPager.setCurrentItem(index);
                    }

                });
                return true;
            case 3:
            case 4:
                showButtonText(msg.obj.toString());
                return true;
            case 5:
                // Toast first, then the buttons follow the chat that onOriginalDownloadEnded
                // stored.
                showToastWithRes(R.string.download_failed_pic_past);
                refreshButtons();
                return true;
            case 6:
                previewAdapter.notifyDataSetChanged();
                refreshButtons();
                return true;
            case 7: {
                Chat chat = (Chat) msg.obj;
                // Replaces the chat at its own index; only the chat still shown becomes currentChat.
                final int chatIndex = previewAdapter.indexOfChat(chat);
                if (chatIndex >= 0) {
                    previewAdapter.setChat(chatIndex, chat);
                }
                if (currentChat == null || !TextUtils.equals(currentChat.getPackageID(), chat.getPackageID())) {
                    return true;
                }
                currentChat = chat;
                refreshButtons();
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public void showTitle(String title) {
        if (getChatService() != null) {
            getChatService().updateTitle(title);
        }
    }

    /**
     * Non-null text means the save succeeded. The ID is recorded so refreshButtons keeps save
     * hidden, and message 1 then shows the toast on the handler.
     */
    @Override
    public void showChatMessage(Chat chat, String text) {
        if (text != null) {
            synchronized (savingPackageIds) {
                savingPackageIds.add(chat.getPackageID());
            }
        }
        Message msg = getHandler().obtainMessage();
        msg.what = 1;
        msg.obj = text;
        msg.sendToTarget();
    }

    @Override
    protected ChatPresenter createPresenter() {
        return new ChatPresenter();
    }

    /**
     * Save passes the current chat to the presenter's cancelChat. View Original cancels a running
     * download or starts one. Any other view finishes the activity.
     */
    @Override
    @OnClick({R.id.ibSaveToLocal, R.id.btnViewOriginal})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibSaveToLocal: // 保存图片到本地
                presenter.cancelChat(currentChat);
                break;
            case R.id.btnViewOriginal: //查看原图
                if (downloading) {
                    handleDownloadAction(cancelAction);
                } else {
                    startDownload(currentChat);
                }
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state wins over the intent extras; both use the keys "jid", "port" and "chat".
        super.onCreate(savedInstanceState);
        Bundle bundle = null;
        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
        } else {
            bundle = savedInstanceState;
        }
        peerJid = bundle.getString("jid");
        peerPort = bundle.getInt("port");
        currentChat = bundle.getParcelable("chat");
        // Adapter and pager are set up before zoomHelper, and both before showPosition, which uses
        // all three.
        previewAdapter = new PicturePreviewAdapter(this, resetZoomListener);
        if (showLocation) {
            imageChats = ChatUtil.getImageChatsByJidAndPort(peerJid, peerPort);
            previewAdapter.setChats(imageChats);
        } else {
            List<Chat> chats = new ArrayList<>(1);
            chats.add(currentChat);
            previewAdapter.setChats(chats);
        }
        mViewPager.setAdapter(previewAdapter);
        mViewPager.addOnPageChangeListener(pageChangeListener);

        zoomHelper = new SwipeBackHelper(this);
        zoomHelper.setFinishOnRelease(false);
        zoomHelper.setCloseThreshold(300);
        zoomHelper.setSwipeListener(dismissListener);

        // showPosition is called directly for the first page rather than left to the page
        // listener.
        final int index = previewAdapter.indexOfChat(currentChat);
        showPosition(index);
        mViewPager.setCurrentItem(index);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fullScreen(true);
        immersionBar.navigationBarColor(R.color.transparent);
        immersionBar.barAlpha(1.0F);
        immersionBar.init();
        IntentFilter downloadFilter = new IntentFilter(ACTION_ORIGINAL_DOWNLOADED);
        downloadFilter.addAction(ACTION_ORIGINAL_FAILED);
        // Registered last; onDestroy unregisters it before cancelling any running download.
        LocalBroadcastManager.getInstance(this).registerReceiver(originalDownloadReceiver, downloadFilter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(originalDownloadReceiver);
        // Ends a running download as the screen goes; with none running this is a no-op.
        handleDownloadAction(cancelAction);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current page's chat, so a recreated screen opens on that page.
        super.onSaveInstanceState(outState);
        outState.putString("jid", peerJid);
        outState.putInt("port", peerPort);
        outState.putParcelable("chat", currentChat);
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        getChatService().addChatObserver(chatObserver);
        // If DownloadTaskManager still holds a task for the shown chat, the observer runs once at
        // once so the buttons catch up.
        if (DownloadTaskManager.getInstance().getTask(currentChat.getPackageID()) != null) {
            chatObserver.update(null, null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_preview;
    }

    /**
     * True because the activity posts all background results through getHandler.
     */
    @Override
    protected boolean needsHandler() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean needsImmersionBar() {
        return false;
    }

    public boolean isTranslucentTheme() {
        return true;
    }
}
