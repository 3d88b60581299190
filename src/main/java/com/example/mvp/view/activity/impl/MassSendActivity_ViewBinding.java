/*
 * Connects MassSendActivity's view fields to the views under a given root. The constructor looks
 * up each id, checks its type, stores it in the matching field, and routes send-button clicks to
 * onClick. unbind reverses this by clearing every field and the click listener, and it may run
 * only once.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.view.EditText.MaxLengthEditText;
import com.ljs.sxt.R;
import com.selrelio.ui.emoji.EmojiKeyboard;

public class MassSendActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the binding as released.
   */
  private MassSendActivity target;

  /**
   * Kept only so unbind can remove the click listener from the send button.
   */
  private View btnSendView;

  @UiThread
  public MassSendActivity_ViewBinding(final MassSendActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field when the id is missing or has
    // another type, so the layout must contain all nineteen views.
    target.tvCountHint = Utils.findRequiredViewAsType(source, R.id.tvCountHint, "field 'tvCountHint'", TextView.class);
    target.tvRosters = Utils.findRequiredViewAsType(source, R.id.tvRosters, "field 'tvRosters'", TextView.class);
    target.ibVoiceTextChange = Utils.findRequiredViewAsType(source, R.id.ibVoiceTextChange, "field 'ibVoiceTextChange'", ImageView.class);
    target.etInputChatText = Utils.findRequiredViewAsType(source, R.id.etInputChatText, "field 'etInputChatText'", MaxLengthEditText.class);
    target.ibFaceIcon = Utils.findRequiredViewAsType(source, R.id.ibFaceIcon, "field 'ibFaceIcon'", ImageView.class);
    target.ibMoreIcon = Utils.findRequiredViewAsType(source, R.id.ibMoreIcon, "field 'ibMoreIcon'", ImageView.class);
    target.btnVoice = Utils.findRequiredViewAsType(source, R.id.btnVoice, "field 'btnVoice'", Button.class);
    // The send button is found and cast in two steps because the same view also gets the click
    // listener; the debouncing listener passes clicks to onClick, where the empty-text check and
    // sending happen.
    view = Utils.findRequiredView(source, R.id.btnSend, "field 'btnSend' and method 'onClick'");
    target.btnSend = Utils.castView(view, R.id.btnSend, "field 'btnSend'", Button.class);
    btnSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llDisplayContent = Utils.findRequiredViewAsType(source, R.id.llDisplayContent, "field 'llDisplayContent'", LinearLayout.class);
    target.llInputBar = Utils.findRequiredViewAsType(source, R.id.llInputBar, "field 'llInputBar'", LinearLayout.class);
    target.llMore = Utils.findRequiredViewAsType(source, R.id.llMore, "field 'llMore'", LinearLayout.class);
    target.emojiBoard = Utils.findRequiredViewAsType(source, R.id.emojiBoard, "field 'emojiBoard'", EmojiKeyboard.class);
    target.ivRecording = Utils.findRequiredViewAsType(source, R.id.iv_recording, "field 'ivRecording'", ImageView.class);
    target.ivVolume = Utils.findRequiredViewAsType(source, R.id.ivVolume, "field 'ivVolume'", ImageView.class);
    target.rlRecording = Utils.findRequiredViewAsType(source, R.id.rlRecording, "field 'rlRecording'", RelativeLayout.class);
    target.rcdCancel = Utils.findRequiredViewAsType(source, R.id.rcd_cancel, "field 'rcdCancel'", ImageView.class);
    target.rlRecordCancel = Utils.findRequiredViewAsType(source, R.id.rlRecordCancel, "field 'rlRecordCancel'", RelativeLayout.class);
    target.llRecordGroup = Utils.findRequiredViewAsType(source, R.id.llRecordGroup, "field 'llRecordGroup'", LinearLayout.class);
    target.tvRecordingText = Utils.findRequiredViewAsType(source, R.id.tvRecordingText, "field 'tvRecordingText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MassSendActivity target = this.target;
    // A second call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCountHint = null;
    target.tvRosters = null;
    target.ibVoiceTextChange = null;
    target.etInputChatText = null;
    target.ibFaceIcon = null;
    target.ibMoreIcon = null;
    target.btnVoice = null;
    target.btnSend = null;
    target.llDisplayContent = null;
    target.llInputBar = null;
    target.llMore = null;
    target.emojiBoard = null;
    target.ivRecording = null;
    target.ivVolume = null;
    target.rlRecording = null;
    target.rcdCancel = null;
    target.rlRecordCancel = null;
    target.llRecordGroup = null;
    target.tvRecordingText = null;

    // Removing the listener drops the reference from the view back to the activity.
    btnSendView.setOnClickListener(null);
    btnSendView = null;
  }
}
