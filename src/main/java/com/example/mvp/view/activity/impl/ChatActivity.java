package com.example.mvp.view.activity.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.adapter.ChatAdapter;
import com.example.bean.Chat;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.Session;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.mvp.base.MvpNothingActivity;
import com.example.view.EditText.MaxLengthEditText;
import com.galrivex.vavbase.VAVManager;
import com.ljs.sxt.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.selrelio.ui.emoji.EmojiKeyboard;
import com.selrelio.ui.pagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.chat.xmpp.XmppService;
import app.util.FileUtils;
import me.crosswall.lib.coverflow.core.PagerContainer;
import permissions.dispatcher.GrantableRequest;

/**
 * The chat screen of one contact ("sessionRoster") or one group ("sessionRoom"), or of a session
 * that has neither ("sessionInfo", its history only); "adminInfo" tells
 * whether the session is seen from the server admin's side. Text goes out through the session's
 * XmppService; the message rows (ChatAdapter) call back here to open, resend or download them.
 */
public class ChatActivity extends MvpNothingActivity {

    private static final int REQUEST_CAMERA = 162;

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

    private Roster roster;
    private Room room;
    private Session session;
    private boolean adminInfo;
    private final List<Chat> chats = new ArrayList<>();
    private ChatAdapter chatAdapter;

    /**
     * The download status listener's word that a picture's original or a file is in: its row is read again and
     * shown downloaded.
     */
    private final BroadcastReceiver downloadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageId = intent.getStringExtra("packageId");
            for (int i = 0; i < chats.size(); i++) {
                if (TextUtils.equals(chats.get(i).getPackageID(), packageId)) {
                    Chat chat = ChatUtil.getChatByPackageId(packageId);
                    if (chat != null) {
                        chats.set(i, chat);
                        chatAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            roster = bundle.getParcelable("sessionRoster");
            room = bundle.getParcelable("sessionRoom");
            session = bundle.getParcelable("sessionInfo");
            adminInfo = bundle.getBoolean("adminInfo");
        }
        chatAdapter = new ChatAdapter(this, chats);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(chatAdapter);
        loadChats();
        IntentFilter downloadFilter = new IntentFilter("com.shsy.sxtpro.big_picture_downloaded");
        downloadFilter.addAction("com.shsy.sxtpro.file_downloaded");
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadedReceiver, downloadFilter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadedReceiver);
        super.onDestroy();
    }

    /** Shows the newest page of the session's stored chats, oldest first. */
    private void loadChats() {
        String jidAndPort = isGroup() ? room.getJidAndPort()
                : roster != null ? roster.getJidAndPort() : session.getJidAndPort();
        List<Chat> newest = ChatUtil.getChats(jidAndPort, Long.MAX_VALUE, 0, 10);
        Collections.reverse(newest);
        chats.addAll(newest);
        chatAdapter.notifyDataSetChanged();
        if (!chats.isEmpty()) {
            recyclerView.scrollToPosition(chats.size() - 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("sessionRoster", roster);
        outState.putParcelable("sessionRoom", room);
        outState.putParcelable("sessionInfo", session);
        outState.putBoolean("adminInfo", adminInfo);
    }

    private boolean isGroup() {
        return room != null;
    }

    private String getSessionJid() {
        return isGroup() ? room.getJid() : roster != null ? roster.getJid() : session.getJid();
    }

    private String getServerId() {
        return isGroup() ? room.getServerId() : roster != null ? roster.getServerId() : null;
    }

    private XmppService getSession() {
        return getChatService() == null || getServerId() == null ? null : getChatService().getChatSession(getServerId());
    }

    /** The account of the server this session belongs to. */
    public User getCurrentUser() {
        XmppService session = getSession();
        return session == null ? null : session.getCurrentUser();
    }

    /** Keeps the session's notification setting in step with RoomInfoActivity's switch. */
    public void setRemind(boolean remind) {
        if (isGroup()) {
            room.setRemind(remind);
        } else if (roster != null) {
            roster.setRemind(remind);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSend:
                sendText();
                break;
            case R.id.ibFaceIcon:
                llMore.setVisibility(View.GONE);
                emojiBoard.setVisibility(emojiBoard.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.ibMoreIcon:
                emojiBoard.setVisibility(View.GONE);
                llMore.setVisibility(llMore.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.ibVoiceTextChange:
                if (btnVoice.getVisibility() == View.VISIBLE) {
                    btnVoice.setVisibility(View.GONE);
                    etInputChatText.setVisibility(View.VISIBLE);
                } else {
                    ChatActivityPermissions.requestAudioWithId(this, 0);
                }
                break;
            case R.id.btnVoice:
                llRecordGroup.setVisibility(View.VISIBLE);
                break;
            case R.id.unBottomMessageHint:
            case R.id.newMessageFlag:
                view.setVisibility(View.GONE);
                if (!chats.isEmpty()) {
                    recyclerView.scrollToPosition(chats.size() - 1);
                }
                break;
            case R.id.recyclerView:
                hideKeyboard();
                emojiBoard.setVisibility(View.GONE);
                llMore.setVisibility(View.GONE);
                break;
            default:
        }
    }

    private void sendText() {
        String text = etInputChatText.getText().toString();
        XmppService session = getSession();
        if (TextUtils.isEmpty(text) || session == null) {
            return;
        }
        session.sendTextMessage(getSessionJid(), text, isGroup(), null);
        etInputChatText.setText("");
    }

    public void resendChat(Chat chat) {
        XmppService session = getSession();
        if (session != null) {
            session.sendTextMessage(getSessionJid(), chat.getContent(), isGroup(), chat);
        }
    }

    public void mentionMember(String name) {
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
        openWebUrl(chat.getContent());
    }

    public void receiveCard(Chat chat) {
        openTextView(chat.getContent());
    }

    public void openPicturePreview(Chat chat, View anchorView) {
        Intent intent = new Intent(this, PicturePreviewActivity.class);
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
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileUtils.getFileUri(this, file);
        intent.setDataAndType(uri, "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    public void confirmDownloadFile(final Chat chat) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(chat.getShowName())
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openFile(chat, new File(chat.getFileLocalPath()));
                    }
                })
                .show();
    }

    public void showChatMenu(final List<Integer> resIds, final Chat chat) {
        String[] items = new String[resIds.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = getString(resIds.get(i));
        }
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (resIds.get(which) == R.string.delete) {
                    ChatUtil.deleteChatByPackageId(chat);
                    chats.remove(chat);
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }).show();
    }

    public void sendFriendVerify(String jid) {
        XmppService session = getSession();
        if (session != null) {
            session.acceptFriendRequest(jid);
        }
    }

    public void handleVoipRemindClick() {
        startCall();
    }

    public boolean isCallActive2() {
        VAVManager vavManager = getChatService() == null ? null : getChatService().getVavManager();
        return vavManager != null && vavManager.isCallActive();
    }

    // Permission results (ChatActivityPermissions).

    void performPermittedAction(int requestCode) {
        startActivityForResult(new Intent(this, CameraActivity.class), requestCode);
    }

    void showCameraRationale(GrantableRequest request) {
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

    void onRecordPermitted(long chatId) {
        etInputChatText.setVisibility(View.GONE);
        btnVoice.setVisibility(View.VISIBLE);
    }

    void startCall() {
        if (isCallActive2()) {
            showToastWithRes(R.string.your_has_call_session);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChatActivityPermissions.onChatPermissionResult(this, requestCode, grantResults);
    }
}
