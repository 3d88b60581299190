/*
 * Binds the chat screen's layout views into ChatActivity's fields and sends clicks on eight of
 * them to the activity's single onClick handler; unbind undoes both. The constructor looks up each
 * id under source and casts it to the field's declared type. For each clickable view it also keeps
 * the view in a private field here. unbind is meant to run once after the constructor. It first
 * nulls the activity's fields, then detaches the click listeners through those private copies,
 * because the activity's own references are already gone by then.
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
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.view.EditText.MaxLengthEditText;
import com.ljs.sxt.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.selrelio.ui.emoji.EmojiKeyboard;
import com.selrelio.ui.pagerindicator.CirclePageIndicator;

import me.crosswall.lib.coverflow.core.PagerContainer;

public class ChatActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the bound views. It is null after unbind, and that null is how a second
   * unbind call is detected.
   */
  private ChatActivity target;

  /**
   * This and the other seven View fields are private copies of the clickable views. They are held
   * only so that unbind can remove each listener after the matching activity field has been
   * nulled.
   */
  private View btnVoiceView;

  private View recyclerViewView;

  private View btnSendView;

  private View ibMoreIconView;

  private View ibVoiceTextChangeView;

  private View ibFaceIconView;

  private View unBottomMessageHintView;

  private View newMessageFlagView;

  /**
   * Must run on the UI thread. Each required lookup throws an exception naming the field (from the
   * description string) if the id is missing under source or the view has another type. So a
   * layout that drops or retypes one of these ids fails at bind time instead of leaving a null
   * field.
   */
  @UiThread
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'rlContent'", RelativeLayout.class);
    // A clickable view is looked up once with findRequiredView and then cast. The same View object
    // is stored both in the activity field and in recyclerViewView for unbind.
    view = Utils.findRequiredView(source, R.id.recyclerView, "field 'recyclerView' and method 'onClick'");
    target.recyclerView = Utils.castView(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    recyclerViewView = view;
    // DebouncingOnClickListener ignores clicks that arrive while an earlier click is still being
    // debounced, so a quick double tap reaches onClick once. Every one of these listeners passes
    // the clicked view, and the shared onClick must work out the source itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smartRefreshLayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.ibVoiceTextChange, "field 'ibVoiceTextChange' and method 'onClick'");
    target.ibVoiceTextChange = Utils.castView(view, R.id.ibVoiceTextChange, "field 'ibVoiceTextChange'", ImageView.class);
    ibVoiceTextChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // etInputChatText is bound without a click listener, so no private copy of it is kept here.
    target.etInputChatText = Utils.findRequiredViewAsType(source, R.id.etInputChatText, "field 'etInputChatText'", MaxLengthEditText.class);
    view = Utils.findRequiredView(source, R.id.ibFaceIcon, "field 'ibFaceIcon' and method 'onClick'");
    target.ibFaceIcon = Utils.castView(view, R.id.ibFaceIcon, "field 'ibFaceIcon'", ImageView.class);
    ibFaceIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ibMoreIcon, "field 'ibMoreIcon' and method 'onClick'");
    target.ibMoreIcon = Utils.castView(view, R.id.ibMoreIcon, "field 'ibMoreIcon'", ImageView.class);
    ibMoreIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnVoice, "field 'btnVoice' and method 'onClick'");
    target.btnVoice = Utils.castView(view, R.id.btnVoice, "field 'btnVoice'", Button.class);
    btnVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSend, "field 'btnSend' and method 'onClick'");
    target.btnSend = Utils.castView(view, R.id.btnSend, "field 'btnSend'", Button.class);
    btnSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.unBottomMessageHint, "field 'unBottomMessageHint' and method 'onClick'");
    target.unBottomMessageHint = Utils.castView(view, R.id.unBottomMessageHint, "field 'unBottomMessageHint'", TextView.class);
    unBottomMessageHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The emoji, record, volume, pager and list views below are field-only bindings.
    // newMessageFlag is the one clickable view among them.
    target.emojiBoard = Utils.findRequiredViewAsType(source, R.id.emojiBoard, "field 'emojiBoard'", EmojiKeyboard.class);
    target.llMore = Utils.findRequiredViewAsType(source, R.id.llMore, "field 'llMore'", LinearLayout.class);
    target.llRecordGroup = Utils.findRequiredViewAsType(source, R.id.llRecordGroup, "field 'llRecordGroup'", LinearLayout.class);
    target.rlRecording = Utils.findRequiredViewAsType(source, R.id.rlRecording, "field 'rlRecording'", RelativeLayout.class);
    target.rlRecordCancel = Utils.findRequiredViewAsType(source, R.id.rlRecordCancel, "field 'rlRecordCancel'", RelativeLayout.class);
    target.tvRecordingText = Utils.findRequiredViewAsType(source, R.id.tvRecordingText, "field 'tvRecordingText'", TextView.class);
    target.tvRecordCancelText = Utils.findRequiredViewAsType(source, R.id.tvRecordCancelText, "field 'tvRecordCancelText'", TextView.class);
    target.ivVolume = Utils.findRequiredViewAsType(source, R.id.ivVolume, "field 'ivVolume'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.newMessageFlag, "field 'newMessageFlag' and method 'onClick'");
    target.newMessageFlag = Utils.castView(view, R.id.newMessageFlag, "field 'newMessageFlag'", TextView.class);
    newMessageFlagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.pager_container = Utils.findRequiredViewAsType(source, R.id.pager_container, "field 'pager_container'", PagerContainer.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CirclePageIndicator.class);
    target.rlChatList = Utils.findRequiredViewAsType(source, R.id.rlChatList, "field 'rlChatList'", LinearLayout.class);
  }

  /**
   * Clears everything the constructor set. target is read and nulled before any other work, so a
   * second call throws IllegalStateException. A subclass that overrides this must call super, as
   * CallSuper marks.
   */
  @Override
  @CallSuper
  public void unbind() {
    ChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields stops the activity from holding the view tree through
    // these references.
    target.rlContent = null;
    target.recyclerView = null;
    target.smartRefreshLayout = null;
    target.ibVoiceTextChange = null;
    target.etInputChatText = null;
    target.ibFaceIcon = null;
    target.ibMoreIcon = null;
    target.btnVoice = null;
    target.btnSend = null;
    target.unBottomMessageHint = null;
    target.emojiBoard = null;
    target.llMore = null;
    target.llRecordGroup = null;
    target.rlRecording = null;
    target.rlRecordCancel = null;
    target.tvRecordingText = null;
    target.tvRecordCancelText = null;
    target.ivVolume = null;
    target.newMessageFlag = null;
    target.pager_container = null;
    target.indicator = null;
    target.rlChatList = null;

    // Each listener captures target, so removing it drops the view's link back to the activity.
    // The private copies are used here because the activity fields were nulled above.
    recyclerViewView.setOnClickListener(null);
    recyclerViewView = null;
    ibVoiceTextChangeView.setOnClickListener(null);
    ibVoiceTextChangeView = null;
    ibFaceIconView.setOnClickListener(null);
    ibFaceIconView = null;
    ibMoreIconView.setOnClickListener(null);
    ibMoreIconView = null;
    btnVoiceView.setOnClickListener(null);
    btnVoiceView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;
    unBottomMessageHintView.setOnClickListener(null);
    unBottomMessageHintView = null;
    newMessageFlagView.setOnClickListener(null);
    newMessageFlagView = null;
  }
}
