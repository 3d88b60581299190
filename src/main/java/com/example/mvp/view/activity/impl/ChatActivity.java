/*
 * Runs one conversation screen. It loads rows from ChatInfoPresenter into the chats list behind a
 * RecyclerView, reloads them whenever the chat service reports a change for this session, and
 * sends text, voice, files and calls through the bound ChatServiceApi. The session is a roster,
 * room or session read in onCreate, and every jid, port and server key comes from whichever is
 * set, room first. Database writes and sends run through SyimApp.executeAsync, while presenter
 * callbacks switch back with runOnUiThread before touching chats or views. Picked files wait in
 * filesWaiting until showServices supplies the size limit.
 */
package com.example.mvp.view.activity.impl;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.example.adapter.ChatAdapter;
import com.example.app.SyimApp;
import com.example.bean.Chat;
import com.example.bean.OfflineFileMessageContent;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.Session;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.RoomUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.ValueAddedService;
import com.example.mvp.base.BaseMvpActivity;
import com.example.service.smack.ChatServiceApi;
import com.example.sxtdownloader.DownloadManager;
import com.example.view.EditText.MaxLengthEditText;
import com.galrivex.vavbase.VAVManager;
import com.ljs.sxt.R;
import com.lzy.imagepicker.bean.MediaData;
import com.lzy.imagepicker.ui.FileListActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.selrelio.emoji.util.EmojiTransformationUtil;
import com.selrelio.ui.emoji.EmojiKeyboard;
import com.selrelio.ui.pagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import app.chat.view.ChatListView;
import app.chat.xmpp.BaseXmppSession;
import app.chat.xmpp.XmppService;
import app.common.MessageRemindManager;
import app.core.util.VoiceRecorder;
import app.mvp.presenter.ChatInfoPresenter;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.util.VideoThumbnailSaver;
import app.view.ChatView;
import log.Logger2;
import me.crosswall.lib.coverflow.core.PagerContainer;
import okhttp3.subsection.MD5;
import permissions.dispatcher.GrantableRequest;

/**
 * The chat screen of one contact ("sessionRoster") or one room ("sessionRoom"), or the history of a session that has
 * neither ("sessionInfo": no sending), as RecentlySessionFragment (request 208), RosterInfoActivity ("fromInfoAct"),
 * RoomActivity, SubServerFragment and the new-message notification open it; "adminInfo" tells whether the contact
 * or room is seen from the server admin's side.
 * <p>
 * The history comes ten rows a page through ChatInfoPresenter and its model (app.presenter.ChatPresenter): the newest
 * page first, older pages by pulling the list down; every change of the Chats table (a message sent or received, a
 * status, a download, a delete, a revocation) reloads the rows shown plus the newer ones. Text (with faces), voice
 * (held button), pictures, camera shots and files go out through the chat service; pictures and files are offline
 * files put on the server's HTTP port, within the server's file service (C02; 5 MB without it).
 */
public class ChatActivity extends BaseMvpActivity<ChatListView, ChatView, ChatInfoPresenter> implements ChatListView {
    private static final String TAG = "ChatActivity";

    /**
     * Request codes for the image picker, CameraActivity and the file picker, told apart in
     * onActivityResult. REQUEST_CAMERA is handed to the camera permission request, and
     * performPermittedAction opens CameraActivity with the code it receives.
     */
    private static final int REQUEST_PICK_IMAGES = 161;
    private static final int REQUEST_CAMERA = 162;
    private static final int REQUEST_PICK_FILES = 163;
    /**
     * Request codes for the contact and room detail screens. onActivityResult matches their result
     * codes below.
     */
    private static final int REQUEST_ROSTER_INFO = 201;
    private static final int REQUEST_ROOM_INFO = 202;

    /**
     * Dialog ids for onDialogResult. Only the answer to DIALOG_DOWNLOAD_FILE starts anything; the
     * refusal dialog just informs.
     */
    private static final int DIALOG_DOWNLOAD_FILE = 301;
    private static final int DIALOG_FILE_REFUSED = 302;

    /** RecentlySessionFragment's "log in again": the contact's deletion took the last account. */
    static final int RESULT_LOGIN_AGAIN = 212;

    /** Without the server's file service (C02) an offline file may be this large (MB). */
    static final int DEFAULT_FILE_LIMIT_MB = 5;
    /**
     * The longest voice in seconds. voiceTicker ends the recording when it is reached, and the
     * stored duration is capped at it.
     */
    private static final int MAX_VOICE_SECONDS = 60;
    /**
     * Pixel bound for makeThumbnail's sampling: the picture is halved only while its longest side
     * would stay at or above this.
     */
    private static final int THUMBNAIL_SIZE = 200;

    RelativeLayout rlContent;
    RecyclerView recyclerView;
    SmartRefreshLayout smartRefreshLayout;
    ImageView ibVoiceTextChange;
    MaxLengthEditText etInputChatText;
    ImageView ibFaceIcon;
    ImageView ibMoreIcon;
    Button btnVoice;
    Button btnSend;
    TextView unBottomMessageHint;
    EmojiKeyboard emojiBoard;
    LinearLayout llMore;
    LinearLayout llRecordGroup;
    RelativeLayout rlRecording;
    RelativeLayout rlRecordCancel;
    TextView tvRecordingText;
    TextView tvRecordCancelText;
    ImageView ivVolume;
    TextView newMessageFlag;
    PagerContainer pager_container;
    CirclePageIndicator indicator;
    LinearLayout rlChatList;

    /**
     * onCreate keeps session only when neither roster nor room came, and every getter prefers room
     * over roster over session.
     */
    private Roster roster;
    private Room room;
    private Session session;
    private boolean adminInfo;
    /**
     * When set, the title's more button finishes back to the screen that opened this chat instead
     * of opening RosterInfoActivity again. adminInfo is only passed on to that screen and into
     * saved state.
     */
    private boolean fromInfoAct;

    /**
     * The rows shown, oldest first, shared with ChatAdapter. They are changed only on the UI
     * thread: in runOnUiThread blocks and in the local broadcast receiver.
     */
    private final List<Chat> chats = new ArrayList<>();
    private ChatAdapter chatAdapter;
    private LinearLayoutManager layoutManager;
    /** Received pictures and videos whose thumbnail was asked for here. */
    private final Set<String> thumbnailsAsked = new HashSet<>();
    /** New messages below the rows in view, counted until the list is scrolled down. */
    private int unseenCount;

    /**
     * showServices writes these before switching to the UI thread, so they may be set from another
     * thread. volatile makes the reads in getFileSizeLimit and startCall see the latest values.
     */
    private volatile ValueAddedService.FileVAS fileVas;
    private volatile ValueAddedService.VoipVAS voipVas;
    /** Whether the server's services have been read (files picked before wait for them: they set the quota). */
    private boolean servicesKnown;
    /**
     * Files picked before servicesKnown was set. showServices sends them in pick order once the
     * limit is known.
     */
    private final List<File> filesWaiting = new ArrayList<>();

    /**
     * State of the current recording: the target file, its start on the elapsedRealtime clock
     * (wall-clock changes do not affect it), and whether the finger is in the cancel zone.
     */
    private final VoiceRecorder voiceRecorder = new VoiceRecorder();
    private File voiceFile;
    private long voiceStartedAt;
    private boolean voiceCancelling;
    /**
     * The option that asked for the call permission; startCall reads it to choose video or voice.
     * pendingDownload holds the row whose download dialog is open.
     */
    private boolean pendingVideoCall;
    private Chat pendingDownload;

    /** Every change of the Chats table reloads the rows (coalesced: one reload per burst of changes). */
    private final Runnable reloadChats = new Runnable() {
        @Override
        public void run() {
            // Skipped once the presenter has no view attached, so a reload posted just before the
            // screen went away does nothing.
            if (presenter != null && presenter.isViewAttached()) {
                presenter.start();
            }
        }
    };

    private final Observer chatObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // Changes for other sessions are ignored, matched on the jid@port key from
            // getChatName. A notification whose argument is not a Chat always reloads.
            if (arg instanceof Chat && !TextUtils.equals(((Chat) arg).getJidAndPort(), getChatName())) {
                return;
            }
            if (getHandler() != null) {
                // Removing the pending run before posting again coalesces a burst: five changes 30
                // ms apart lead to one reload, 100 ms after the last.
                getHandler().removeCallbacks(reloadChats);
                getHandler().postDelayed(reloadChats, 100);
            }
        }
    };

    /**
     * The download status listener's word that a picture's original or a file is in (MiniBoxDownloadStatusChangeListener):
     * the row is read again and shown downloaded.
     */
    private final BroadcastReceiver downloadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every shown row with this package id is read again from the database and redrawn in
            // place. A package id not in the list changes nothing, and a row that can no longer be
            // read keeps its old state.
            final String packageId = intent.getStringExtra("packageId");
            for (int i = 0; i < chats.size(); i++) {
                Chat shown = chats.get(i);
                if (TextUtils.equals(shown.getPackageID(), packageId)) {
                    Chat chat = ChatUtil.getChatByPackageId(packageId, shown.getOwnerJid());
                    if (chat != null) {
                        chats.set(i, chat);
                        chatAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    };

    /** While the voice button is held: the recording's volume, and its end at the longest a voice may be. */
    private final Runnable voiceTicker = new Runnable() {
        @Override
        public void run() {
            if (!voiceRecorder.isRecording()) {
                return;
            }
            // At 60 s (60000 ms since voiceStartedAt) the recording ends and is sent, as if the
            // button had been released.
            if (SystemClock.elapsedRealtime() - voiceStartedAt >= MAX_VOICE_SECONDS * 1000L) {
                finishRecording(false);
                return;
            }
            // The amplitude is clamped to 0..7 and picks the drawable recording_signal_00<level>,
            // e.g. an amplitude of 12 shows recording_signal_007. The tick repeats every 100 ms
            // while recording.
            int level = (int) Math.min(7, Math.max(0, voiceRecorder.getAmplitude()));
            ivVolume.setImageResource(getResources().getIdentifier("recording_signal_00" + level, "drawable", getPackageName()));
            getHandler().postDelayed(this, 100);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected ChatInfoPresenter createPresenter() {
        return new ChatInfoPresenter();
    }

    @Override
    protected boolean needsHandler() {
        // The reload and voice timers post on getHandler.
        return true;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public String getTitleText() {
        if (room != null) {
            return room.getShowName();
        }
        if (roster != null) {
            return roster.getShowName();
        }
        // The title is an empty string only when no session is set, a case onCreate closes.
        return session == null ? "" : session.getShowName();
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    @Override
    public int getRightIconRes() {
        // History-only sessions get no more button, and isRightViewVisible hides the right view
        // for them.
        return session == null ? R.drawable.icon_title_more : 0;
    }

    @Override
    public boolean isRightViewVisible() {
        return session == null;
    }

    @Override
    public int getRightActionCount() {
        return 1;
    }

    @Override
    public void onBackNavigation() {
        finish();
    }

    /** The title's "more": the contact's or room's details (back to them when they opened this chat). */
    @Override
    public void onConfirm() {
        if (isGroup()) {
            Intent intent = new Intent(this, RoomInfoActivity.class);
            intent.putExtra("roomInfo", room);
            startActivityForResult(intent, REQUEST_ROOM_INFO);
        } else if (roster != null) {
            if (fromInfoAct) {
                finish();
                return;
            }
            Intent intent = new Intent(this, RosterInfoActivity.class);
            intent.putExtra("rosterInfo", roster);
            intent.putExtra("adminInfo", adminInfo);
            intent.putExtra("fromChatAct", true);
            startActivityForResult(intent, REQUEST_ROSTER_INFO);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent extras, so a recreated screen reopens the
        // same session and flags.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            roster = bundle.getParcelable("sessionRoster");
            room = bundle.getParcelable("sessionRoom");
            session = room == null && roster == null ? (Session) bundle.getParcelable("sessionInfo") : null;
            adminInfo = bundle.getBoolean("adminInfo");
            fromInfoAct = bundle.getBoolean("fromInfoAct");
        }
        super.onCreate(savedInstanceState);
        // With no contact, room or session there is nothing to show, and the screen closes before
        // any view is set up.
        if (room == null && roster == null && session == null) {
            finish();
            return;
        }
        chatAdapter = new ChatAdapter(this, chats);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(chatAdapter);
        // Scrolling down to the last row by hand clears the new-message count and its hint.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (isAtBottom()) {
                    unseenCount = 0;
                    unBottomMessageHint.setVisibility(View.GONE);
                }
            }
        });
        // Only pull-down is used, and it asks for older rows. showChats ends the refresh animation
        // when they arrive.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                presenter.clearHistory();
            }
        });
        // Typing or pasting past the field's maximum length shows a hint.
        etInputChatText.setExplodedListener(new MaxLengthEditText.ExplodedListener() {
            @Override
            public void onExploded(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                showToastWithRes(R.string.chat_length_hint);
            }
        });
        emojiBoard.setEventListener(new EmojiKeyboard.EventListener() {
            @Override
            public void onBackspace() {
                // The face keyboard's backspace sends a delete key press to the text field, so it
                // deletes the way the field's own key handling does.
                etInputChatText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }

            @Override
            public void onEmojiSelected(String key) {
                insertFace(key);
            }
        });
        btnVoice.setOnTouchListener(voiceTouchListener);
        setUpOptions();
        // a session with neither contact nor room is its history alone
        findViewById(R.id.llChatInput).setVisibility(session != null ? View.GONE : View.VISIBLE);
        // Both download broadcasts go to the same receiver, which matches rows by package id. It
        // is unregistered in onDestroy.
        IntentFilter downloadFilter = new IntentFilter("com.shsy.sxtpro.big_picture_downloaded");
        downloadFilter.addAction("com.shsy.sxtpro.file_downloaded");
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadedReceiver, downloadFilter);
    }

    /** The option pager (pager_container): album, camera, file, voice and video call. */
    private void setUpOptions() {
        // The single options page is inflated once. The adapter reports one page and adds or
        // removes this same view.
        final View page = LayoutInflater.from(this).inflate(R.layout.item_chat_more, pager_container, false);
        View.OnClickListener optionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick(v.getId());
            }
        };
        // All five option buttons share one listener, which dispatches on the view id in
        // onOptionClick.
        for (int id : new int[]{R.id.tvMorePicture, R.id.tvMoreCamera, R.id.tvMoreFile, R.id.tvMoreVoiceCall, R.id.tvMoreVideoCall}) {
            page.findViewById(id).setOnClickListener(optionListener);
        }
        pager_container.getViewPager().setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    private void onOptionClick(int id) {
        if (id == R.id.tvMorePicture) {
            startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_PICK_IMAGES);
        } else if (id == R.id.tvMoreCamera) {
            // The camera screen opens only after the camera permission, in performPermittedAction.
            ChatActivityPermissions.requestCameraWithCode(this, REQUEST_CAMERA);
        } else if (id == R.id.tvMoreFile) {
            try {
                // If starting the file list throws, a no-file-manager hint is shown instead of a
                // crash.
                startActivityForResult(new Intent(this, FileListActivity.class), REQUEST_PICK_FILES);
            } catch (Exception e) {
                showToastWithRes(R.string.no_file_manager);
            }
        } else if (id == R.id.tvMoreVoiceCall || id == R.id.tvMoreVideoCall) {
            // Voice and video calls share one permission request. The kind is remembered here for
            // startCall.
            pendingVideoCall = id == R.id.tvMoreVideoCall;
            ChatActivityPermissions.requestCallWithPermission(this);
        }
    }

    /** Once the chat service is bound: the server's value-added services, the draft, the newest page. */
    @Override
    protected void initData() {
        super.initData();
        if (room == null && roster == null && session == null) {
            return; // opened without a session: closed in onCreate, before the service came
        }
        // The observer is registered once the chat service is bound, since getChatService is
        // needed, and removed again in onUnbindService.
        getChatService().addChatObserver(chatObserver);
        presenter.search(getServerId());
        presenter.setPresence(isGroup(), getSessionJid(), getPort());
        presenter.reloadHistory();
    }

    @Override
    protected void onUnbindService() {
        super.onUnbindService();
        getChatService().removeChatObserver(chatObserver);
    }

    /** Leaving the screen keeps what was typed as the session's draft and marks its messages read. */
    @Override
    protected void onPause() {
        super.onPause();
        // History-only sessions have no input, so no draft is sent for them. A recording still
        // running when the screen is left is discarded, not sent.
        if (presenter != null && session == null) {
            presenter.sendNotification(isGroup(), getSessionJid(), getPort(), etInputChatText.getText().toString());
        }
        if (voiceRecorder.isRecording()) {
            finishRecording(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps late download broadcasts from touching a closed screen. The
        // adapter is told to stop what it runs, and any queued reload is dropped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadedReceiver);
        if (chatAdapter != null) {
            chatAdapter.stopAll();
        }
        if (getHandler() != null) {
            getHandler().removeCallbacks(reloadChats);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // All five values are saved so that onCreate can rebuild the same session from this
        // bundle.
        super.onSaveInstanceState(outState);
        outState.putParcelable("sessionRoster", roster);
        outState.putParcelable("sessionRoom", room);
        outState.putParcelable("sessionInfo", session);
        outState.putBoolean("adminInfo", adminInfo);
        outState.putBoolean("fromInfoAct", fromInfoAct);
    }

    // ---- the session ----

    private boolean isGroup() {
        // A group session counts as a group even without a Room object.
        return room != null || (session != null && session.isGroup());
    }

    private String getSessionJid() {
        // Precondition for this and the next getters: one of room, roster or session is set, as
        // onCreate ensures.
        return room != null ? room.getJid() : roster != null ? roster.getJid() : session.getJid();
    }

    private int getPort() {
        return room != null ? room.getP5222() : roster != null ? roster.getPort() : session.getPort();
    }

    /** The account of this session (its server's session keeps the same jid). */
    private String getOwnerJid() {
        return room != null ? room.getOwnerJid() : roster != null ? roster.getOwnerJid() : session.getOwnerJid();
    }

    /** The key of the session's server in the chat service (domain@port). */
    private String getServerId() {
        if (room != null) {
            return room.getServerId();
        }
        String jid = roster != null ? roster.getJid() : session.getJid();
        return TextUtils.isEmpty(jid) || !jid.contains("@") ? null : jid.split("@")[1] + "@" + getPort();
    }

    private XmppService getSession() {
        // Null when the service is not bound or no server key can be derived; callers treat null
        // like a server that is not logged in.
        return getChatService() == null || getServerId() == null ? null : getChatService().getChatSession(getServerId());
    }

    /** The account of the server this session belongs to. */
    public User getCurrentUser() {
        XmppService xmppSession = getSession();
        return xmppSession == null ? null : xmppSession.getCurrentUser();
    }

    /**
     * RoomInfoActivity's mute switch (true: no alert for the room's messages): kept with the room, in the service's
     * reminder set that the new-message alert reads, and in the Room table.
     */
    public void setRemind(final boolean remind) {
        if (room != null) {
            room.setRemind(remind);
            if (remind) {
                MessageRemindManager.getInstance().addRoomReminder(room.getJidAndPort());
            } else {
                MessageRemindManager.getInstance().removeRoomReminder(room.getJidAndPort());
            }
            // The room object and the reminder set change at once. The database write runs off the
            // UI thread on a captured reference, so a later change of the room field cannot
            // redirect it.
            final Room muted = room;
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    RoomUtil.updateRemind(muted.getJid(), muted.getP5222(), remind);
                }
            });
        } else if (roster != null) {
            roster.setRemind(remind);
            if (remind) {
                MessageRemindManager.getInstance().addRosterReminder(roster.getJidAndPort());
            } else {
                MessageRemindManager.getInstance().removeRosterReminder(roster.getJidAndPort());
            }
            // Same order for a contact: the object and reminder set first, then the Roster table
            // asynchronously through the captured reference.
            final Roster muted = roster;
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    RosterUtil.updateRemind(muted.getJid(), muted.getPort(), remind);
                }
            });
        }
    }

    // ---- ChatListView (what ChatInfoPresenter and its model ask and tell) ----

    /** The session's key in the Chats table (jid@port). */
    @Override
    public String getChatName() {
        return getSessionJid() + "@" + getPort();
    }

    /** The contact's or room's jid. */
    @Override
    public String getChatId() {
        return getSessionJid();
    }

    /** The model reads it as the session's port. */
    @Override
    public int getUnreadCount() {
        return getPort();
    }

    /** The model reads it as "a room". */
    @Override
    public boolean isConnected() {
        return isGroup();
    }

    /** The newest page. */
    @Override
    public void showRecentChats(final List<Chat> recentChat) {
        // Replaces all shown rows with the newest page and jumps to the end. A null page leaves
        // the list empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chats.clear();
                if (recentChat != null) {
                    chats.addAll(recentChat);
                }
                chatAdapter.notifyDataSetChanged();
                scrollToBottom();
                askThumbnails(chats);
            }
        });
    }

    /** An older page above the rows shown; null when there is none. */
    @Override
    public void showChats(final List<Chat> chatList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // finishRefresh runs first, so the pull-down spinner stops even when nothing older
                // came.
                smartRefreshLayout.finishRefresh();
                if (chatList == null || chatList.isEmpty()) {
                    showToastWithRes(R.string.no_more_data);
                    return;
                }
                // Older rows go in front. Scrolling to their count keeps the former first row at
                // the top, e.g. after 10 inserted rows it shows index 10.
                chats.addAll(0, chatList);
                chatAdapter.notifyItemRangeInserted(0, chatList.size());
                layoutManager.scrollToPositionWithOffset(chatList.size(), 0);
                askThumbnails(chatList);
            }
        });
    }

    /**
     * After a change: the rows shown read again and the newer ones after them; gone tells that the contact or room
     * is no longer stored (a deleted friend, a room left), so nothing more can be sent to it.
     */
    @Override
    public void showChatLists(final List<Chat> shown, final List<Chat> newer, final boolean gone) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read before the list changes, so a user who was already at the end stays there
                // after new rows arrive.
                boolean atBottom = isAtBottom();
                chats.clear();
                if (shown != null) {
                    chats.addAll(shown);
                }
                int received = 0;
                boolean ownNew = false;
                if (newer != null) {
                    for (Chat chat : newer) {
                        // Rows with direction 0 are counted as received; any other direction sets
                        // ownNew.
                        if (chat.getDirection() == 0) {
                            received++;
                        } else {
                            ownNew = true;
                        }
                    }
                    chats.addAll(newer);
                }
                chatAdapter.notifyDataSetChanged();
                // An own new row, or a view already at the bottom, scrolls to the end. Otherwise
                // received rows add to unseenCount, e.g. 2 unseen plus 3 more shows 5 in the hint.
                if (ownNew || atBottom) {
                    scrollToBottom();
                } else if (received > 0) {
                    unseenCount += received;
                    unBottomMessageHint.setText(getString(R.string.new_messages_below, unseenCount));
                    unBottomMessageHint.setVisibility(View.VISIBLE);
                }
                // Only a contact or room session has an input, and gone hides it once the peer is
                // no longer stored.
                if (session == null) {
                    findViewById(R.id.llChatInput).setVisibility(gone ? View.GONE : View.VISIBLE);
                }
                askThumbnails(chats);
            }
        });
    }

    /** The server's file service (C02: the size an offline file may have) and call service (C03). */
    @Override
    public void showServices(ValueAddedService.FileVAS file, ValueAddedService.VoipVAS voice) {
        // Stored before switching threads. A null file service afterwards means the 5 MB default
        // in getFileSizeLimit.
        this.fileVas = file;
        this.voipVas = voice;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before the loop so that sendFile checks sizes now instead of queueing again.
                // The queue is copied and cleared so the loop does not read a list it changes.
                servicesKnown = true;
                List<File> files = new ArrayList<>(filesWaiting);
                filesWaiting.clear();
                for (File waiting : files) {
                    sendFile(waiting);
                }
            }
        });
    }

    /** The session's draft: put back into the empty input. */
    @Override
    public void showError(final String draft) {
        if (TextUtils.isEmpty(draft)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A draft never overwrites text already typed, and its faces are shown as
                // pictures.
                if (etInputChatText.length() == 0) {
                    etInputChatText.setText(EmojiTransformationUtil.expressionHandler(ChatActivity.this, draft, false));
                    etInputChatText.setSelection(etInputChatText.length());
                }
            }
        });
    }

    /** The sub-server admin's presence (ChatInfoPresenter.saveDraft); this screen does not ask for it. */
    @Override
    public void setEmpty(boolean flag) {
    }

    private boolean isAtBottom() {
        // Also true with no rows, or with no item laid out yet (NO_POSITION), so an empty or
        // unmeasured list counts as being at the bottom.
        return chats.isEmpty() || layoutManager.findLastVisibleItemPosition() >= chats.size() - 1
                || layoutManager.findLastVisibleItemPosition() == RecyclerView.NO_POSITION;
    }

    private void scrollToBottom() {
        unseenCount = 0;
        unBottomMessageHint.setVisibility(View.GONE);
        if (!chats.isEmpty()) {
            recyclerView.scrollToPosition(chats.size() - 1);
        }
    }

    // ---- clicks ----

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSend:
                sendText();
                break;
            case R.id.ibFaceIcon:
                llMore.setVisibility(View.GONE);
                showTextInput();
                // The face board toggles and closes the options panel. Showing it hides the soft
                // keyboard, and the more button does the same for the options panel.
                emojiBoard.setVisibility(emojiBoard.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (emojiBoard.getVisibility() == View.VISIBLE) {
                    hideKeyboard();
                }
                break;
            case R.id.ibMoreIcon:
                emojiBoard.setVisibility(View.GONE);
                llMore.setVisibility(llMore.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (llMore.getVisibility() == View.VISIBLE) {
                    hideKeyboard();
                }
                break;
            case R.id.ibVoiceTextChange:
                // Back to text at once. Voice first goes through the microphone permission
                // request, and onRecordPermitted swaps the views.
                if (btnVoice.getVisibility() == View.VISIBLE) {
                    showTextInput();
                } else {
                    ChatActivityPermissions.requestAudioWithId(this, 0);
                }
                break;
            case R.id.btnVoice:
                // recording follows the button's touches (voiceTouchListener)
                break;
            case R.id.unBottomMessageHint:
            case R.id.newMessageFlag:
                view.setVisibility(View.GONE);
                scrollToBottom();
                break;
            case R.id.recyclerView:
                // A tap on the list closes the keyboard and both panels.
                hideKeyboard();
                emojiBoard.setVisibility(View.GONE);
                llMore.setVisibility(View.GONE);
                break;
            default:
        }
    }

    private void showTextInput() {
        btnVoice.setVisibility(View.GONE);
        etInputChatText.setVisibility(View.VISIBLE);
        ibVoiceTextChange.setImageResource(android.R.drawable.ic_btn_speak_now);
    }

    /** A face from the face keyboard, at the cursor, shown as its picture. */
    private void insertFace(String key) {
        // getSelectionStart returns -1 when the field has no cursor; clamping to 0 then inserts at
        // the start.
        int start = Math.max(0, etInputChatText.getSelectionStart());
        CharSequence face = EmojiTransformationUtil.expressionHandler(this, key, false);
        etInputChatText.getText().insert(start, face);
    }

    // ---- sending ----

    /** The row of a new message of this account to the session, stored (sending) before it goes. */
    private Chat newChat(int messageType, String content) {
        User user = getCurrentUser();
        // The sender is the server session's current account when there is one, else the account
        // stored with the contact or room.
        String owner = user != null ? user.getJid() : getOwnerJid();
        return BaseXmppSession.newOutgoingChat(owner, getPort(), getSessionJid(), isGroup(), messageType, content);
    }

    private boolean canSend() {
        // History-only sessions never send. A missing service shows a dialog and stops the send.
        if (session != null) {
            return false;
        }
        if (getChatService() == null) {
            showMessageDialogWithRes(R.string.hint, R.string.service_unable);
            return false;
        }
        return true;
    }

    private void sendText() {
        final String text = etInputChatText.getText().toString();
        // Whitespace-only text is refused, but text that passes is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            showToastWithRes(R.string.chat_not_empty);
            return;
        }
        if (!canSend()) {
            return;
        }
        // The input is cleared at once. Storing the row and sending happen off the UI thread with
        // the service captured now, so the row is in the database before the send uses it.
        etInputChatText.setText("");
        final ChatServiceApi service = getChatService();
        final Chat chat = newChat(0, text);
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                ChatUtil.saveMessageInfoToDB(chat);
                service.sendTextMessage(getServerId(), getSessionJid(), text, isGroup(), chat);
            }
        });
    }

    /** A failed message (165) goes again as it is: its row reads sending, and a file puts up what is missing. */
    public void resendChat(final Chat chat) {
        if (!canSend()) {
            return;
        }
        final ChatServiceApi service = getChatService();
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // The database row and the object both get status 163 before the send, so the next
                // reload shows the new status.
                ChatUtil.updateChatMessageTransferStatus(chat.getPackageID(), 163);
                chat.setSendStatus(163);
                String serverId = getServerId();
                String target = getSessionJid();
                // The message type picks the call. 1 sends voice with its stored length and path;
                // 3, 4 and 8 send offline files with their stored content, thumbnail and path; 10
                // sends a web page rebuilt from the row; anything else sends as text.
                switch (chat.getMessageType()) {
                    case 1:
                        service.sendVoiceMessage(serverId, target, chat.getVoiceTime(), chat.getFileLocalPath(), isGroup(), chat);
                        break;
                    case 3:
                    case 4:
                    case 8:
                        service.sendFileMessage(serverId, target, chat.getOfflineFileMessageContent(), chat.getThumbnailPath(),
                                chat.getFileLocalPath(), isGroup(), chat);
                        break;
                    case 10:
                        service.sendWebPageMessage(serverId, target, new com.example.bean.WebPageInfo(chat.getUrl(), chat.getTitle(),
                                chat.getContent(), chat.getFileLocalPath()), isGroup(), chat);
                        break;
                    default:
                        service.sendTextMessage(serverId, target, chat.getContent(), isGroup(), chat);
                }
            }
        });
    }

    /** The size an offline file may have here (MB): the server's file service (C02), else 5. */
    int getFileSizeLimit() {
        ValueAddedService.FileVAS vas = fileVas;
        // Read once into a local, so showServices cannot change it between the null check and the
        // call.
        return vas == null ? DEFAULT_FILE_LIMIT_MB : vas.getMaxLength();
    }

    /** Sends a picked picture, shot or file as an offline file; refused (with the reason) past the limits. */
    private void sendFile(File file) {
        if (!canSend()) {
            return;
        }
        // Checks run in order: service available, file exists, limits known (otherwise queued),
        // size, extension, comma in the name. Each refusal stops this file only.
        if (!file.isFile()) {
            showToastWithRes(R.string.file_not_exists);
            return;
        }
        if (!servicesKnown) {
            filesWaiting.add(file);
            return;
        }
        int limit = getFileSizeLimit();
        // The limit is in MB, e.g. 5 allows 5 × 1024 × 1024 = 5242880 bytes, and one byte more is
        // refused with the limit in the dialog. The long arithmetic keeps large limits from
        // overflowing int.
        if (file.length() > limit * 1024L * 1024L) {
            showConfirmDialog(DIALOG_FILE_REFUSED, getString(R.string.app_name), getString(R.string.offline_file_limiting, String.valueOf(limit)));
            return;
        }
        if (!FileUtils.hasFileExtension(file)) {
            showConfirmDialogWithRes(DIALOG_FILE_REFUSED, R.string.app_name, R.string.not_support_file_type);
            return;
        }
        if (file.getName().contains(",")) {
            showConfirmDialogWithRes(DIALOG_FILE_REFUSED, R.string.app_name, R.string.not_support_file_name);
            return;
        }
        final ChatServiceApi service = getChatService();
        final File source = file;
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // The type comes from the file name. Type 3 gets a scaled picture thumbnail, type
                // 8 a video frame, and any other type none.
                int type = FileUtils.getFileType(source.getName());
                OfflineFileMessageContent content = new OfflineFileMessageContent(source.getName(),
                        FileUtils.getFileExtension(source), source.length());
                Chat chat = newChat(type, null);
                // The content id is the MD5 of packageId|name|size, so every send gets its own id.
                // The id also names the thumbnail file.
                content.setId(MD5.MD5(chat.getPackageID() + "|" + source.getName() + "|" + source.length()));
                String thumbnail = null;
                if (type == 3) {
                    thumbnail = makeThumbnail(source, content, new File(ImageUtils.getCompressDir(), "small_" + content.getId() + ".jpg"));
                } else if (type == 8) {
                    File frame = new File(ImageUtils.getCompressDir(), "small_" + content.getId() + ".jpg");
                    // The thumbnail path is kept only when the frame was saved; otherwise it is
                    // null.
                    thumbnail = VideoThumbnailSaver.saveVideoThumbnail(source, frame.getAbsolutePath()) ? frame.getAbsolutePath() : null;
                }
                // The row is stored with its content, paths and size before the send, so the list
                // can show it while the send runs.
                chat.setContent(content.toString());
                chat.setFileLocalPath(source.getAbsolutePath());
                chat.setThumbnailPath(thumbnail);
                chat.setFileSize(source.length());
                ChatUtil.saveMessageInfoToDB(chat);
                service.sendFileMessage(getServerId(), getSessionJid(), content, thumbnail, source.getAbsolutePath(), isGroup(), chat);
            }
        });
    }

    /** The picture's size into the content, and a small JPEG of it (the receiver's first view); null when unreadable. */
    private static String makeThumbnail(File picture, OfflineFileMessageContent content, File thumbnail) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The first pass reads only the bounds. They become the content's width and height, which
        // are 0 when unreadable because outWidth and outHeight are then -1.
        BitmapFactory.decodeFile(picture.getAbsolutePath(), bounds);
        content.setWidth(Math.max(0, bounds.outWidth));
        content.setHeight(Math.max(0, bounds.outHeight));
        BitmapFactory.Options options = new BitmapFactory.Options();
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        options.inSampleSize = 1;
        // e.g. a 4000 px side: 2000, 1000, 500 and 250 stay at or above 200, so the sample grows
        // to 16, and 125 stops the loop. The thumbnail comes out about 250 px. An unreadable file
        // keeps sample 1.
        while (longest / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return thumbnail.getAbsolutePath();
        } catch (Exception e) {
            Logger2.error(TAG, "thumbnail failed: " + e);
            return null;
        } finally {
            // The bitmap is recycled whether the write succeeded or not.
            bitmap.recycle();
        }
    }

    // ---- voice ----

    /** Held: recording; moved up off the button: let go to cancel; let go: the voice goes (one second at least). */
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startRecording();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (voiceRecorder.isRecording()) {
                        // The cancel zone is more than one button height above the button's top,
                        // e.g. with a 120 px button, any y below -120.
                        voiceCancelling = event.getY() < -v.getHeight();
                        rlRecording.setVisibility(voiceCancelling ? View.GONE : View.VISIBLE);
                        rlRecordCancel.setVisibility(voiceCancelling ? View.VISIBLE : View.GONE);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    // Release sends unless the finger is in the cancel zone. A system cancel
                    // always discards.
                    finishRecording(voiceCancelling);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    finishRecording(true);
                    return true;
                default:
                    return false;
            }
        }
    };

    private void startRecording() {
        // Ignored for history-only sessions, without a service, or during a recording; refused
        // with a hint during a call.
        if (!canSend() || voiceRecorder.isRecording()) {
            return;
        }
        if (isCallActive2()) {
            showToastWithRes(R.string.your_has_call_session);
            return;
        }
        // The adapter's voice playback is stopped before recording starts.
        chatAdapter.stopVoicePlayback();
        String name = System.currentTimeMillis() + ".amr";
        try {
            voiceRecorder.startRecording(name);
        } catch (Exception e) {
            Logger2.error(TAG, "recording failed: " + e);
            showToastWithRes(R.string.start_record_error);
            return;
        }
        // voiceFile and the start time are set only after the recorder started, so a failed start
        // leaves the previous state untouched.
        voiceFile = new File(FileUtils.getVoiceDir(), name);
        voiceStartedAt = SystemClock.elapsedRealtime();
        voiceCancelling = false;
        btnVoice.setText(R.string.release_to_send);
        llRecordGroup.setVisibility(View.VISIBLE);
        rlRecording.setVisibility(View.VISIBLE);
        rlRecordCancel.setVisibility(View.GONE);
        // The first tick comes after 100 ms and starts the volume display and the time-limit
        // check.
        getHandler().postDelayed(voiceTicker, 100);
    }

    private void finishRecording(boolean cancel) {
        // Returns at once when nothing is recording, so a second end (a release after the time
        // limit, or a pause) does nothing.
        if (!voiceRecorder.isRecording()) {
            return;
        }
        getHandler().removeCallbacks(voiceTicker);
        btnVoice.setText(R.string.press_to_speak);
        llRecordGroup.setVisibility(View.GONE);
        // The file is taken and the field cleared before stopping, so no later call can reuse it.
        final File file = voiceFile;
        voiceFile = null;
        try {
            voiceRecorder.stopRecording();
        } catch (Exception e) {
            Logger2.error(TAG, "stop recording failed: " + e);
            showToastWithRes(R.string.stop_record_error);
            // A failed stop deletes whatever was written and sends nothing.
            file.delete();
            return;
        }
        // Whole seconds, truncated: 1.9 s counts as 1, and 0.8 s counts as 0 and is refused as too
        // short.
        final int seconds = (int) ((SystemClock.elapsedRealtime() - voiceStartedAt) / 1000);
        if (cancel) {
            file.delete();
            return;
        }
        if (seconds < 1 || file.length() == 0) {
            showToastWithRes(R.string.talk_time_is_too_short);
            file.delete();
            return;
        }
        final ChatServiceApi service = getChatService();
        final Chat chat = newChat(1, "");
        // Capped at 60 even when the ticker ran late.
        chat.setVoiceTime(Math.min(seconds, MAX_VOICE_SECONDS));
        chat.setFileLocalPath(file.getAbsolutePath());
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                ChatUtil.saveMessageInfoToDB(chat);
                service.sendVoiceMessage(getServerId(), getSessionJid(), chat.getVoiceTime(), file.getAbsolutePath(), isGroup(), chat);
            }
        });
    }

    // ---- results ----

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picked image goes through sendFile on its own, so one refused file does not stop
        // the others.
        if (requestCode == REQUEST_PICK_IMAGES && resultCode == ImageGridActivity.RESULT_CODE_ITEMS && data != null) {
            @SuppressWarnings("unchecked")
            ArrayList<MediaData> images = (ArrayList<MediaData>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
            if (images != null) {
                for (MediaData image : images) {
                    sendFile(new File(image.path));
                }
            }
        } else if (requestCode == REQUEST_PICK_FILES && resultCode == FileListActivity.RESULT_CODE_FILES && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(FileListActivity.EXTRA_RESULT_ITEMS);
            if (paths != null) {
                for (String path : paths) {
                    sendFile(new File(path));
                }
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bundle extras = data.getExtras();
            // An error, or a missing path from CameraActivity, shows a failure dialog; type 2
            // picks the video wording and passes the error text.
            if (extras.containsKey("error") || TextUtils.isEmpty(extras.getString("filePath"))) {
                int failed = extras.getInt("type") == 2 ? R.string.video_failed : R.string.photo_failed;
                showMessageDialogNoCallback(getString(R.string.hint), getString(failed, extras.getString("error")));
            } else {
                sendFile(new File(extras.getString("filePath")));
            }
        } else if (requestCode == REQUEST_ROSTER_INFO) {
            // Result codes from RosterInfoActivity: 163 with a contact replaces it and refreshes
            // the title, 161 closes with RESULT_LOGIN_AGAIN, and 162 just closes.
            if (resultCode == 163 && data != null && data.getParcelableExtra("rosterInfo") != null) {
                roster = data.getParcelableExtra("rosterInfo");
                getTitleCenterText().setText(getTitleText());
            } else if (resultCode == 161) {
                // the friend's deletion took the account with it: the session list goes to logging in again
                setResult(RESULT_LOGIN_AGAIN);
                finish();
            } else if (resultCode == 162) {
                finish();
            }
        } else if (requestCode == REQUEST_ROOM_INFO) {
            // From RoomInfoActivity: 57070 closes the chat, and 57343 with non-empty text sets the
            // room's nick name and refreshes the title.
            if (resultCode == 57070) {
                finish();
            } else if (resultCode == 57343 && data != null && !TextUtils.isEmpty(data.getStringExtra("updatedText"))) {
                room.setNickName(data.getStringExtra("updatedText"));
                getTitleCenterText().setText(getTitleText());
            }
        }
    }

    @Override
    protected void onDialogResult(int requestCode, boolean which) {
        super.onDialogResult(requestCode, which);
        if (requestCode == DIALOG_DOWNLOAD_FILE) {
            // The pending row is used once. A yes downloads the original, with the thumbnail flag
            // false.
            Chat chat = pendingDownload;
            pendingDownload = null;
            if (which && chat != null) {
                download(chat, false);
            }
        }
    }

    // ---- what the message rows (ChatAdapter) call ----

    public void mentionMember(String name) {
        // Appends "@name " at the end of the input, wherever the cursor is.
        etInputChatText.append("@" + name + " ");
    }

    public void openTextView(String content) {
        Intent intent = new Intent(this, ViewTextActivity.class);
        intent.putExtra("content", content);
        startActivity(intent);
    }

    public void openWebUrl(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void openWebLink(Chat chat) {
        // Falls back to the content when the row has no URL.
        openWebUrl(TextUtils.isEmpty(chat.getUrl()) ? chat.getContent() : chat.getUrl());
    }

    public void receiveCard(Chat chat) {
        openTextView(chat.getContent());
    }

    /** The session's pictures in the swipe viewer, on this one. */
    public void openPicturePreview(Chat chat, View anchorView) {
        Intent intent = new Intent(this, PicturePreviewActivity.class);
        // The jid is the session's, while the port is the row's own.
        intent.putExtra("jid", getSessionJid());
        intent.putExtra("port", chat.getPort());
        intent.putExtra("chat", chat);
        startActivity(intent);
    }

    public void openVideoPreview(Chat chat) {
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("video_chat", chat);
        startActivity(intent);
    }

    public void openFile(Chat chat, File file) {
        // A false return from FileUtils.openFile shows a hint instead of opening.
        if (!FileUtils.openFile(this, file)) {
            showToastWithRes(R.string.none_read_file_apps);
        }
    }

    /**
     * A received file, picture or video not (or no longer) here: a picture's or video's thumbnail is fetched at once,
     * a video's or a file's original after the user agrees.
     */
    public void confirmDownloadFile(final Chat chat) {
        // Status 212 only shows a deleted hint. Types 3 and 8 fetch their thumbnail directly
        // unless the status is 213. Everything else asks first, showing the name and formatted
        // size from the content.
        if (chat.getMessageStatus() == 212) {
            showToastWithRes(R.string.download_file_deleted);
            return;
        }
        if ((chat.getMessageType() == 3 || chat.getMessageType() == 8) && chat.getMessageStatus() != 213) {
            download(chat, true);
            return;
        }
        OfflineFileMessageContent content = chat.getOfflineFileMessageContent();
        if (content == null) {
            return;
        }
        pendingDownload = chat;
        showChoiceDialog(DIALOG_DOWNLOAD_FILE, getString(R.string.download),
                getString(R.string.download_file_ask, content.getName(), FileUtils.formatFileSize(content.getSize())));
    }

    /** Fetches a received file (or its thumbnail) from the server's HTTP port through DownloadManager. */
    private void download(Chat chat, boolean thumbnail) {
        ChatServiceApi service = getChatService();
        OfflineFileMessageContent content = chat.getOfflineFileMessageContent();
        // Nothing happens without a bound service or readable content, and an empty URL shows a
        // hint.
        if (service == null || content == null) {
            return;
        }
        String url = service.getFileDownloadUrl(chat.getServerId(), content.getId(), thumbnail, true, chat, content.getVersion());
        if (TextUtils.isEmpty(url)) {
            showToastWithRes(R.string.get_download_url_file);
            return;
        }
        // The download is queued with the server's socket factory. Its completion comes back as a
        // broadcast to downloadedReceiver.
        DownloadManager.getInstance().getHandler().enqueue(url, chat, service.getSslSocketFactory(chat.getServerId()), false);
    }

    /** Received pictures and videos that have not come yet show their thumbnail as soon as they are listed. */
    private void askThumbnails(List<Chat> rows) {
        if (getChatService() == null) {
            return;
        }
        for (Chat chat : rows) {
            // Qualifying rows are received (direction 0), of type 3 or 8, with status 208 and a
            // send status other than 161. thumbnailsAsked.add returns false on a repeat, so each
            // package id is asked for once while this screen lives.
            if (chat.getDirection() == 0 && (chat.getMessageType() == 3 || chat.getMessageType() == 8)
                    && chat.getMessageStatus() == 208 && chat.getSendStatus() != 161 && thumbnailsAsked.add(chat.getPackageID())) {
                download(chat, true);
            }
        }
    }

    /** The long-press menu the row offers (ChatAdapter: forward, copy, private cloud, delete, revoke). */
    public void showChatMenu(final List<Integer> resIds, final Chat chat) {
        // The menu items are resource ids. The chosen index maps back to the id, which onChatMenu
        // compares.
        String[] items = new String[resIds.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = getString(resIds.get(i));
        }
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onChatMenu(resIds.get(which), chat);
            }
        }).show();
    }

    private void onChatMenu(int action, Chat chat) {
        if (action == R.string.forward_to) {
            // the forward itself is ForwardSelectionServerActivity's (a server, then a session)
            Intent intent = new Intent(this, ForwardSelectionServerActivity.class);
            intent.putExtra("forwardChat", chat);
            intent.putExtra("fromSyim", true);
            startActivity(intent);
        } else if (action == R.string.copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, chat.getContent()));
            showToastWithRes(R.string.coped_to_shear_plate);
        } else if (action == R.string.upload_to_private_cloud) {
            // handed on as a file shared to the app: UploadToPrivateCloudActivity picks the cloud account
            File file = new File(chat.getFileLocalPath());
            Intent intent = new Intent(this, UploadToPrivateCloudActivity.class);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUri(this, file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else if (action == R.string.delete) {
            presenter.openChat(chat);
        } else if (action == R.string.revocation) {
            // Revoking needs a logged-in server session; otherwise a failure hint is shown.
            if (getSession() == null || !getSession().isLogined()) {
                showToastWithRes(R.string.revocation_failed);
                return;
            }
            presenter.pinChat(chat);
        }
    }

    /** The notice's "send a friend request" link. */
    public void sendFriendVerify(final String jid) {
        final ChatServiceApi service = getChatService();
        if (service == null) {
            return;
        }
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the UI thread, and a failure is only logged.
                    service.addFriend(getServerId(), jid);
                } catch (Exception e) {
                    Logger2.error(TAG, "friend request failed: " + e);
                }
            }
        });
    }

    public void handleVoipRemindClick() {
        // The reminder's call is always a voice call.
        pendingVideoCall = false;
        ChatActivityPermissions.requestCallWithPermission(this);
    }

    public boolean isCallActive2() {
        // False without a service or call manager.
        VAVManager vavManager = getChatService() == null ? null : getChatService().getVavManager();
        return vavManager != null && vavManager.isCallActive();
    }

    // ---- permission results (ChatActivityPermissions) ----

    void performPermittedAction(int requestCode) {
        // Opens CameraActivity with the code handed back by the permission helper;
        // onActivityResult expects REQUEST_CAMERA.
        startActivityForResult(new Intent(this, CameraActivity.class), requestCode);
    }

    void showCameraRationale(GrantableRequest request) {
        // Rationale dialogs are skipped and the requests proceed at once.
        request.proceed();
    }

    void showMicRationale(GrantableRequest request) {
        request.proceed();
    }

    void onCameraDenied() {
        showMessageDialogWithRes(R.string.permission_hint, R.string.camera_permission_denied);
    }

    void onCameraNeverAsk() {
        showMessageDialogWithRes(R.string.permission_hint, R.string.not_camera__permission_low_m);
    }

    void onMicDenied() {
        showMessageDialogWithRes(R.string.permission_hint, R.string.microphone_none_check_permission);
    }

    void onRecordNeverAsk() {
        showMessageDialogWithRes(R.string.permission_hint, R.string.microphone_none_check_permission);
    }

    /** The microphone may be used: the held button replaces the text input. */
    void onRecordPermitted(long chatId) {
        // Hides the keyboard and both panels, so only the hold-to-talk button shows where the text
        // field was.
        hideKeyboard();
        emojiBoard.setVisibility(View.GONE);
        llMore.setVisibility(View.GONE);
        etInputChatText.setVisibility(View.GONE);
        btnVoice.setVisibility(View.VISIBLE);
        ibVoiceTextChange.setImageResource(R.drawable.selector_chat_btn_keyboard);
    }

    /**
     * A voice or video call with the contact or room (the microphone permitted): not during another call, and only
     * with the server's call service (C03). The call itself is placeCall's.
     */
    void startCall() {
        if (isCallActive2()) {
            showToastWithRes(R.string.your_has_call_session);
            return;
        }
        // A null call service, whether not read yet or not offered, refuses the call.
        if (voipVas == null) {
            showToastWithRes(R.string.calling_not_pay);
            return;
        }
        placeCall(pendingVideoCall);
    }

    /**
     * The call to the contact (or the room's members) from this chat's account: its session makes the CallInfo (a
     * new channel, this account calling), the call engine shows the call screen (RtcCallActivity), which joins the
     * channel and then offers the call (SmackServiceImpl's onCalling: the record and the rtc/call_* message).
     */
    private void placeCall(boolean video) {
        XmppService session = getSession();
        // Calls need a logged-in session on this chat's server.
        if (session == null || !session.isLogined()) {
            showToastWithRes(R.string.not_logged_server);
            return;
        }
        Logger2.debug(TAG, "call: " + (video ? "video" : "voice") + " with " + getSessionJid());
        getChatService().getVavManager().showCallActivity(session.newCall(getSessionJid(), isGroup(), video));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results on to ChatActivityPermissions with this activity.
        ChatActivityPermissions.onChatPermissionResult(this, requestCode, grantResults);
    }
}
