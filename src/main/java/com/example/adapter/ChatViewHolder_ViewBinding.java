/*
 * Fills the view fields of a ChatViewHolder from an inflated chat item layout and empties them
 * again on request. The constructor looks up each id under source, assigns the result to the
 * matching field and keeps the holder in target. unbind later uses target to set those same fields
 * back to null and then drops it. The views come in a left set and a right set with parallel
 * members for text, image, voice, file, voice call, video, card and web content, plus tvFlagTime
 * and tvRightFlagRevocation.
 */
package com.example.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.view.ProgressBar.RoundProgressBar;
import com.ljs.sxt.R;

/**
 * Implements Butter Knife's Unbinder so the holder's owner can release the views through unbind;
 * one instance serves one target and one binding.
 */
public class ChatViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind relies on a null value here to
   * detect a second call.
   */
  private ChatViewHolder target;

  /**
   * Must run on the main thread, as the annotation marks. Every lookup below searches source and
   * its descendants, so source must contain the whole chat item layout.
   */
  @UiThread
  public ChatViewHolder_ViewBinding(ChatViewHolder target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call finds the id under source and casts it to the given class.
    // It throws with the quoted field text if the id is missing or the cast fails. The lines run
    // in order, so a failure leaves the fields above already set and those below untouched.
    target.tvFlagTime = Utils.findRequiredViewAsType(source, R.id.tvFlagTime, "field 'tvFlagTime'", TextView.class);
    target.tvRightFlagRevocation = Utils.findRequiredViewAsType(source, R.id.tvRightFlagRevocation, "field 'tvRightFlagRevocation'", TextView.class);
    // Left-side group starts here. Each field name must stay in step with its quoted string and
    // with its null line in unbind, since nothing checks them against each other.
    target.ivLeftAvatar = Utils.findRequiredViewAsType(source, R.id.ivLeftAvatar, "field 'ivLeftAvatar'", ImageView.class);
    target.messageTypeLeftTextTV = Utils.findRequiredViewAsType(source, R.id.messageTypeLeftTextTV, "field 'messageTypeLeftTextTV'", TextView.class);
    // Image views: the content image, a failure icon with no right-side twin, and a
    // RoundProgressBar. The cast requires that exact project class rather than any progress view.
    target.ivLeftImageContent = Utils.findRequiredViewAsType(source, R.id.ivLeftImageContent, "field 'ivLeftImageContent'", ImageView.class);
    target.ivLeftImageDownLoadFailed = Utils.findRequiredViewAsType(source, R.id.ivLeftImageDownLoadFailed, "field 'ivLeftImageDownLoadFailed'", ImageView.class);
    target.rpbLeftImageLoading = Utils.findRequiredViewAsType(source, R.id.rpbLeftImageLoading, "field 'rpbLeftImageLoading'", RoundProgressBar.class);
    target.messageTypeLeftFilePicRl = Utils.findRequiredViewAsType(source, R.id.messageTypeLeftFilePicRl, "field 'messageTypeLeftFilePicRl'", RelativeLayout.class);
    // The left voice size label is bound further down as tvVoiceSize, without the Left prefix that
    // its twin tvRightVoiceSize carries.
    target.ivLeftVoicePlay = Utils.findRequiredViewAsType(source, R.id.ivLeftVoicePlay, "field 'ivLeftVoicePlay'", ImageView.class);
    target.messageTypeLeftVoiceMessageRl = Utils.findRequiredViewAsType(source, R.id.messageTypeLeftVoiceMessageRl, "field 'messageTypeLeftVoiceMessageRl'", RelativeLayout.class);
    // File views, ending with their container; sbLeftFileProgress must be a SeekBar in the layout,
    // or binding throws.
    target.ivLeftFileType = Utils.findRequiredViewAsType(source, R.id.ivLeftFileType, "field 'ivLeftFileType'", ImageView.class);
    target.tvLeftFileName = Utils.findRequiredViewAsType(source, R.id.tvLeftFileName, "field 'tvLeftFileName'", TextView.class);
    target.tvLeftFileSize = Utils.findRequiredViewAsType(source, R.id.tvLeftFileSize, "field 'tvLeftFileSize'", TextView.class);
    target.sbLeftFileProgress = Utils.findRequiredViewAsType(source, R.id.sbLeftFileProgress, "field 'sbLeftFileProgress'", SeekBar.class);
    target.messageTypeLeftFileOtherLl = Utils.findRequiredViewAsType(source, R.id.messageTypeLeftFileOtherLl, "field 'messageTypeLeftFileOtherLl'", LinearLayout.class);
    target.llLeftContent = Utils.findRequiredViewAsType(source, R.id.llLeftContent, "field 'llLeftContent'", LinearLayout.class);
    target.tvVoiceSize = Utils.findRequiredViewAsType(source, R.id.tvVoiceSize, "field 'tvVoiceSize'", TextView.class);
    // findRequiredView skips the cast, so vVoiceUnReadFlag accepts any View subclass in the
    // layout; it is the only field in this binder bound this way.
    target.vVoiceUnReadFlag = Utils.findRequiredView(source, R.id.vVoiceUnReadFlag, "field 'vVoiceUnReadFlag'");
    target.rlLeft = Utils.findRequiredViewAsType(source, R.id.rlLeft, "field 'rlLeft'", RelativeLayout.class);
    // Right-side group mirrors the left, with the same widget class for each twin, but it has no
    // counterpart to ivLeftImageDownLoadFailed.
    target.ivRightAvatar = Utils.findRequiredViewAsType(source, R.id.ivRightAvatar, "field 'ivRightAvatar'", ImageView.class);
    target.messageTypeRightTextTV = Utils.findRequiredViewAsType(source, R.id.messageTypeRightTextTV, "field 'messageTypeRightTextTV'", TextView.class);
    target.ivRightImageContent = Utils.findRequiredViewAsType(source, R.id.ivRightImageContent, "field 'ivRightImageContent'", ImageView.class);
    target.rpbRightImageLoading = Utils.findRequiredViewAsType(source, R.id.rpbRightImageLoading, "field 'rpbRightImageLoading'", RoundProgressBar.class);
    target.messageTypeRightFilePicRl = Utils.findRequiredViewAsType(source, R.id.messageTypeRightFilePicRl, "field 'messageTypeRightFilePicRl'", RelativeLayout.class);
    target.ivRightVoicePlay = Utils.findRequiredViewAsType(source, R.id.ivRightVoicePlay, "field 'ivRightVoicePlay'", ImageView.class);
    target.messageTypeRightVoiceMessageRl = Utils.findRequiredViewAsType(source, R.id.messageTypeRightVoiceMessageRl, "field 'messageTypeRightVoiceMessageRl'", RelativeLayout.class);
    target.ivRightFileType = Utils.findRequiredViewAsType(source, R.id.ivRightFileType, "field 'ivRightFileType'", ImageView.class);
    target.tvRightFileName = Utils.findRequiredViewAsType(source, R.id.tvRightFileName, "field 'tvRightFileName'", TextView.class);
    target.tvRightFileSize = Utils.findRequiredViewAsType(source, R.id.tvRightFileSize, "field 'tvRightFileSize'", TextView.class);
    target.messageTypeRightFileOtherLl = Utils.findRequiredViewAsType(source, R.id.messageTypeRightFileOtherLl, "field 'messageTypeRightFileOtherLl'", LinearLayout.class);
    target.llRightContent = Utils.findRequiredViewAsType(source, R.id.llRightContent, "field 'llRightContent'", LinearLayout.class);
    target.tvRightVoiceSize = Utils.findRequiredViewAsType(source, R.id.tvRightVoiceSize, "field 'tvRightVoiceSize'", TextView.class);
    // sbRightFileProgress is bound after the voice size label rather than with the other right
    // file views. The order only decides which missing id is reported first and which fields are
    // already set when one fails.
    target.sbRightFileProgress = Utils.findRequiredViewAsType(source, R.id.sbRightFileProgress, "field 'sbRightFileProgress'", SeekBar.class);
    target.rlRight = Utils.findRequiredViewAsType(source, R.id.rlRight, "field 'rlRight'", RelativeLayout.class);
    // User name labels for both sides, then the voice call containers with their icon and text,
    // right side first.
    target.tvLeftUserName = Utils.findRequiredViewAsType(source, R.id.tvLeftUserName, "field 'tvLeftUserName'", TextView.class);
    target.tvRightUserName = Utils.findRequiredViewAsType(source, R.id.tvRightUserName, "field 'tvRightUserName'", TextView.class);
    target.messageTypeRightVoiceCallLl = Utils.findRequiredViewAsType(source, R.id.messageTypeRightVoiceCallLl, "field 'messageTypeRightVoiceCallLl'", LinearLayout.class);
    target.ivRightVoiceCall = Utils.findRequiredViewAsType(source, R.id.ivRightVoiceCall, "field 'ivRightVoiceCall'", ImageView.class);
    target.tvRightVoiceCall = Utils.findRequiredViewAsType(source, R.id.tvRightVoiceCall, "field 'tvRightVoiceCall'", TextView.class);
    target.messageTypeLeftVoiceCallLl = Utils.findRequiredViewAsType(source, R.id.messageTypeLeftVoiceCallLl, "field 'messageTypeLeftVoiceCallLl'", LinearLayout.class);
    target.ivLeftVoiceCall = Utils.findRequiredViewAsType(source, R.id.ivLeftVoiceCall, "field 'ivLeftVoiceCall'", ImageView.class);
    target.tvLeftVoiceCall = Utils.findRequiredViewAsType(source, R.id.tvLeftVoiceCall, "field 'tvLeftVoiceCall'", TextView.class);
    // The send status icon and message status label exist only on the right side.
    target.ivRightSendStatus = Utils.findRequiredViewAsType(source, R.id.ivRightSendStatus, "field 'ivRightSendStatus'", ImageView.class);
    target.tvRightMsgStatus = Utils.findRequiredViewAsType(source, R.id.tvRightMsgStatus, "field 'tvRightMsgStatus'", TextView.class);
    // Video flag icons, one per side.
    target.ivLeftVideoFlag = Utils.findRequiredViewAsType(source, R.id.ivLeftVideoFlag, "field 'ivLeftVideoFlag'", ImageView.class);
    target.ivRightVideoFlag = Utils.findRequiredViewAsType(source, R.id.ivRightVideoFlag, "field 'ivRightVideoFlag'", ImageView.class);
    // Card views: each side has a CardView container plus hint, state and price labels. The cast
    // needs the androidx CardView, matching the import.
    target.messageTypeLeftCardVipCv = Utils.findRequiredViewAsType(source, R.id.messageTypeLeftCardVipCv, "field 'messageTypeLeftCardVipCv'", CardView.class);
    target.cardHintLeftTv = Utils.findRequiredViewAsType(source, R.id.cardHintLeftTv, "field 'cardHintLeftTv'", TextView.class);
    target.cardStateLeftTv = Utils.findRequiredViewAsType(source, R.id.cardStateLeftTv, "field 'cardStateLeftTv'", TextView.class);
    target.cardPriceLeftTv = Utils.findRequiredViewAsType(source, R.id.cardPriceLeftTv, "field 'cardPriceLeftTv'", TextView.class);
    target.messageTypeRightCardVipCv = Utils.findRequiredViewAsType(source, R.id.messageTypeRightCardVipCv, "field 'messageTypeRightCardVipCv'", CardView.class);
    target.cardHintRightTv = Utils.findRequiredViewAsType(source, R.id.cardHintRightTv, "field 'cardHintRightTv'", TextView.class);
    target.cardStateRightTv = Utils.findRequiredViewAsType(source, R.id.cardStateRightTv, "field 'cardStateRightTv'", TextView.class);
    target.cardPriceRightTv = Utils.findRequiredViewAsType(source, R.id.cardPriceRightTv, "field 'cardPriceRightTv'", TextView.class);
    // Web content views per side: container, title, text and image.
    target.messageTypeLeftWebLl = Utils.findRequiredViewAsType(source, R.id.messageTypeLeftWebLl, "field 'messageTypeLeftWebLl'", LinearLayout.class);
    target.tvLeftWebTitle = Utils.findRequiredViewAsType(source, R.id.tvLeftWebTitle, "field 'tvLeftWebTitle'", TextView.class);
    target.tvLeftWebText = Utils.findRequiredViewAsType(source, R.id.tvLeftWebText, "field 'tvLeftWebText'", TextView.class);
    target.ivLeftWebImg = Utils.findRequiredViewAsType(source, R.id.ivLeftWebImg, "field 'ivLeftWebImg'", ImageView.class);
    target.messageTypeRightWebLl = Utils.findRequiredViewAsType(source, R.id.messageTypeRightWebLl, "field 'messageTypeRightWebLl'", LinearLayout.class);
    target.tvRightWebTitle = Utils.findRequiredViewAsType(source, R.id.tvRightWebTitle, "field 'tvRightWebTitle'", TextView.class);
    target.tvRightWebText = Utils.findRequiredViewAsType(source, R.id.tvRightWebText, "field 'tvRightWebText'", TextView.class);
    target.ivRightWebImg = Utils.findRequiredViewAsType(source, R.id.ivRightWebImg, "field 'ivRightWebImg'", ImageView.class);
  }

  /**
   * Releases the bindings; the annotation requires overriding versions to call this one. A second
   * call throws IllegalStateException rather than doing nothing.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Reads target into a local so the field can be cleared before the views are released.
    ChatViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields below, which is what makes a second call hit the check above.
    this.target = null;

    // Nulls each field the constructor assigned, in the same order, so the holder keeps no
    // references to the views after unbind. Any field added to the constructor needs its line here
    // too.
    target.tvFlagTime = null;
    target.tvRightFlagRevocation = null;
    target.ivLeftAvatar = null;
    target.messageTypeLeftTextTV = null;
    target.ivLeftImageContent = null;
    target.ivLeftImageDownLoadFailed = null;
    target.rpbLeftImageLoading = null;
    target.messageTypeLeftFilePicRl = null;
    target.ivLeftVoicePlay = null;
    target.messageTypeLeftVoiceMessageRl = null;
    target.ivLeftFileType = null;
    target.tvLeftFileName = null;
    target.tvLeftFileSize = null;
    target.sbLeftFileProgress = null;
    target.messageTypeLeftFileOtherLl = null;
    target.llLeftContent = null;
    target.tvVoiceSize = null;
    target.vVoiceUnReadFlag = null;
    target.rlLeft = null;
    target.ivRightAvatar = null;
    target.messageTypeRightTextTV = null;
    target.ivRightImageContent = null;
    target.rpbRightImageLoading = null;
    target.messageTypeRightFilePicRl = null;
    target.ivRightVoicePlay = null;
    target.messageTypeRightVoiceMessageRl = null;
    target.ivRightFileType = null;
    target.tvRightFileName = null;
    target.tvRightFileSize = null;
    target.messageTypeRightFileOtherLl = null;
    target.llRightContent = null;
    target.tvRightVoiceSize = null;
    target.sbRightFileProgress = null;
    target.rlRight = null;
    target.tvLeftUserName = null;
    target.tvRightUserName = null;
    target.messageTypeRightVoiceCallLl = null;
    target.ivRightVoiceCall = null;
    target.tvRightVoiceCall = null;
    target.messageTypeLeftVoiceCallLl = null;
    target.ivLeftVoiceCall = null;
    target.tvLeftVoiceCall = null;
    target.ivRightSendStatus = null;
    target.tvRightMsgStatus = null;
    target.ivLeftVideoFlag = null;
    target.ivRightVideoFlag = null;
    target.messageTypeLeftCardVipCv = null;
    target.cardHintLeftTv = null;
    target.cardStateLeftTv = null;
    target.cardPriceLeftTv = null;
    target.messageTypeRightCardVipCv = null;
    target.cardHintRightTv = null;
    target.cardStateRightTv = null;
    target.cardPriceRightTv = null;
    target.messageTypeLeftWebLl = null;
    target.tvLeftWebTitle = null;
    target.tvLeftWebText = null;
    target.ivLeftWebImg = null;
    target.messageTypeRightWebLl = null;
    target.tvRightWebTitle = null;
    target.tvRightWebText = null;
    target.ivRightWebImg = null;
  }
}
