/*
 * Binds a list of Chat records into chat rows and turns taps, long presses and avatar clicks into
 * calls on the hosting ChatActivity, plus in-place voice playback. Every bind runs the same steps:
 * resetViewHolder hides every sub-view, the row is matched to a notice branch that returns early
 * or to a left/right bubble, and only the views for that message type are made visible again.
 * Voice playback state lives in three places that must stay in step: playingPackageId names the
 * playing message, VoiceAnimator owns the single animating icon, and the VoicePlayer singleton
 * plays the audio. stopVoicePlayback resets all three, and playVoice and the player callbacks go
 * through it, so a rebound row can restore its animation from playingPackageId alone. The Context
 * must be a ChatActivity, because most actions cast to it.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.example.app.SyimApp;
import com.example.bean.Chat;
import com.example.bean.OfflineFileMessageContent;
import com.example.bean.PreferentialCard;
import com.example.bean.Utils.ChatUtil;
import com.example.mvp.view.activity.impl.AvatarActivity;
import com.example.mvp.view.activity.impl.ChatActivity;
import com.example.view.ClickRepeatListener;
import com.example.view.DoubleTapHelper;
import com.ljs.sxt.R;
import com.selrelio.emoji.util.EmojiTransformationUtil;

import app.common.Feature;
import app.common.FeatureChecker;
import imageloader.ImageLoader;
import log.Logger2;
import app.media.VoicePlayer;
import app.util.DateUtils;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.MoneyFormatter;
import app.util.ServerChecks;
import app.util.SpanHelper;
import app.core.util.avatar.AvatarLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * RecyclerView adapter with one view type. Each ChatViewHolder carries both the left and the right
 * layout, and binding chooses which side to show.
 */
public class ChatAdapter extends RecyclerView.Adapter {
    private static final String logTag = "a";
    private Context context;
    /**
     * This is the caller's own list object, not a copy. removeChat edits it in place, and
     * onBindViewHolder reads the previous element to decide on time labels.
     */
    private List<Chat> chatList;
    /**
     * A single Animation instance shared by every row whose send status shows the spinning icon.
     * Cancelling it in stopAll stops all those rows together.
     */
    private Animation loadingAnimation;
    /**
     * Process-wide player taken from VoicePlayer.getInstance(). Playback started from one adapter
     * shares this player with any other code that uses the singleton.
     */
    VoicePlayer voicePlayer;
    /**
     * Only read during binding. When true, group rows show the sender name on both sides. When
     * false, only left-side rows show it.
     */
    private boolean showSenderName;

    /**
     * 正在播放的语音消息ID
     */
    private String playingPackageId;

    /**
     * 语音播放动画
     */
    private final VoiceAnimator voiceAnimator = new VoiceAnimator();

    /**
     * 播放回调
     */
    private VoicePlayer.PlaybackListener playerCallback = new VoicePlayer.PlaybackListener() {
        @Override
        public void onStart() {
            if (playbackListener != null) {
                playbackListener.onStart();
            }
        }

        // The adapter's own voice state is reset first. The optional external listener is then
        // told that playback completed.
        @Override
        public void onComplete() {
            stopVoicePlayback();
            if (playbackListener != null) {
                playbackListener.onComplete();
            }
        }

        // Handled like completion: the playing id and the animated icon are reset before the
        // external listener hears about the stop.
        @Override
        public void onStop() {
            stopVoicePlayback();
            if (playbackListener != null) {
                playbackListener.onStop();
            }
        }
    };
    /**
     * Optional listener set through setPlaybackListener. Every callback checks it for null, so
     * leaving it unset is allowed.
     */
    private VoicePlayer.PlaybackListener playbackListener;
    /**
     * Overwritten on every bind that builds a clickable notice. Each span is attached to its own
     * row's text, so this field only ever holds the most recent one.
     */
    private ClickableSpan nameClickSpan;

    /**
     * 头像点击过滤器
     */
    private ClickRepeatListener.ClickFilter touchFilter = new ClickRepeatListener.ClickFilter() {
        // Returns false only when the beta feature flag is on and the click count is 1. Every
        // other combination returns true.
        @Override
        public boolean shouldDelay(View v, int clickCount) {
            return !SyimApp.isBetaFeatureEnabled() || clickCount != 1;
        }
    };

    /**
     * Keeps references to the context and the list, and prepares the spinning send-status
     * animation once so that every bind reuses it.
     */
    public ChatAdapter(Context context, List<Chat> chatList) {
        super();
        this.context = context;
        this.chatList = chatList;
        voicePlayer = VoicePlayer.getInstance();

        // The linear interpolator makes the rotation run at a constant rate. Without it, the
        // default acceleration would make every loop speed up and slow down.
        loadingAnimation = AnimationUtils.loadAnimation(this.context, R.anim.anim_round_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        loadingAnimation.setInterpolator(lir);
    }

    @Override
    public long getItemId(int position) {
        // 返回每一项的Id
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows instead of throwing.
        return this.chatList == null ? 0 : this.chatList.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 将xml转化为View
        View v = LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false);
        // viewType is ignored. Every row inflates the same item_chat layout and is configured
        // entirely in onBindViewHolder.
        ChatViewHolder holder = new ChatViewHolder(v);
        return holder;
    }

    /**
     * Binding is order-dependent. resetViewHolder must run first because recycled holders keep
     * whatever was visible before. Notice rows (types -1, 7 and 6, plus send status 161) fill only
     * the centred notice text and return early. All other rows set their side, avatar and send
     * status, then open exactly one content block chosen by message type.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder ch, int position) {
        final ChatViewHolder viewHolder = (ChatViewHolder) ch;

        // 重置布局
        resetViewHolder(viewHolder);

        // The bound position is stored on the Chat object itself, so it changes whenever the same
        // Chat is rebound at a new position.
        final Chat chat = chatList.get(position);
        chat.setBindViewPosition(position);

        // The time label's tag holds the position as a string, which lets code handling that view
        // find the row it belongs to.
        viewHolder.getFlagTime().setTag(String.valueOf(position));

        // The first row always shows its time. Every later row compares its time with the row
        // directly above it.
        if (position == 0) {
            String time = DateUtils.formatMillis(chat.getDate());
            viewHolder.getFlagTime().setText(time);
            viewHolder.getFlagTime().setVisibility(View.VISIBLE);
        } else {
            // 两个消息间隔2分钟显示时间
            long elapsed = chat.getDate() - chatList.get(position - 1).getDate();
            // The threshold is 120000 ms. For example, with the previous message at 10:00:00 and
            // this one at 10:01:59, elapsed is 119000 and no label is shown, while 10:02:00 gives
            // exactly 120000 and the label appears.
            if (elapsed >= 2 * 60 * 1000) {
                String time = DateUtils.formatMillis(chat.getDate());
                viewHolder.getFlagTime().setText(time);
                viewHolder.getFlagTime().setVisibility(View.VISIBLE);
            }
        }

        // Tracks whether the clickable version of the notice was set, so the plain-text fallback
        // below is skipped in that case.
        boolean hasSet = false;
        // Type -1 rows show their content as a centred notice. A long press offers only the delete
        // option, because showMessageMenu reduces type -1 to delete.
        if (chat.getMessageType() == -1) {
            TextView revocationFlag = viewHolder.getRevocationFlag();
            revocationFlag.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(viewHolder, chat);
                    return true;
                }
            });

            // Only send status 168 is checked for the friend-verify phrase. Any other status, or
            // content without the phrase, falls through to the plain text.
            if (chat.getSendStatus() == 168) {
                String flag = context.getString(R.string.send_friend_verify);
                if (chat.getContent().contains(flag)) {
                    hasSet = true;

                    revocationFlag.setHighlightColor(Color.parseColor("#FF0000"));
                    SpannableString ss = new SpannableString(chat.getContent());
                    // lastIndexOf is used so that, if the phrase appears more than once, only its
                    // final occurrence becomes clickable.
                    int start = chat.getContent().lastIndexOf(flag);

                    nameClickSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            requestFriendVerify(chat);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.parseColor("#495F8D"));
                        }
                    };
                    // The span covers exactly the phrase. For example, a 12-character phrase
                    // starting at index 30 spans characters 30 to 41, and because the span is
                    // EXCLUSIVE_EXCLUSIVE, text typed at either edge would not extend it.
                    ss.setSpan(nameClickSpan, start, start + flag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    revocationFlag.setText(ss);
                    // A ClickableSpan only receives taps when the TextView has LinkMovementMethod.
                    // Without this call, the colored phrase would show but do nothing.
                    revocationFlag.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

            if (false == hasSet) {
                revocationFlag.setText(chat.getContent());
            }

            // Notice rows end here, so none of the bubble, avatar or content logic below runs for
            // them.
            return;
        }

        // Type 7 rows build a cleared-history notice from the message date and a count. The
        // content must parse as a decimal integer, otherwise Integer.valueOf throws
        // NumberFormatException during binding.
        if (chat.getMessageType() == 7) {
            TextView revocationFlag = viewHolder.getRevocationFlag();
            revocationFlag.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(viewHolder, chat);
                    return true;
                }
            });
            String dateString = DateUtils.formatDate(new Date(chat.getDate()), 1);
            String text = context.getString(R.string.chats_cleared, dateString, Integer.valueOf(chat.getContent()));
            revocationFlag.setText(text);
            return;
        }

        // Type 6 rows are recognised only by the content code "I01". Any other content is
        // rewritten to type 100 on the Chat object itself and then falls through, rendering as the
        // unsupported-message bubble.
        if (chat.getMessageType() == 6) {
            TextView revocationFlag = viewHolder.getRevocationFlag();
            revocationFlag.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(viewHolder, chat);
                    return true;
                }
            });

            // The Chat's stored content is replaced with the localized reminder string, which is
            // then searched for the focus phrase that becomes clickable.
            if ("I01".equals(chat.getContent())) {
                chat.setContent(context.getString(R.string.voip_remind));

                String flag = context.getString(R.string.voip_remind_click_focus);
                // If the localized reminder text lacks the focus phrase, nothing is set on the
                // notice view before returning.
                if (!TextUtils.isEmpty(chat.getContent()) && chat.getContent().contains(flag)) {
                    revocationFlag.setHighlightColor(Color.parseColor("#FF0000"));
                    SpannableString ss = new SpannableString(chat.getContent());
                    int start = chat.getContent().lastIndexOf(flag);
                    nameClickSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            onVoipRemindClick(chat);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.parseColor("#495F8D"));
                        }
                    };
                    ss.setSpan(nameClickSpan, start, start + flag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    revocationFlag.setText(ss);
                    revocationFlag.setMovementMethod(LinkMovementMethod.getInstance());
                }

                return;
            }
            // 未知内容按不支持的消息类型显示
            chat.setMessageType(100);
        }

        // Status 161 rows replace the bubble with a notice. The wording depends on whether the
        // message was the user's own (direction 1), a group member's (which names the sender), or
        // the other party's in a one-to-one chat.
        if (chat.getSendStatus() == 161) {
            TextView revocationFlag = viewHolder.getRevocationFlag();
            revocationFlag.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(viewHolder, chat);
                    return true;
                }
            });

            if (chat.getDirection() == 1) {
                revocationFlag.setText(context.getString(R.string.you_revocation_a_message));
            } else {
                if (chat.isGroup()) {
                    revocationFlag.setText(context.getString(R.string.somebody_revocation_a_message, chat.getShowName()));

                } else {
                    revocationFlag.setText(R.string.opposite_revocation_a_message);
                }
            }
            return;
        }

        // setSide decides which half of the layout is used. Every isLeft() check later in this
        // method depends on this call.
        viewHolder.setSide(chat.getDirection());
        viewHolder.showContent();


        // 群聊时显示聊天对象的名字
        if (chat.isGroup()) {
            // Names are only filled in for group chats. The reset earlier left both name views
            // hidden, and setting text here does not by itself change that.
            if (showSenderName) {
                // 群聊时显示所有人昵称
                viewHolder.getUserNameText().setText(chat.getShowName());
            } else if (viewHolder.isLeft()) {
                // 群聊时只显示对方昵称
                viewHolder.getUserNameText().setText(chat.getShowName());
            }
        }

        // These two listeners are created once per bind and reused on the image view below, so
        // that taps on a picture behave the same as taps on its bubble.
        final View.OnClickListener messageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMessageClick(viewHolder, chat, viewHolder.getContentLayout());
            }
        };
        final View.OnLongClickListener messageLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMessageMenu(viewHolder, chat);
                return true;
            }
        };

        // 添加点击监听器
        viewHolder.getContentLayout().setOnClickListener(messageClickListener);
        viewHolder.getContentLayout().setOnLongClickListener(messageLongClickListener);

        // 设置聊天框背景
        if (viewHolder.isLeft()) {
            // Left bubbles get the left selector background. Image, video and card rows remove it
            // again further down.
            viewHolder.getContentLayout().setBackgroundResource(R.drawable.selector_chat_item_left_bg);
        } else {
            if (chat.getMessageType() != 4) {
                chat.getMessageType();
            }
            viewHolder.getContentLayout().setBackgroundResource(R.drawable.selector_chat_item_right_bg);
        }


        // 设置用户头像
        ImageView avatarImageView = viewHolder.getAvatar();
        // 头像点击事件处理
        ClickRepeatListener.RepeatClickCallback avatarCallback = new ClickRepeatListener.RepeatClickCallback() {
            // Click counts come from ClickRepeatListener together with touchFilter. A single click
            // opens the avatar screen, and a double click formats the message into the text viewer
            // only when the beta flag is on.
            @Override
            public void onRepeatClick(View view, int clickCount) {
                if (clickCount == 1) {
                    // 单击显示大头像
                    openAvatar(chat);
                } else if (clickCount == 2) {
                    Logger2.debug(logTag, "双击头像");
                    if (SyimApp.isBetaFeatureEnabled()) {
                        sendFormattedText(chat);
                    }
                }
            }
        };
        // A new listener is set on every bind, replacing the one left by the recycled row.
        ClickRepeatListener touchListener = new ClickRepeatListener(avatarCallback, touchFilter);
        avatarImageView.setOnTouchListener(touchListener);
        // 群聊中头像长按@
        if (chat.isGroup() && viewHolder.isLeft()) {
            // Only left-side rows in group chats get this listener. Other rows keep whatever
            // long-click listener the recycled view already had.
            avatarImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onAvatarLongClick(chat);
                    return true;
                }
            });
        }

        // In groups, the sender's avatar is always used. In one-to-one chats, direction 1 uses the
        // owner's avatar file and any other direction uses the sender's.
        String fileName = "";
        if (chat.isGroup()) {
            fileName = chat.getFromAvatarFileName();
        } else {
            if (chat.getDirection() == 1) {
                // 自己发出的消息的头像文件名
                fileName = chat.getOwnerAvatarFileName();
            } else {
                fileName = chat.getFromAvatarFileName();
            }
        }
        // The bitmap is loaded synchronously during binding, with false as the second argument to
        // loadAvatar.
        Bitmap bitmap = AvatarLoader.getInstance().loadAvatar(fileName, false);
        avatarImageView.setImageBitmap(bitmap);
        // Send-status widgets are only managed on the right side and never for call-result rows
        // (types 2 and 5).
        if (!viewHolder.isLeft() && chat.getMessageType() != 2
                && chat.getMessageType() != 5) {

            // Statuses 163 and 167 show the rotating icon and disable its focus and click, so
            // tapping the spinner does nothing.
            if (chat.getSendStatus() == 163 || chat.getSendStatus() == 167) {
                // 加载中
                viewHolder.ivRightSendStatus.setVisibility(View.VISIBLE);
                viewHolder.tvRightMsgStatus.setVisibility(View.GONE);
                viewHolder.ivRightSendStatus.setFocusable(false);
                viewHolder.ivRightSendStatus.setClickable(false);
                // 设置消息发送中的图标
                viewHolder.ivRightSendStatus.setImageResource(R.drawable.icon_message_sending);
                // a recycled row may already spin; one that does not is started here
                if (viewHolder.ivRightSendStatus.getAnimation() == null) {
                    // 让发送中的图标转圈
                    viewHolder.ivRightSendStatus.startAnimation(loadingAnimation);
                }
            } else if (chat.getSendStatus() == 164) {
                // 未读
                viewHolder.ivRightSendStatus.setVisibility(View.GONE);
                viewHolder.tvRightMsgStatus.setVisibility(View.VISIBLE);
                viewHolder.tvRightMsgStatus.setText(R.string.unread);
                viewHolder.tvRightMsgStatus.setTextColor(context.getColor(R.color.msg_status_unread));
                // The listener is cleared because a recycled row may still carry the resend
                // listener from a status-165 row.
                viewHolder.tvRightMsgStatus.setOnClickListener(null);
            } else if (chat.getSendStatus() == 165) {
                // 发送失败，点击重发
                viewHolder.ivRightSendStatus.setVisibility(View.GONE);
                viewHolder.tvRightMsgStatus.setVisibility(View.VISIBLE);
                viewHolder.tvRightMsgStatus.setText(R.string.fail);
                viewHolder.tvRightMsgStatus.setTextColor(context.getColor(R.color.msg_status_failed));
                // Tapping the status text asks ChatActivity to resend this Chat. The view holder
                // is passed along but is not used by resendMessage.
                viewHolder.tvRightMsgStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resendMessage(viewHolder, chat);
                    }
                });
            } else {
                // 将控件的动画清除
                viewHolder.ivRightSendStatus.clearAnimation();
                // Any other status hides both widgets, after the rotation left by an earlier
                // spinning bind has been cleared.
                viewHolder.ivRightSendStatus.setVisibility(View.GONE);
                viewHolder.tvRightMsgStatus.setVisibility(View.GONE);
            }
        }

        // **************根据消息类型解析内容*************start************
        if (chat.getMessageType() == 100) {
            // Type 100 covers both unknown data and the type-6 fallback above. It shows a fixed
            // string and skips every content block below.
            viewHolder.getMessageText().setVisibility(View.VISIBLE);
            viewHolder.getMessageText().setText(R.string.not_support_message_type);
            return;
        }
        // Text messages: emoji codes are expanded into images, clickable spans are added, and a
        // double tap opens the full text view.
        if (chat.getMessageType() == 0) {
            CharSequence charSequence = EmojiTransformationUtil.expressionHandler(context, chat.getContent(), true);
            // SpanHelper receives the ChatActivity, so the clickable spans it adds can act through
            // that activity.
            SpannableString spannableString = SpanHelper.addClickableSpans(getChatActivity(), charSequence);

            viewHolder.getMessageText().setVisibility(View.VISIBLE);
            // LinkMovementMethod must be set before the spans can respond to taps. The text is
            // stored as SPANNABLE so the spans stay attached.
            viewHolder.getMessageText().setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.getMessageText().setText(spannableString, TextView.BufferType.SPANNABLE);
            // The text view gets its own long-click listener because, with a movement method set,
            // it handles touches itself instead of passing them to the bubble.
            viewHolder.getMessageText().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(viewHolder, chat);
                    return true;
                }
            });

            // 设置双击监听
            DoubleTapHelper.DoubleTapCallback callback = new DoubleTapHelper.DoubleTapCallback() {
                @Override
                public void onDoubleTap2() {
                    handleTextClick(viewHolder, chat);
                }
            };
            // The double-tap callback is installed on both the bubble and the text, so a double
            // tap on either one opens the text view.
            DoubleTapHelper.setDoubleTapListener(viewHolder.getContentLayout(), callback);
            DoubleTapHelper.setDoubleTapListener(viewHolder.getMessageText(), callback);

        } else {

            // 清空双击监听
            DoubleTapHelper.clearDoubleTapListener(viewHolder.getContentLayout());
            // Non-text rows remove both double-tap listeners. A recycled text row would otherwise
            // still open the text viewer for an image or voice message.
            DoubleTapHelper.clearDoubleTapListener(viewHolder.getMessageText());

            // 默认隐藏TextView
            hideView(viewHolder.getMessageText());

            // Voice messages: the bubble width grows with duration, an unread dot is shown for
            // incoming messages, and if this message is currently playing its animation is
            // restored.
            if (chat.getMessageType() == 1) {
                ChatViewHolder.VoicePlayViews views = viewHolder.getVoicePlayViews();

                // 显示播放图标
                RelativeLayout voicePlayLayout = views.getVoiceMessageLayout();
                voicePlayLayout.setVisibility(View.VISIBLE);
                // The layout params object is changed in place and then set again below, so the
                // new width takes effect.
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) voicePlayLayout.getLayoutParams();

                // 默认宽度
                llp.width = DensityUtils.dpToPx(100);

                // 显示音频长度，动态调节背景长度
                if (chat.getVoiceTime() > 50) {
                    // Any duration over 50 uses a fixed width of 200 dp.
                    llp.width = DensityUtils.dpToPx(200);
                } else if (chat.getVoiceTime() > 0) {
                    // For durations from 1 to 50, the gap is duration/50 × 100 and is added to the
                    // width already converted to pixels. For example, 25 gives a gap of 50, so the
                    // width is dpToPx(100) + 50 pixels. A duration of 0 or less keeps the plain
                    // 100 dp.
                    int gap = (int) (chat.getVoiceTime() / 50f * 100f);
                    llp.width = llp.width + gap;
                }
                voicePlayLayout.setLayoutParams(llp);

                // 设置播放小图标
                views.getPlayIcon().setVisibility(View.VISIBLE);

                // 显示音频时间
                TextView voiceSizeText = views.getVoiceSizeText();
                // The raw duration value is passed straight into the voice_time format string.
                voiceSizeText.setText(context.getString(R.string.voice_time, chat.getVoiceTime()));
                voiceSizeText.setVisibility(View.VISIBLE);

                // Only incoming messages (direction 0) touch the unread dot. On outgoing rows it
                // stays hidden from the reset.
                if (chat.getDirection() == 0) {
                    // 是否读取语音
                    View unreadFlag = views.getUnreadFlag();
                    // Message status 177 hides the dot. playVoice writes the read state for
                    // incoming voice messages that are not yet at 177.
                    if (chat.getMessageStatus() == 177) {
                        unreadFlag.setVisibility(View.GONE);
                    } else {
                        unreadFlag.setVisibility(View.VISIBLE);
                    }
                }

                // 设置音频播放动画
                if (playingPackageId != null && playingPackageId.equals(chat.getPackageID())) {
                    // Rebinding the playing message moves the animation to this row's icon.
                    // stopAnimation first puts the previous icon back to its idle frame, because
                    // VoiceAnimator can only animate one view at a time.
                    voiceAnimator.stopAnimation();
                    // 正在播放播放动画
                    int playRes;
                    int idleRes;
                    if (chat.getDirection() == 0) {
                        playRes = R.drawable.anim_voice_play_left;
                        idleRes = R.drawable.voice_left_3;
                    } else {
                        playRes = R.drawable.anim_voice_play_right;
                        idleRes = R.drawable.voice_right_3;
                    }
                    // Left rows use the left animation and idle frame, right rows the right ones.
                    // The idle frame is what stopAnimation restores later.
                    voiceAnimator.setAnimationTarget(views.getPlayIcon(), playRes, idleRes);
                    voiceAnimator.playAnimation();
                } else {
                    // 显示语音图标
                    if (chat.getDirection() == 0) {
                        // Rows that are not playing always show the static third frame, replacing
                        // any animation drawable left by a recycled row.
                        views.getPlayIcon().setImageResource(R.drawable.voice_left_3);
                    } else {
                        views.getPlayIcon().setImageResource(R.drawable.voice_right_3);
                    }
                }

            } else if (chat.getMessageType() == 2
                    || chat.getMessageType() == 5) {
                // 通话结果
                int icon = chat.getMessageType() == 5 ?
                        R.drawable.icon_voip_video_call : R.drawable.icon_voip_audio_call;

                // Call-result rows (types 2 and 5) pick an icon by type and a text by message
                // status. Status 193 and 196 texts also depend on the side of the row.
                ChatViewHolder.VoiceCallViews views = viewHolder.getVoiceCallViews();
                views.getCallLayout().setVisibility(View.VISIBLE);
                ImageView iconView = views.getCallIcon();
                TextView descriptionView = views.getCallText();
                iconView.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.VISIBLE);
                iconView.setImageResource(icon);

                if (chat.getMessageStatus() == 192) {
                    descriptionView.setText(context.getString(R.string.version_not_support_it));
                } else if (chat.getMessageStatus() == 193) {
                    // 拒绝
                    if (viewHolder.isLeft()) {
                        descriptionView.setText(context.getString(R.string.denied));
                    } else {
                        descriptionView.setText(context.getString(R.string.opponent_denied));
                    }
                } else if (chat.getMessageStatus() == 197) {
                    descriptionView.setText(context.getString(R.string.call_opponent_busy));
                } else if (chat.getMessageStatus() == 201) {
                    descriptionView.setText(context.getString(R.string.call_self_busy));
                } else if (chat.getMessageStatus() == 198) {
                    descriptionView.setText(context.getString(R.string.call_opponent_unable_response));
                } else if (chat.getMessageStatus() == 196) {
                    // 通话取消
                    if (viewHolder.isLeft()) {
                        descriptionView.setText(context.getString(R.string.call_opponent_cancel));
                    } else {
                        descriptionView.setText(context.getString(R.string.call_cancel));
                    }
                } else if (chat.getMessageStatus() == 194) {
                    descriptionView.setText(context.getString(R.string.did_not_answer));
                } else if (chat.getMessageStatus() == 195) {
                    // 显示通话时长
                    descriptionView.setText(context.getString(R.string.holding_time, DateUtils.formatDuration(chat.getVoiceTime())));
                } else if (chat.getMessageStatus() == 200) {
                    // 通话异常
                    descriptionView.setText(context.getString(R.string.call_failed));
                } else if (chat.getMessageStatus() == 199) {
                    // Status 199 joins two strings with a comma: the abnormal-exit text followed
                    // by the call length formatted by DateUtils.formatDuration.
                    descriptionView.setText(context.getString(R.string.call_ex_exit) + ","
                            + context.getString(R.string.holding_time, DateUtils.formatDuration(chat.getVoiceTime())));
                }

            } else if (chat.getMessageType() == 3
                    || chat.getMessageType() == 8) {
                // Image (3) and video (8) rows need the parsed file metadata. When parsing returns
                // null, the row is logged and left without any media view shown.
                OfflineFileMessageContent offlineFileMessageContent = OfflineFileMessageContent.parseByString(chat.getContent());
                if (offlineFileMessageContent == null) {
                    Logger2.error(logTag, "图片文件获取文件类型时，offlineFileMessageContent == null");
                    return;
                }

                // The bubble background is removed so the picture is drawn without the chat-bubble
                // frame.
                ViewCompat.setBackground(viewHolder.getContentLayout(), null);

                // 默认图片
                int defaultImgRes = R.drawable.pic_unload;
                // The placeholder is used whenever no local image can be shown. Video rows get a
                // video-specific placeholder.
                if (chat.getMessageType() == 8) {
                    defaultImgRes = R.drawable.shape_video_unload;
                }

                ChatViewHolder.ImageViews imageViews = viewHolder.getImageViews();
                imageViews.getFilePicLayout().setVisibility(View.VISIBLE);
                final ImageView imageView = imageViews.getImageContent();
                // The image gets the same click and long-click listeners as the bubble, because it
                // receives touches before its container does.
                imageView.setOnClickListener(messageClickListener);
                imageView.setOnLongClickListener(messageLongClickListener);

                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

                int imgWidth = 0, imgHeight = 0;
                ImageView videoFlag = imageViews.getVideoFlag();
                // 计算宽高
                if (chat.getMessageType() == 3) {
                    // Images are scaled to fit the dimension limits. The width is clamped first,
                    // then the height is scaled by the same ratio, then the height is capped.
                    int width = offlineFileMessageContent.getWidth();
                    int height = offlineFileMessageContent.getHeight();

                    // 最大不能超过
                    int maxWidth = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.chat_pic_max_width);
                    int minWidth = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.chat_pic_min_width);

                    int originalWidth = width;
                    // For example, with a minimum of 200, a maximum of 600 and an image 1000 wide,
                    // the width becomes 600. An image 150 wide becomes 200.
                    if (width < minWidth) {
                        width = minWidth;
                    } else if (width > maxWidth) {
                        width = maxWidth;
                    }
                    // The height keeps the aspect ratio of the original width. For example,
                    // 1000×500 clamped to 600 wide gives 0.6 × 500 = 300. A zero original width
                    // makes the float ratio infinite or NaN, which the cast and the maxHeight cap
                    // below turn into 0 or maxHeight.
                    height = (int) ((float) width / originalWidth * height);

                    int maxHeight = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.chat_pic_max_height);
                    // The height cap is applied after scaling, so very tall images may be squashed
                    // rather than cropped. Only rlp.height is written on the view's params.
                    if (height > maxHeight) {
                        height = maxHeight;
                    }

                    // Only the height is written into the layout params. The width is passed on
                    // through imageViews.setSize and the loader calls.
                    rlp.height = height;
                    imgWidth = width;
                    imgHeight = height;
                } else if (chat.getMessageType() == 8) {
                    // Videos ignore the metadata size and always use fixed thumbnail dimensions,
                    // and they show the play badge.
                    imgWidth = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.chat_video_img_width);
                    imgHeight = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.chat_video_img_height);
                    videoFlag.setVisibility(View.VISIBLE);
                }

                // The same width and height are then passed to every displayImage call below.
                imageViews.setSize(imgWidth, imgHeight);

                // 先确保显示父视图
                imageView.setVisibility(View.VISIBLE);

                // Outgoing media shows the local original for images or the thumbnail for videos.
                // The message-status block below may then replace what is shown here.
                if (chat.getDirection() == 1) {
                    String srcFilePath = chat.getMessageType() == 3 ?
                            chat.getFileLocalPath() : chat.getMessageType() == 8 ?
                            chat.getThumbnailPath() : null;
                    // An empty path gives no File, so the placeholder is shown instead of the
                    // loader being asked for a missing file.
                    File file = TextUtils.isEmpty(srcFilePath) ? null : new File(srcFilePath);

                    // 我发送的图片如果文件不存在，直接显示默认图
                    if (file != null && file.exists()) {
                        ImageLoader.getInstance().displayImage(context, srcFilePath, imageView,
                                imgWidth, imgHeight);
                    } else {
                        imageView.setImageResource(defaultImgRes);
                    }

                    // Status 163 shows upload progress over the picture and hides the video badge,
                    // so the badge and the progress do not overlap.
                    if (chat.getSendStatus() == 163) {
                        imageViews.getLoadingProgress().setProgress(chat.getFileProgress());
                        imageViews.getLoadingProgress().setVisibility(View.VISIBLE);
                        if (chat.getMessageType() == 8) {
                            videoFlag.setVisibility(View.GONE);
                        }
                    }
                }

                // Statuses 213 and 209 show a local picture when one exists. For images, 209 uses
                // the full local file and 213 the thumbnail. Videos always use the thumbnail.
                if (chat.getMessageStatus() == 213
                        || chat.getMessageStatus() == 209) {
                    String srcFilePath;
                    if (chat.getMessageType() == 3) {
                        if (chat.getMessageStatus() == 209) {
                            srcFilePath = chat.getFileLocalPath();
                        } else {
                            srcFilePath = chat.getThumbnailPath();
                        }
                    } else if (chat.getMessageType() == 8) {
                        srcFilePath = chat.getThumbnailPath();
                    } else {
                        srcFilePath = null;
                    }

                    File file = TextUtils.isEmpty(srcFilePath) ? null : new File(srcFilePath);
                    if (file != null && file.exists()) {
                        ImageLoader.getInstance().displayImage(context, srcFilePath, imageView,
                                imgWidth, imgHeight);
                    } else {
                        imageView.setImageResource(defaultImgRes);
                    }
                } else if (chat.getMessageStatus() == 208
                        || chat.getMessageStatus() == 212) {
                    // Statuses 208 and 212 show only the placeholder.
                    imageView.setImageResource(defaultImgRes);
                } else if (chat.getMessageStatus() == 210) {
                    // Status 210 adds the download-failed icon on top of the placeholder.
                    imageView.setImageResource(defaultImgRes);
                    imageViews.getDownloadFailedIcon().setVisibility(View.VISIBLE);
                } else if (chat.getMessageStatus() == 211) {
                    // Status 211 shows the placeholder, progress from getFileProgress and, for
                    // videos, hides the badge.
                    if (chat.getMessageType() == 8) {
                        videoFlag.setVisibility(View.GONE);
                    }
                    imageView.setImageResource(defaultImgRes);
                    imageViews.getLoadingProgress().setProgress(chat.getFileProgress());
                    imageViews.getLoadingProgress().setVisibility(View.VISIBLE);
                } else if (chat.getMessageStatus() == 215) {
                    // 单独处理缩略图下载成功的情况，需要加载缩略图信息
                    String srcFilePath = null;
                    // Status 215 shows the thumbnail when its file exists while the progress stays
                    // visible. Both types read getThumbnailPath here.
                    if (chat.getMessageType() == 3) {
                        srcFilePath = chat.getThumbnailPath();

                    } else if (chat.getMessageType() == 8) {
                        srcFilePath = chat.getThumbnailPath();
                    }
                    File file = TextUtils.isEmpty(srcFilePath) ? null : new File(srcFilePath);
                    if (file != null && file.exists()) {
                        ImageLoader.getInstance().displayImage(context, srcFilePath, imageView,
                                imgWidth, imgHeight);
                    } else {
                        imageView.setImageResource(defaultImgRes);
                    }
                    // The progress bar stays visible here even though a thumbnail may already be
                    // shown.
                    imageViews.getLoadingProgress().setProgress(chat.getFileProgress());
                    imageViews.getLoadingProgress().setVisibility(View.VISIBLE);
                    if (chat.getMessageType() == 8) {
                        videoFlag.setVisibility(View.GONE);
                    }
                }
            } else if (chat.getMessageType() == 4) {
                // File messages: the icon comes from the file type, the name from the parsed
                // metadata, and a size line adds a status word that depends on the side.
                OfflineFileMessageContent offlineFileMessageContent = OfflineFileMessageContent.parseByString(chat.getContent());
                if (offlineFileMessageContent == null) {
                    Logger2.error(logTag, "非图片文件获取文件类型时，offlineFileMessageContent == null");
                    return;
                }
                // The icon is chosen from the type that getFileType derives from the parsed
                // content.
                int fileType = OfflineFileMessageContent.getFileType(offlineFileMessageContent);
                String name = offlineFileMessageContent.getName();


                // 文件消息
                ChatViewHolder.FileViews fileViews = viewHolder.getFileViews();
                fileViews.getFileOtherLayout().setVisibility(View.VISIBLE);
                fileViews.getFileTypeIcon().setBackgroundResource(FileUtils.getFileTypeIcon(fileType));
                fileViews.getFileNameText().setText(name);
                fileViews.getFileTypeIcon().setVisibility(View.VISIBLE);
                fileViews.getFileNameText().setVisibility(View.VISIBLE);
                fileViews.getFileSizeText().setVisibility(View.VISIBLE);

                // The size is read from getOfflineFileMessageContent on the Chat, not from the
                // object just parsed from the content string.
                String fileSize = FileUtils.formatFileSize(chat.getOfflineFileMessageContent().getSize());
                // Incoming rows describe download state by message status. Only status 211 also
                // shows the progress bar with a maximum of 100.
                if (viewHolder.isLeft()) {
                    if (chat.getMessageStatus() == 209) {
                        fileViews.getFileSizeText().setText(context.getString(R.string.download_file_info,
                                fileSize, context.getString(R.string.download_succeed)));
                    } else if (chat.getMessageStatus() == 208) {
                        fileViews.getFileSizeText().setText(context.getString(R.string.download_file_info,
                                fileSize, context.getString(R.string.un_download)));
                    } else if (chat.getMessageStatus() == 210) {
                        fileViews.getFileSizeText().setText(context.getString(R.string.download_file_info,
                                fileSize, context.getString(R.string.download_failed)));
                    } else if (chat.getMessageStatus() == 212) {
                        fileViews.getFileSizeText().setText(context.getString(R.string.download_file_info,
                                fileSize, context.getString(R.string.deleted)));
                    } else if (chat.getMessageStatus() == 211) {
                        fileViews.getFileSizeText().setText(context.getString(R.string.download_file_info,
                                fileSize, context.getString(R.string.download_downloading)));

                        SeekBar seekBar = fileViews.getFileProgress();
                        seekBar.setVisibility(View.VISIBLE);
                        seekBar.setMax(100);
                        seekBar.setProgress(chat.getFileProgress());
                    }
                } else {
                    // Outgoing rows describe upload state by send status. Status 163 shows
                    // progress, 165 shows the failure word, and any other status passes an empty
                    // status argument to the format string.
                    if (chat.getSendStatus() == 163) {
                        fileViews.getFileSizeText().setText(context.getString(R.string.download_file_info,
                                fileSize, context.getString(R.string.upload_uploading)));
                        SeekBar seekBar = fileViews.getFileProgress();
                        seekBar.setVisibility(View.VISIBLE);
                        seekBar.setMax(100);
                        seekBar.setProgress(chat.getFileProgress());
                    } else if (chat.getSendStatus() == 165) {
                        fileViews.getFileSizeText().setText(context.getString(R.string.download_file_info,
                                fileSize, context.getString(R.string.upload_failed)));
                    } else {
                        fileViews.getFileSizeText().setText(context.getString(R.string.download_file_info,
                                fileSize, ""));
                    }
                }
            } else if (chat.getMessageType() == 9) {
                // Coupon cards: the content is JSON parsed with fastjson into PreferentialCard,
                // and the bubble background is removed like for pictures.
                ChatViewHolder.CardViews cardViews = viewHolder.getCardViews();
                cardViews.getVipCard().setVisibility(View.VISIBLE);

                ViewCompat.setBackground(viewHolder.getContentLayout(), null);

                // 红包优惠券
                PreferentialCard card = JSON.parseObject(chat.getContent(), PreferentialCard.class);
                cardViews.getHintText().setVisibility(View.VISIBLE);
                cardViews.getStateText().setVisibility(View.VISIBLE);

                // On the user's own cards, only message status 225 reveals the price together with
                // the received text. Any other status shows the not-yet-received text.
                if (!viewHolder.isLeft()) {
                    // 是自己
                    cardViews.getHintText().setText(context.getText(R.string.give_to_you_regard));

                    if (chat.getMessageStatus() == 225) {
                        cardViews.getStateText().setText(context.getText(R.string.received_card));
                        cardViews.getPriceText().setVisibility(View.VISIBLE);
                        cardViews.getPriceText().setText(MoneyFormatter.formatCurrency(card.getPrice()));
                    } else {
                        cardViews.getStateText().setText(context.getText(R.string.un_receive_card));
                    }
                } else {
                    // 是对方
                    if (TextUtils.isEmpty(card.getId())) {
                        // On incoming cards, an empty card id means the card has not been claimed
                        // yet, so the prompt to receive is shown. A non-empty id shows the
                        // received text and the price.
                        cardViews.getHintText().setText(context.getText(R.string.give_to_you_regard));
                        cardViews.getStateText().setText(context.getText(R.string.receive_award_card));
                    } else {
                        cardViews.getPriceText().setVisibility(View.VISIBLE);

                        cardViews.getHintText().setText(context.getText(R.string.give_to_you_regard));
                        cardViews.getStateText().setText(context.getText(R.string.received_card));
                        cardViews.getPriceText().setText(MoneyFormatter.formatCurrency(card.getPrice()));
                    }
                }
            }

            // This is a separate if, not part of the else-if chain above, so it only ever matches
            // type 10 after the other blocks have passed.
            if (chat.getMessageType() == 10) {
                ChatViewHolder.WebViews webViews = viewHolder.getWebViews();
                // 链接消息
                webViews.getWebLayout().setVisibility(View.VISIBLE);

                webViews.getWebTitle().setVisibility(View.VISIBLE);
                webViews.getWebTitle().setText(chat.getTitle());

                webViews.getWebText().setVisibility(View.VISIBLE);
                webViews.getWebText().setText(chat.getContent());

                // The preview image is shown only when a non-empty local path points to an
                // existing file. Anything thrown while building the File is printed and treated as
                // not existing.
                File imageFile = null;
                boolean isImageFileExist = false;
                if (!TextUtils.isEmpty(chat.getFileLocalPath())) {
                    try {
                        imageFile = new File(chat.getFileLocalPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isImageFileExist = imageFile != null && imageFile.exists();
                }

                if (isImageFileExist) {
                    webViews.getWebImage().setVisibility(View.VISIBLE);
                    // The preview is loaded as a square using the avatar image size for both width
                    // and height.
                    int imgWidth = context.getResources().getDimensionPixelOffset(R.dimen.chat_avatar_img_size);
                    ImageLoader.getInstance().displayImage(context, chat.getFileLocalPath(), webViews.getWebImage(), imgWidth, imgWidth);
                } else {
                    hideView(webViews.getWebImage());
                }
            }
        }
        // **************根据消息类型解析内容*************end************
    }

    /**
     * Formats the Chat with toFormatting and opens it in the text viewer. Any exception is printed
     * and swallowed, so the double click has no visible effect when it fails.
     */
    private void sendFormattedText(Chat chat) {
        try {
            getChatActivity().openTextView(chat.toFormatting());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ***************内聊天动作start***********
     */

    // 停止动画和语音播放
    public void stopAll() {
        // The null check is needed because clearLoadingAnimation may already have dropped the
        // shared animation.
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }

        // The player is stopped directly if it is playing, and stopVoicePlayback then also clears
        // the playing id and the animated icon.
        if (voicePlayer.isPlaying()) {
            voicePlayer.stop();
        }

        stopVoicePlayback();
    }

    /**
     * Drops the shared spinner. After this, stopAll skips cancelling it.
     */
    public void clearLoadingAnimation() {
        this.loadingAnimation = null;
    }

    /**
     * 删除消息源
     *
     * @param position 数据位置
     */
    public void removeChat(int position) {
        // Only removes the item from the shared list. Telling the RecyclerView about the change is
        // left to the caller.
        chatList.remove(position);
    }


    /**
     * Replaces any earlier listener. Passing null stops the outside notifications, while the
     * adapter's own reset still happens.
     */
    public void setPlaybackListener(VoicePlayer.PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * Only text messages open the viewer. The view holder argument is not used.
     */
    private void handleTextClick(final ChatViewHolder viewHolder, final Chat chat) {
        if (chat.getMessageType() == 0) {
            // 在视图Activity中查看
            getChatActivity().openTextView(chat.getContent());
        }
    }

    /**
     * A sender id with nothing in it is ignored. Otherwise the part before the first "@" is passed
     * to mentionMember. For example, "u100@host/res" gives "u100".
     */
    private void onAvatarLongClick(final Chat chat) {
        String fromJid = chat.getFromJid();
        if (TextUtils.isEmpty(fromJid)) {
            return;
        }
        // 在群聊天中，长按头像事件@对方
        String[] split = fromJid.split("@");
        ((ChatActivity) context).mentionMember(split[0]);
    }

    /**
     * Only the user's own messages qualify, and never while their send status is 163, 165 or 167.
     */
    private boolean canRevoke(Chat data) {
        // 自己发送的消息，且不在发送中、发送失败状态
        return data.getDirection() == 1 && data.getSendStatus() != 163
                && data.getSendStatus() != 165
                && data.getSendStatus() != 167;
    }

    /**
     * 能否上传到私有云
     *
     * @param data chat data
     * @return result
     */
    private boolean canUploadToCloud(Chat data) {
        // 是否支持私有云
        if (!FeatureChecker.getInstance().supports(Feature.FeatureType.PRIVATE_CLOUD)) {
            // Every check must pass: the private-cloud feature is supported, the type is 4, 3 or
            // 8, and the message is either the user's own or at status 209.
            return false;
        }

        if (!(data.getMessageType() == 4
                || data.getMessageType() == 3
                || data.getMessageType() == 8)) {
            // 仅文件、视频、图片上传私有云
            return false;
        }

        // An incoming file must be at status 209. Outgoing files pass this check whatever their
        // status.
        if (!(data.getMessageStatus() == 209)
                && !(data.getDirection() == 1)) {
            // 发送方或文件接收成功才可以
            return false;
        }

        // Finally the local path must be non-empty and the file must exist on disk, so an own file
        // deleted locally cannot be uploaded.
        if (TextUtils.isEmpty(data.getFileLocalPath())) {
            // 文件本地路径为空不可以
            return false;
        }

        return new File(data.getFileLocalPath()).exists();
    }

    /**
     * Voice (1) and card (9) messages are never forwardable. Types with no file, such as text and
     * links, always are.
     */
    private boolean canForward(Chat data) {
        if (data.getMessageType() == 1
                || data.getMessageType() == 9) {
            return false;
        }

        // 文件、图片、视频
        if (data.getMessageType() == 4
                || data.getMessageType() == 3
                || data.getMessageType() == 8) {
            // File-backed types are blocked at statuses 208, 211, 215, 210 and 212. Any other
            // status still requires the local file to exist.
            if (data.getMessageStatus() == 208) {
                // 未下载不能转发
                return false;
            } else if (data.getMessageStatus() == 211 ||
                    data.getMessageStatus() == 215) {
                // 下载中不能转发
                return false;
            } else if (data.getMessageStatus() == 210) {
                // 失败不能转发
                return false;
            } else if (data.getMessageStatus() == 212) {
                // 已删除不能转发
                return false;
            }

            // 是否文件存在
            if (!new File(data.getFileLocalPath()).exists()) {
                // 不存在不能转发
                return false;
            }
        }


        // Reached by all non-file types other than 1 and 9, and by file types that pass both
        // checks.
        return true;
    }

    /**
     * The check avoids a setVisibility call for views that are already gone, which matters here
     * because a bind may hide dozens of views.
     */
    private void hideView(View view) {
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The cast throws ClassCastException if the adapter was created with any other Context, and
     * every action below goes through it.
     */
    private ChatActivity getChatActivity() {
        return (ChatActivity) context;
    }

    /**
     * ***************内聊天动作end***********
     */


    /**
     * Toast提示
     *
     * @param text
     */
    private void showToast(String text) {
        // Toasts are delegated to the activity, which owns the toast display.
        getChatActivity().showToast(text);
    }

    /**
     * 请求添加好友
     *
     * @param chat
     */
    private void requestFriendVerify(Chat chat) {
        // Friend verification is sent for the Chat's jid.
        getChatActivity().sendFriendVerify(chat.getJid());
    }

    /**
     * 语音通话提醒点击
     *
     * @param chat
     */
    private void onVoipRemindClick(Chat chat) {
        // The Chat argument is not passed on. The activity handles the reminder click on its own.
        getChatActivity().handleVoipRemindClick();
    }

    /**
     * 重新发送消息
     *
     * @param viewHolder
     * @param data
     */
    private void resendMessage(final ChatViewHolder viewHolder, final Chat data) {
        getChatActivity().resendChat(data);
    }

    /**
     * 头像点击事件处理
     *
     * @param data
     */
    private void openAvatar(Chat data) {
        // A null Chat is ignored. Otherwise the avatar screen is started with the current user's
        // server info and a jid.
        if (data == null) {
            return;
        }
        // 聊天头像
        Intent intent = new Intent(getChatActivity(), AvatarActivity.class);

        intent.putExtra("serverInfo", getChatActivity().getCurrentUser().getServerInfo());
        // The user's own messages show the owner's avatar, and any other direction shows the
        // sender's.
        intent.putExtra("jid", data.getDirection() == 1 ? data.getOwnerJid() : data.getFromJid());

        getChatActivity().startActivity(intent);
    }

    /**
     * 打开图片预览
     *
     * @param viewHolder
     * @param chat
     */
    private void openFileMessage(final ChatViewHolder viewHolder, final Chat chat, View anchorView) {
        // Image taps open the picture preview, with the tapped view passed as the anchor.
        getChatActivity().openPicturePreview(chat, anchorView);
    }

    /**
     * 消息长按监听器
     */
    private void showMessageMenu(final ChatViewHolder viewHolder, final Chat data) {
        // Builds the long-press menu as a list of string resource ids, which the activity then
        // uses to show the menu.
        List<Integer> resIds = new ArrayList<>();

        // Notices, unsupported rows, audio call results and revoked messages offer delete only.
        if (data.getMessageType() == -1
                || data.getMessageType() == 100
                || data.getMessageType() == 2
                || data.getMessageType() == 7
                || data.getMessageType() == 6
                || data.getSendStatus() == 161) {
            resIds.add(R.string.delete);
        } else {

            // For other messages the options are added in this order: forward, copy (text only),
            // private-cloud upload, delete, revoke. Each optional entry is added only when its
            // check passes.
            if (canForward(data)) {
                resIds.add(R.string.forward_to);
            }

            if (data.getMessageType() == 0) {
                // 复制
                resIds.add(R.string.copy);
            }

            if (canUploadToCloud(data)) {
                resIds.add(R.string.upload_to_private_cloud);
            }

            // Delete is the only option every message gets.
            resIds.add(R.string.delete);

            if (canRevoke(data)) {
                resIds.add(R.string.revocation);
            }
        }

        ((ChatActivity) context).showChatMenu(resIds, data);
    }

    /**
     * Resets a recycled holder to an all-hidden state. onBindViewHolder then shows only what the
     * current Chat needs, so any view missing from this list would keep its visibility from an
     * earlier row.
     */
    private void resetViewHolder(ChatViewHolder viewHolder) {
        // -1 is the neutral side passed before onBindViewHolder calls setSide with the message's
        // own direction.
        viewHolder.setSide(-1);

        hideView(viewHolder.tvFlagTime);
        hideView(viewHolder.tvRightFlagRevocation);

        // 左边消息内容
        hideView(viewHolder.ivLeftAvatar);
        // 文本消息内容
        hideView(viewHolder.messageTypeLeftTextTV);
        // 图片消息控件
        hideView(viewHolder.ivLeftImageContent);
        // 图片下载失败
        hideView(viewHolder.ivLeftImageDownLoadFailed);
        // 图片进度条
        hideView(viewHolder.rpbLeftImageLoading);
        // 图片消息容器
        hideView(viewHolder.messageTypeLeftFilePicRl);
        // 语音播放图标、
        hideView(viewHolder.ivLeftVoicePlay);
        // 语音图标、
        hideView(viewHolder.ivLeftVoicePlay);
        // 语音播放容器
        hideView(viewHolder.messageTypeLeftVoiceMessageRl);
        // 文件图标
        hideView(viewHolder.ivLeftFileType);
        // 文件名
        hideView(viewHolder.tvLeftFileName);
        // 文件大小
        hideView(viewHolder.tvLeftFileSize);
        // 进度
        hideView(viewHolder.sbLeftFileProgress);
        // 文件容器
        hideView(viewHolder.messageTypeLeftFileOtherLl);
        hideView(viewHolder.cardHintLeftTv);
        hideView(viewHolder.cardStateLeftTv);
        hideView(viewHolder.cardPriceLeftTv);
        hideView(viewHolder.messageTypeLeftCardVipCv);
        hideView(viewHolder.messageTypeLeftWebLl);
        hideView(viewHolder.ivLeftVideoFlag);
        hideView(viewHolder.ivLeftWebImg);
        hideView(viewHolder.tvLeftWebText);
        hideView(viewHolder.tvLeftWebTitle);

        // 文件消息内容
        hideView(viewHolder.llLeftContent);
        // 语音时长
        hideView(viewHolder.tvVoiceSize);
        // 语音未读标识
        hideView(viewHolder.vVoiceUnReadFlag);
        // 左边消息内容
        hideView(viewHolder.rlLeft);

        // 右边消息内容
        hideView(viewHolder.ivRightAvatar);
        // 文本消息内容
        hideView(viewHolder.messageTypeRightTextTV);
        // 图片消息控件
        hideView(viewHolder.ivRightImageContent);
        // 图片进度条
        hideView(viewHolder.rpbRightImageLoading);
        // 图片消息容器
        hideView(viewHolder.messageTypeRightFilePicRl);
        // 语音播放图标、
        hideView(viewHolder.ivRightVoicePlay);
        // 语音图标、
        hideView(viewHolder.ivRightVoicePlay);
        // 语音播放容器
        hideView(viewHolder.messageTypeRightVoiceMessageRl);
        // 文件图标
        hideView(viewHolder.ivRightFileType);
        // 文件名
        hideView(viewHolder.tvRightFileName);
        // 文件大小
        hideView(viewHolder.tvRightFileSize);
        // 文件容器
        hideView(viewHolder.messageTypeRightFileOtherLl);

        hideView(viewHolder.cardPriceRightTv);
        hideView(viewHolder.cardHintRightTv);
        hideView(viewHolder.cardStateRightTv);
        hideView(viewHolder.messageTypeRightCardVipCv);
        hideView(viewHolder.messageTypeRightWebLl);
        hideView(viewHolder.ivRightVideoFlag);
        hideView(viewHolder.ivRightWebImg);
        hideView(viewHolder.tvRightWebText);
        hideView(viewHolder.tvRightWebTitle);

        hideView(viewHolder.sbRightFileProgress);
        // 文件消息内容
        hideView(viewHolder.llRightContent);
        // 语音时长
        hideView(viewHolder.tvRightVoiceSize);
        // 右边消息内容
        hideView(viewHolder.rlRight);
        hideView(viewHolder.ivRightSendStatus);
        hideView(viewHolder.tvRightMsgStatus);

        //设置聊天对象名字
        hideView(viewHolder.tvLeftUserName);
        hideView(viewHolder.tvRightUserName);

        //设置语音聊天图标
        hideView(viewHolder.ivLeftVoiceCall);
        hideView(viewHolder.ivRightVoiceCall);
        //设置语音聊天主题内容
        hideView(viewHolder.tvLeftVoiceCall);
        hideView(viewHolder.tvRightVoiceCall);
        //左边语音聊天
        hideView(viewHolder.messageTypeLeftVoiceCallLl);
        //右边语音聊天
        hideView(viewHolder.messageTypeRightVoiceCallLl);
        //设置语音聊天布局
        hideView(viewHolder.messageTypeRightVoiceCallLl);

        // 关闭视频标识
        hideView(viewHolder.ivLeftVideoFlag);
        hideView(viewHolder.ivRightVideoFlag);
    }

    /**
     * 消息点击处理
     *
     * @param viewHolder
     * @param data
     */
    private void onMessageClick(final ChatViewHolder viewHolder, final Chat data, View anchorView) {
        // Taps on non-file messages depend on the type: voice plays or stops, cards are claimed,
        // and links open. File types (3, 4, 8) go through a chain of checks in this order: removed
        // file, image thumbnail preview, incoming not yet downloaded, and finally opening the
        // local file.
        if (data.getMessageType() != 4 &&
                data.getMessageType() != 8 &&
                data.getMessageType() != 3) {
            // Voice taps act as a toggle. Tapping the playing message stops it, and tapping any
            // other message starts it after a short delay.
            if (data.getMessageType() == 1) {
                // 通话中不能播放语音
                if (getChatActivity().isCallActive2()) {
                    // Playback is refused while isCallActive2 reports an active call.
                    showToast(context.getString(R.string.calling_not_pay));
                } else if (playingPackageId != null && playingPackageId.equals(data.getPackageID())) {
                    // 正在播放同一条，停止播放
                    stopVoicePlayback();
                } else {
                    // playVoice itself stops whatever is currently playing before starting the new
                    // message.
                    playVoiceDelayed(viewHolder, data);
                }

            } else if (data.getMessageType() == 9) {
                // 自己发出的，不需要处理
                if (data.getDirection() == 1) {
                    // The user's own cards do nothing when tapped.
                    return;
                }

                // A non-empty card id means it was already claimed, so a toast is shown instead of
                // calling receiveCard again.
                PreferentialCard preferentialCard = JSON.parseObject(data.getContent(), PreferentialCard.class);
                if (!TextUtils.isEmpty(preferentialCard.getId())) {
                    showToast(context.getString(R.string.received_card));
                    return;
                }

                // 接收红包
                getChatActivity().receiveCard(data);
            } else if (data.getMessageType() == 10) {
                // 打开链接
                getChatActivity().openWebLink(data);
            }
        } else if (ServerChecks.isFileCheckEnabled() && data.getMessageStatus() == 212) {
            // Status 212 is only handled here when the server file check is enabled. Otherwise an
            // incoming 212 falls through to the download prompt below.
            if (data.getDirection() == 1) {
                // 自发消息，本地文件已删除
                getChatActivity().showToastWithRes(R.string.src_file_deleted);
            } else {
                // 接收，远程文件已删
                getChatActivity().showToastWithRes(R.string.download_file_deleted);
            }
        } else if (data.getMessageType() == 3 && data.getMessageStatus() == 213) {
            // Image messages at status 213 open the preview straight away, without checking that
            // the local file exists.
            openFileMessage(viewHolder, data, anchorView);
        } else if (data.getDirection() != 1 && data.getMessageStatus() != 209) {
            // Incoming files not at 209 are offered for download at statuses 208, 212 and 210, and
            // for videos at 213. Status 211 only shows a toast, and any other status does nothing.
            if (data.getMessageStatus() == 208
                    || data.getMessageStatus() == 212
                    || data.getMessageStatus() == 210
                    || (data.getMessageType() == 8 && data.getMessageStatus() == 213)) {
                // 提示用户下载
                getChatActivity().confirmDownloadFile(data);
            } else if (data.getMessageStatus() == 211) {
                // 接收，正在下载
                showToast(context.getString(R.string.downloading));
            }
        } else {
            // Reached for the user's own files and for incoming files at status 209. Both need the
            // local file to exist before it can be opened.
            File loadFile = new File(data.getFileLocalPath());
            if (loadFile.exists()) {
                if (data.getMessageType() == 3) {
                    openFileMessage(viewHolder, data, anchorView);
                } else if (data.getMessageType() == 8) {
                    if (getChatActivity().isCallActive2()) {
                        showToast(context.getString(R.string.calling_not_pay));
                    } else {
                        getChatActivity().openVideoPreview(data);
                    }
                } else {
                    // Files that are not pictures or videos (type 4) are opened by the activity
                    // with the resolved File.
                    getChatActivity().openFile(data, loadFile);
                }
            } else {
                if (data.getDirection() == 1) {
                    // 自发消息，本地文件已删除
                    getChatActivity().showToastWithRes(R.string.src_file_deleted);
                } else {
                    // 接收，本地文件已删
                    if (getChatActivity().getChatService() != null) {
                        // An incoming file missing from local storage has its status updated
                        // through the chat service when that service is available, and the user is
                        // told the file was deleted.
                        getChatActivity().getChatService().updateMessageStatus(data.getPackageID());
                    }
                    getChatActivity().showToastWithRes(R.string.download_file_deleted);
                }
            }
        }

    }

    /**
     * Playback starts 100 ms later on the main handler, through playVoice.
     */
    private void playVoiceDelayed(final ChatViewHolder viewHolder, final Chat data) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                playVoice(viewHolder, data);
            }
        };
        SyimApp.getMainHandler().postDelayed(r, 100);
    }


    /**
     * 播放语音，并将阅读状态改为已读
     *
     * @param viewHolder
     * @param data
     */
    private synchronized void playVoice(final ChatViewHolder viewHolder, final Chat data) {
        // 更新语音阅读状态
        if (data.getMessageStatus() != 177 && data.getDirection() == 0) {
            // 语音读取状态，我接收到的消息
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // The read flag is written off the main thread for incoming voice messages not
                    // already at status 177. It is written even if the audio file turns out to be
                    // missing below.
                    ChatUtil.updateVoiceMessageStatusToRead(data.getPackageID());
                }
            });
        }

        // Any current playback is stopped before the file check, so tapping a message whose file
        // is missing still stops the previous one.
        stopVoicePlayback();

        // A missing file ends here with a toast, leaving playingPackageId null and no animation
        // running.
        boolean isFileExist = new File(data.getFileLocalPath()).exists();
        if (!isFileExist) {
            getChatActivity().showToastWithRes(R.string.voice_file_deleted);
            return;
        }

        try {
            // playingPackageId is set before playback starts, so a rebind that happens during
            // playback already sees this message as playing.
            ChatViewHolder.VoicePlayViews voicePlayViews = viewHolder.getVoicePlayViews();

            // 记录正在播放的语音
            this.playingPackageId = data.getPackageID();
            // 设置动画
            voiceAnimator.stopAnimation();
            int playRes;
            int idleRes;
            if (data.getDirection() == 0) {
                playRes = R.drawable.anim_voice_play_left;
                idleRes = R.drawable.voice_left_3;
            } else {
                playRes = R.drawable.anim_voice_play_right;
                idleRes = R.drawable.voice_right_3;
            }

            // The animation target is set only after stopAnimation, because setAnimationTarget
            // replaces the stored view without restoring its idle frame.
            voiceAnimator.setAnimationTarget(voicePlayViews.getPlayIcon(), playRes, idleRes);
            voiceAnimator.playAnimation();

            // 播放音频
            voicePlayer.play(data.getFileLocalPath(), playerCallback);
        } catch (Exception e) {
            // A failure anywhere in starting playback resets all voice state through
            // stopVoicePlayback before logging the message.
            e.printStackTrace();
            stopVoicePlayback();
            Logger2.error(logTag, "语音播放错误：" + e.getMessage());
        }
    }

    /**
     * 停止语音播放
     */
    public synchronized void stopVoicePlayback() {
        // The id is cleared first, so rows rebound after this call show the idle icon. The
        // animation is then stopped and the player told to stop.
        playingPackageId = null;
        voiceAnimator.stopAnimation();
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
    }


    /**
     * 语音动画效果处理
     */
    private class VoiceAnimator {
        /**
         * The view currently animating. stopAnimation resets it to null, so only one icon animates
         * at a time.
         */
        ImageView imageView;
        AnimationDrawable animationDrawable;
        int idleResId;
        int playResId;

        /**
         * 播放状态
         */
        boolean playing;

        /**
         * Only records the target and its two drawables. Callers run stopAnimation first, so the
         * previous icon is restored before being replaced.
         */
        synchronized void setAnimationTarget(ImageView playView, int animationResId, int idleResId) {
            this.imageView = playView;
            this.playResId = animationResId;
            this.idleResId = idleResId;
            playing = false;
        }

        /**
         * Restarts cleanly even if already playing. The play drawable is set, stopped and started,
         * so its frames always begin from the first one.
         */
        synchronized void playAnimation() {
            if (playing) {
                stopAnimation();
            }

            if (imageView != null) {
                imageView.clearAnimation();
                imageView.setImageResource(playResId);
                // The play resource must be an AnimationDrawable (an animation-list), otherwise
                // this cast throws ClassCastException.
                animationDrawable = (AnimationDrawable) imageView.getDrawable();
                animationDrawable.stop();
                animationDrawable.start();
                playing = true;
            }
        }

        /**
         * Safe to call when idle: both references are null-checked. The view gets its idle frame
         * back and is released, so a later call does nothing to it.
         */
        synchronized void stopAnimation() {
            if (animationDrawable != null) {
                animationDrawable.stop();
                animationDrawable = null;
            }

            if (imageView != null) {
                imageView.clearAnimation();
                imageView.setImageResource(idleResId);
                imageView = null;
            }

            playing = false;
        }
    }
}
