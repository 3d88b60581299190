/*
 * Switches a chat input area between the soft keyboard, emoji board, more panel and hold-to-talk
 * button, keeping the current choice in panelState (0 to 4). A caller attaches it to an activity,
 * binds every view, then calls setup(), which dereferences those views, so binding must come
 * first. Icon clicks, text-field clicks and content touches go through show(), which makes only
 * the view for the chosen state visible and opens or hides the keyboard. Keyboard changes reported
 * from outside arrive through onKeyboardChanged, and both paths report to the optional Listener.
 */
package app.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 聊天输入区：软键盘、表情面板、更多面板和按住说话按钮之间的切换，同一时刻只显示其中一个。
 * 面板状态：0 都不显示，1 软键盘，2 表情，3 更多，4 语音。
 */
public class InputPanelHelper {
    private final Activity activity;
    private Listener listener;
    private View contentView;
    private EditText editText;
    private View emojiBoard;
    private View faceIcon;
    private View morePanel;
    private View moreIcon;
    private View voiceToggle;
    private View voiceButton;
    private int panelState;

    private InputPanelHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Resize mode lets the window shrink when the keyboard opens, and the keyboard starts hidden;
     * the constructor is private, so this is the only way to get a helper.
     */
    public static InputPanelHelper attach(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return new InputPanelHelper(activity);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void bindContentView(View contentView) {
        this.contentView = contentView;
    }

    public void bindEditText(EditText editText) {
        this.editText = editText;
    }

    public void bindEmojiBoard(View emojiBoard) {
        this.emojiBoard = emojiBoard;
    }

    public void bindFaceIcon(View faceIcon) {
        this.faceIcon = faceIcon;
    }

    public void bindMorePanel(View morePanel) {
        this.morePanel = morePanel;
    }

    public void bindMoreIcon(View moreIcon) {
        this.moreIcon = moreIcon;
    }

    public void bindVoiceToggle(View voiceToggle) {
        this.voiceToggle = voiceToggle;
    }

    public void bindVoiceButton(View voiceButton) {
        this.voiceButton = voiceButton;
    }

    /** 绑定完成后设置各按钮的切换 */
    public void setup() {
        // Tapping an icon whose panel is already open goes back to the keyboard instead of closing
        // everything: the face icon in state 2 goes to 1, in any other state to 2.
        faceIcon.setOnClickListener(v -> show(panelState == 2 ? 1 : 2));
        moreIcon.setOnClickListener(v -> show(panelState == 3 ? 1 : 3));
        voiceToggle.setOnClickListener(v -> show(panelState == 4 ? 1 : 4));
        editText.setOnClickListener(v -> show(1));
        // Starts with everything hidden, which also hides the keyboard and fires onPanelHidden.
        show(0);
    }

    /** 点击内容区：收起键盘和面板（返回 false，触摸事件照常传下去） */
    public boolean handleContentTouch() {
        // In voice mode (4) a content touch keeps the hold-to-talk button showing; returning false
        // lets the touch continue to the content view's own handling.
        if (panelState != 4) {
            show(0);
        }
        return false;
    }

    public int getPanelState() {
        return panelState;
    }

    /**
     * Changes only the more panel's visibility; panelState is not updated.
     */
    public void setMorePanelVisible(boolean visible) {
        morePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onKeyboardChanged(boolean isShow, int keyboardHeight) {
        // A shown keyboard sets state 1 and hides both panels, but the voice button and text field
        // keep their current visibility.
        if (isShow) {
            panelState = 1;
            emojiBoard.setVisibility(View.GONE);
            morePanel.setVisibility(View.GONE);
            notifyHeight(keyboardHeight);
        } else if (panelState == 1) {
            panelState = 0;
            notifyHidden();
        }
    }

    private void show(int state) {
        panelState = state;
        emojiBoard.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        morePanel.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        voiceButton.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
        editText.setVisibility(state == 4 ? View.GONE : View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (state == 1) {
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        } else {
            // contentView must be bound here, since its window token is used to hide the keyboard.
            imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        }
        // Panels report onPanelShown without a height; the keyboard's height comes only through
        // onKeyboardChanged, and voice mode reports nothing.
        if (state == 2 || state == 3) {
            if (listener != null) {
                listener.onPanelShown();
            }
        } else if (state == 0) {
            notifyHidden();
        }
    }

    private void notifyHeight(int height) {
        if (listener != null) {
            listener.onPanelHeightChanged(height);
        }
    }

    private void notifyHidden() {
        if (listener != null) {
            listener.onPanelHidden();
        }
    }

    public interface Listener {
        void onPanelShown();

        void onPanelHeightChanged(int height);

        void onPanelHidden();
    }
}
