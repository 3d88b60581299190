/*
 * Lets the user compose one text or voice message and send it to the contacts passed in through
 * the intent extras, whose count and comma-joined names are shown at the top. Text goes through
 * the edit field, where a watcher toggles the send button and the emoji board edits at the cursor.
 * Voice records while the voice button is held: a one-second timer caps the length, a 100 ms poll
 * drives the level icon and silence check, and dragging upward cancels. Both kinds of send open
 * the loading dialog keyed 237 and pass the rosters to the presenter; showEmptyView posts message
 * 1, whose handler closes that dialog and finishes with RESULT_OK.
 */
package com.example.mvp.view.activity.impl;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.bean.Roster;
import com.example.mvp.base.BaseMvpActivity;
import com.example.service.smack.ChatServiceApi;
import com.example.view.EditText.MaxLengthEditText;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.OnKeyboardListener;
import com.ljs.sxt.R;
import com.selrelio.ui.emoji.EmojiKeyboard;

import log.Logger2;
import app.view.UserSearchView;
import app.mvp.presenter.RosterGroupPresenter;
import app.chat.view.ReloadView;
import app.util.DateUtils;
import app.util.FileUtils;
import app.core.util.InputPanelHelper;
import app.util.VibratorHelper;
import app.core.util.VoiceRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MassSendActivity extends BaseMvpActivity<ReloadView, UserSearchView, RosterGroupPresenter> implements ReloadView {

    /**
     * Log tag for the recording error lines and the keyboard debug line.
     */
    private static final String TAG5 = MassSendActivity.class.getSimpleName();
    @BindView(R.id.tvCountHint)
    TextView tvCountHint;
    @BindView(R.id.tvRosters)
    TextView tvRosters;

    @BindView(R.id.ibVoiceTextChange)
    ImageView ibVoiceTextChange;
    @BindView(R.id.etInputChatText)
    MaxLengthEditText etInputChatText;
    @BindView(R.id.ibFaceIcon)
    ImageView ibFaceIcon;

    @BindView(R.id.ibMoreIcon)
    ImageView ibMoreIcon;
    @BindView(R.id.btnVoice)
    Button btnVoice;
    @BindView(R.id.btnSend)
    Button btnSend;
    @BindView(R.id.llDisplayContent)
    LinearLayout llDisplayContent;
    @BindView(R.id.llInputBar)
    LinearLayout llInputBar;
    @BindView(R.id.llMore)
    LinearLayout llMore;

    @BindView(R.id.emojiBoard)
    EmojiKeyboard emojiBoard;

    @BindView(R.id.iv_recording)
    ImageView ivRecording;
    @BindView(R.id.ivVolume)
    ImageView ivVolume;
    @BindView(R.id.rlRecording)
    RelativeLayout rlRecording;
    @BindView(R.id.rcd_cancel)
    ImageView rcdCancel;
    @BindView(R.id.rlRecordCancel)
    RelativeLayout rlRecordCancel;
    @BindView(R.id.llRecordGroup)
    LinearLayout llRecordGroup;
    @BindView(R.id.tvRecordingText)
    TextView tvRecordingText;

    /**
     * Contacts from the "rostersKey" extra, set once in onCreate and passed unchanged to every
     * send; the size reads in onCreate assume the extra is present.
     */
    private ArrayList<Roster> rosters;

    /**
     * Assigned in setupInputPanel, so the touch and keyboard listeners that dereference it work
     * only after onCreate has run.
     */
    private InputPanelHelper inputPanel;
    private VoiceRecorder voiceRecorder;
    /**
     * Name of the current recording file under the storage root's voice folder, made from the
     * current time in milliseconds; it stays null until the first recording starts, which keeps
     * ACTION_UP from finishing a recording that never began.
     */
    private String voiceFileName;

    /**
     * Read only in handleMessage, where 0 clears and refocuses the input before the screen closes.
     */
    private int sendMode=0;
    /**
     * Reset to 0 by stopRecording and raised once per second by recordTimerTask.
     */
    private int recordSeconds;//记录当前录音时长
    /**
     * Raised once per 100 ms volume poll, so a count of 30 is about three seconds of zero volume;
     * reset at each recording start.
     */
    private int silentSeconds=0;//无声音时长
    /**
     * Becomes true at the first poll with volume above zero and stays true until startRecording
     * resets it, which ends the silence count for that recording.
     */
    private boolean hasVolumeInput;
    /**
     * Cleared by a missing permission, an upward drag or silence; set again by a permitted press
     * or a drag back; finishRecording deletes the file when it is false.
     */
    private boolean recordWillSend;//录音中的时候判断是否要发送


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts disabled and grey because the field is empty; the text watcher flips both when
        // text appears or is cleared.
        btnSend.setEnabled(false);
        btnSend.setTextColor(Color.parseColor("#919191"));
        Bundle bundle = getIntent().getExtras();
        rosters = bundle.getParcelableArrayList("rostersKey");
        tvCountHint.setText(getString(R.string.will_send_message_some_friends, "" + rosters.size()));
        // Joins display names with commas and no spaces, e.g. contacts A, B and C give "A,B,C".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < rosters.size(); i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(rosters.get(i).getShowName());
        }
        tvRosters.setText(builder.toString());

        // Panel setup must run before any touch or keyboard callback, since those dereference
        // inputPanel.
        setupInputPanel();
        voiceRecorder = new VoiceRecorder();
    }


    //初始化InputPanel
    private void setupInputPanel() {
        // Both views share one touch listener that branches on view id.
        llDisplayContent.setOnTouchListener(touchListener);
        btnVoice.setOnTouchListener(touchListener);

        emojiBoard.setEventListener(emojiListener);

        etInputChatText.addTextChangedListener(textWatcher);
        etInputChatText.setExplodedListener(lengthListener);

        // Every view is bound to the helper before setup() is called; the helper is stored in the
        // field only after setup, and handleContentTouch then runs once outside any touch event.
        InputPanelHelper inputPanelHelper = InputPanelHelper.attach(this);
        inputPanelHelper.setListener(inputPanelListener);
        inputPanelHelper.bindContentView(llDisplayContent);
        inputPanelHelper.bindEditText(etInputChatText);
        inputPanelHelper.bindEmojiBoard(emojiBoard);
        inputPanelHelper.bindFaceIcon(ibFaceIcon);
        inputPanelHelper.bindMorePanel(llMore);
        inputPanelHelper.bindMoreIcon(ibMoreIcon);
        inputPanelHelper.bindVoiceToggle(ibVoiceTextChange);
        inputPanelHelper.bindVoiceButton(btnVoice);
        inputPanelHelper.setup();
        inputPanel = inputPanelHelper;
        inputPanel.handleContentTouch();

        inputPanelListener.onPanelHeightChanged(0);
        // When the helper reports panel state 0 right after setup, hiding the more panel is
        // repeated through the helper 500 ms later, in addition to the immediate GONE below.
        if (inputPanel.getPanelState() == 0) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputPanel.setMorePanelVisible(false);
                }
            }, 500L);
        }
        llMore.setVisibility(View.GONE);
    }

    /**
     * All three callbacks are empty; keyboardListener still calls onPanelShown, so code added
     * there runs each time the keyboard appears.
     */
    private InputPanelHelper.Listener inputPanelListener = new InputPanelHelper.Listener() {
        @Override
        public void onPanelShown() {
        }

        @Override
        public void onPanelHeightChanged(int height) {
        }

        @Override
        public void onPanelHidden() {
        }
    };

    private EmojiKeyboard.EventListener emojiListener = new EmojiKeyboard.EventListener() {
        @Override
        public void onBackspace() {
            // Backspace is sent as a synthetic DEL key-down to the field, so the deletion goes
            // through the field's own key handling.
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            etInputChatText.dispatchKeyEvent(event);
        }

        @Override
        public void onEmojiSelected(String key) {
            // A negative selection start means no cursor, so the emoji is appended; otherwise the
            // selection is replaced, using min and max because it can run backwards, e.g. start 5
            // and end 2 replace characters 2 to 5.
            int selectionStart = etInputChatText.getSelectionStart();
            int selectionEnd = etInputChatText.getSelectionEnd();
            if (selectionStart < 0) {
                etInputChatText.append(key);
            } else {
                etInputChatText.getText().replace(Math.min(selectionStart, selectionEnd),
                        Math.max(selectionStart, selectionEnd), key, 0, key.length());
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Content touches go to the helper, whose result decides whether the touch is
            // consumed.
            if (v.getId() == R.id.llDisplayContent) {
                return inputPanel.handleContentTouch();
            } else if (v.getId() == R.id.btnVoice) {
                // On press, recording starts and sending is armed only when the microphone
                // permission is already granted.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (ContextCompat.checkSelfPermission(MassSendActivity.this, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        // no microphone yet: the system asks for it, and this press records nothing
                        recordWillSend = false;
                        ActivityCompat.requestPermissions(MassSendActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                        return false;
                    }
                    recordWillSend = true;
                    startRecording();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //判断是否滑到控件外面
                    int[] location = new int[2];
                    // Top edge of the voice button in window coordinates; a raw finger Y more than
                    // 100 px above it cancels, e.g. with the top at 1800 a finger at 1650 is above
                    // the 1700 line, so the cancel view shows.
                    btnVoice.getLocationInWindow(location);
                    int height = location[1];
                    if (event.getRawY() < (height - 100)) {//超出
                        recordWillSend = false;//取消发送
                        rlRecording.setVisibility(View.GONE);
                        rlRecordCancel.setVisibility(View.VISIBLE);
                    } else if (voiceRecorder.isRecording()) {
                        recordWillSend = true;//恢复发送
                        rlRecording.setVisibility(View.VISIBLE);
                        rlRecordCancel.setVisibility(View.GONE);
                    }
                } else if(event.getAction() == MotionEvent.ACTION_UP && voiceFileName != null){
                    // Release stops the recorder before finishRecording measures or deletes the
                    // file; this runs on any release once a file name exists, including after a
                    // timed or silent stop.
                    stopRecording();
                    finishRecording();
                }
                // Returning false leaves the event to the button's own handling.
                return false;
            }
            return false;
        }
    };

    /**
     * Decides what happens to the last file: it is deleted when sending was cancelled; otherwise
     * its duration in ms is divided by 1000 in integer math, e.g. 1800 ms gives 1 and is sent,
     * while 900 ms gives 0 and is deleted with a too-short toast. A failed duration read leaves
     * length 0, so that file is deleted too.
     */
    private void finishRecording(){
        // Must build the same path as startRecording, or the wrong file is measured or deleted.
        File voiceFile = new File(FileUtils.getStorageRootDir(), "/voice/" + voiceFileName);
        if (!recordWillSend) {
            voiceFile.delete();
        } else {
            int length = 0;
            try {
                length = (int) FileUtils.getVoiceDuration(voiceFile) / 1000;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (length < 1) {
                showToastWithRes(R.string.talk_time_is_too_short);
                voiceFile.delete();
            } else {
                sendVoice(rosters,length,voiceFile.getAbsolutePath());
            }
        }
    }

    /**
     * Ticks once per second while recording: at 45 it vibrates once, from 45 on it shows 55 minus
     * the count (45 shows 10, 50 shows 5), and at 55 it stops the recording without reposting
     * itself, leaving the file to the next release.
     */
    private Runnable recordTimerTask = new Runnable() {
        @Override
        public void run() {
            recordSeconds++;
            if (recordSeconds == 55) {
                //满55秒自动停止录音
                stopRecording();
            } else {
                if (recordSeconds >= 45) {
                    //显示剩余时间
                    if (recordSeconds == 45) {
                        VibratorHelper.getInstance().vibrateShort();
                    }
                    tvRecordingText.setText(getString(R.string.time_remaining, 55 - recordSeconds));
                }
                getHandler().postDelayed(recordTimerTask, 1000L);
            }
        }
    };

    /**
     * Polls the recorder's amplitude every 100 ms into updateVolumeIcon; stopRecording removes it
     * through this same instance.
     */
    private Runnable volumeTask = new Runnable() {
        @Override
        public void run() {
            double volume = voiceRecorder.getAmplitude();
            updateVolumeIcon(volume);
            getHandler().postDelayed(this, 100L);
        }
    };

    /**
     * Called by the field when input would exceed its maximum length; the only action here is a
     * toast.
     */
    private MaxLengthEditText.ExplodedListener lengthListener = new MaxLengthEditText.ExplodedListener() {
        @Override
        public void onExploded(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            showToastWithRes(R.string.chat_length_hint);
        }
    };

    /**
     * 是否打开录音
     */
    private synchronized boolean startRecording() {
        try {
            // Stops any earlier run first, so its timers are removed and recordSeconds is back to
            // 0 before new ones are posted.
            stopRecording();
            silentSeconds = 0;
            hasVolumeInput = false;
            // The file name is the current time in milliseconds as decimal digits; an existing
            // file with that name is deleted first.
            voiceFileName = "" + DateUtils.getNow().getTime();
            File voiceFile = new File(FileUtils.getStorageRootDir(), "/voice/" + voiceFileName);
            if (voiceFile.exists()) {
                voiceFile.delete();
            }
            llRecordGroup.setVisibility(View.VISIBLE);
            rlRecording.setVisibility(View.VISIBLE);
            voiceRecorder.startRecording(voiceFileName);
            // The tasks are posted only after the recorder has started, so if the start throws no
            // timers are left; the catch calls stopRecording to hide the overlay and then returns
            // false.
            getHandler().postDelayed(recordTimerTask, 1000L);
            getHandler().postDelayed(volumeTask, 100L);
        } catch (Exception e) {
            stopRecording();
            showToastWithRes(R.string.start_record_error);
            Logger2.error(TAG5, "开始录音错误:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 停止录音
     */
    private synchronized void stopRecording() {
        try {
            // Resets the counter and hides all three recording views whether or not a recording is
            // running, so a call when nothing records only resets the UI.
            recordSeconds = 0;
            llRecordGroup.setVisibility(View.GONE);
            rlRecording.setVisibility(View.GONE);
            rlRecordCancel.setVisibility(View.GONE);
            getHandler().removeCallbacks(recordTimerTask);
            getHandler().removeCallbacks(volumeTask);
            // The recorder is stopped only when it reports recording, so repeated calls do not
            // stop it twice.
            if (voiceRecorder.isRecording()) {
                voiceRecorder.stopRecording();
            }
        } catch (Exception e) {
            showToastWithRes(R.string.stop_record_error);
            Logger2.error(TAG5, "停止录音错误:" + e.getMessage());
            e.printStackTrace();
        }

    }

    private TextWatcher textWatcher = new TextWatcher() {

        // Set in beforeTextChanged and read in afterTextChanged, carrying the decision across the
        // two callbacks.
        boolean shouldUpdateSend = false;

        // Only edits at position 0 or pure deletions can turn an empty field non-empty or a
        // non-empty field empty; e.g. typing the first letter has start 0, while typing at
        // position 3 of "abcd" is skipped because the button is already on.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //start和after至少有一个为0时才更新发送按钮状态
            shouldUpdateSend = start == 0 || after == 0;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (shouldUpdateSend) {
                btnSend.setEnabled(s.length() != 0);
                btnSend.setTextColor(Color.parseColor(s.length() != 0 ? "#ffffff" : "#919191"));
            }
        }
    };

    @OnClick(R.id.btnSend)
    public void onClick(View view) {
        // An empty field shows a dialog instead of sending; otherwise the whole text goes to all
        // rosters in one call.
        int i = view.getId();
        if (i == R.id.btnSend) {
            String content =  etInputChatText.getText().toString();
            if (TextUtils.isEmpty(content)) {
                showMessageDialogWithRes(R.string.hint, R.string.chat_not_empty);
                return;
            }
            sendText(rosters,content);

        }
    }

    /**
     * Truncates the amplitude to an int and picks one of eight level images: 0, 1–2, 3–4, 5–6, 7,
     * 8–9, 10–11, and everything else (12 and up, or negative); e.g. 5.7 becomes 5 and shows image
     * 003.
     */
    private void updateVolumeIcon(double volume) {
        int level = (int) volume;
        switch (level) {
            case 0:
                ivVolume.setImageResource(R.drawable.recording_signal_000);
                break;
            case 1:
            case 2:
                ivVolume.setImageResource(R.drawable.recording_signal_001);
                break;
            case 3:
            case 4:
                ivVolume.setImageResource(R.drawable.recording_signal_002);
                break;
            case 5:
            case 6:
                ivVolume.setImageResource(R.drawable.recording_signal_003);
                break;
            case 7:
                ivVolume.setImageResource(R.drawable.recording_signal_004);
                break;
            case 8:
            case 9:
                ivVolume.setImageResource(R.drawable.recording_signal_005);
                break;
            case 10:
            case 11:
                ivVolume.setImageResource(R.drawable.recording_signal_006);
                break;
            default:
                ivVolume.setImageResource(R.drawable.recording_signal_007);
        }
        // Any positive poll marks sound as heard; until then each zero poll counts up, and the
        // poll after thirty silent ones cancels sending, stops the recording and shows the
        // microphone permission hint.
        if (volume > 0) {
            hasVolumeInput = true;
        }else if (silentSeconds == 30 && !hasVolumeInput) {
            recordWillSend = false;
            stopRecording();
            showToastWithRes(R.string.microphone_none_check_permission);
            silentSeconds = 0;
        }else if (!hasVolumeInput) {
            silentSeconds++;//音量为0，累加无声音的时间
        }

    }

    /**
     * Shows the loading dialog under key 237, the same key that handleMessage and onBackPressed
     * dismiss, then passes the contacts and text to the presenter.
     */
    public void sendText(List<Roster>rosters,String content) {
        showLoadingDialogWithRes(237, R.string.sending);
        this.presenter.addToGroup(rosters,content);
    }

    /**
     * Works like sendText, passing the duration in whole seconds and the file's absolute path.
     */
    public void sendVoice(List<Roster>rosters,int length,String path){
        showLoadingDialogWithRes(237, R.string.sending);
        this.presenter.moveToGroup(rosters,length,path);
    }


    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    protected RosterGroupPresenter createPresenter() {
        return new RosterGroupPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mass_send;
    }

    /**
     * The recording timer, the volume poll, the panel delay and showEmptyView all post through
     * getHandler.
     */
    @Override
    protected boolean needsHandler() {
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1, posted here only by showEmptyView, closes the dialog, shows a finished toast
        // and closes the screen; other messages return false.
        switch (msg.what) {
            case 1: {
                dismissLoadingDialog(237);
                showToastWithRes(R.string.send_finish);
                if (sendMode == 0) {
                    etInputChatText.setText("");
                    etInputChatText.requestFocus();
                }
                // the message went to every picked contact: the selection closes with this screen
                setResult(RESULT_OK);
                finish();
                return true;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.mass);
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    public ChatServiceApi getService() {
        return getChatService();
    }


    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    /**
     * The title-bar back icon always cancels, unlike the system back key, which may stop at the
     * loading dialog.
     */
    @Override
    public void onBackNavigation() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public int getStatusStyle() {
        return 1;
    }
    @Override
    protected void setupImmersionBar(ImmersionBar bar) {
        bar.setOnKeyboardListener(keyboardListener);
        super.setupImmersionBar(bar);
    }

    /**
     * Forwards each keyboard change to the helper and calls onPanelShown when the keyboard shows;
     * it dereferences inputPanel, which is set in onCreate.
     */
    private OnKeyboardListener keyboardListener = new OnKeyboardListener() {
        @Override
        public void onKeyboardChange(boolean isShow, int keyboardHeight) {
            inputPanel.onKeyboardChanged(isShow, keyboardHeight);
            if (isShow) {
                inputPanelListener.onPanelShown();
            }
            Logger2.debug(TAG5, "isShow = [" + isShow + "], keyboardHeight = [" + keyboardHeight + "]");
        }
    };

    @Override
    public void onBackPressed() {
        // A non-zero result from dismissing the key-237 dialog ends this back press; zero closes
        // the screen with RESULT_CANCELED.
        int key = dismissLoadingDialog(237);
        if (key != 0) {
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
    }


    @Override
    public void showEmptyView() {
        // Posts rather than acting directly, so closing the dialog and the screen happens in
        // handleMessage on the handler's thread.
        getHandler().sendEmptyMessage(1);
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.accomplish);
    }

    @Override
    public int getRetryStyle() {
        return 0;
    }
}
