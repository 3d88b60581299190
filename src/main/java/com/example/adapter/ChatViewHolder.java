/*
 * Backs one chat list row that contains both a left and a right variant of every message kind:
 * text, card, file, image, voice call, voice clip, web link, avatar and user name. ButterKnife
 * fills all the view fields once in the constructor. The int side field then chooses which variant
 * each getter returns: 0 selects left, and any other value selects right. setSide must be called
 * before most getters, because those getters call checkSide, which throws while side is still -1.
 * The per-kind views are reached through small cached helper objects that read side on every call.
 */
package com.example.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.view.ProgressBar.RoundProgressBar;
import com.ljs.sxt.R;

import app.util.DensityUtils;

public class ChatViewHolder extends RecyclerView.ViewHolder {

    /**
     * -1 means "not set yet" and is what checkSide rejects; 0 selects the left views, and every
     * other value selects the right views.
     */
    private int side = -1;

    ChatViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Guard used by the side-dependent getters, so an unset side fails loudly instead of quietly
     * falling through to the right-hand views. Without it, isLeft() would return false for -1.
     */
    private void checkSide() {
        if (side == -1) {
            throw new IllegalStateException("未设置消息的方向");
        }
    }

    /**
     * Only writes visibility when it differs. Getters call this so the view they hand back is
     * already shown, but none of them hide the opposite side's view.
     */
    private void showView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    //——————————————CardViews——————————————————

    @BindView(R.id.messageTypeLeftCardVipCv)
    CardView messageTypeLeftCardVipCv;
    @BindView(R.id.cardHintLeftTv)
    TextView cardHintLeftTv;
    @BindView(R.id.cardPriceLeftTv)
    TextView cardPriceLeftTv;
    @BindView(R.id.cardStateLeftTv)
    TextView cardStateLeftTv;


    @BindView(R.id.messageTypeRightCardVipCv)
    CardView messageTypeRightCardVipCv;
    @BindView(R.id.cardHintRightTv)
    TextView cardHintRightTv;
    @BindView(R.id.cardPriceRightTv)
    TextView cardPriceRightTv;
    @BindView(R.id.cardStateRightTv)
    TextView cardStateRightTv;

    /**
     * Created on first use by getCardViews and then reused for the life of this holder.
     */
    private CardViews cardViews;

    /**
     * Double-checked lazy creation that locks on the ChatViewHolder class, so the lock is shared
     * by every holder. One instance is enough even after setSide changes, because CardViews reads
     * the side on each call instead of storing it.
     */
    CardViews getCardViews() {
        if (cardViews == null) {
            synchronized (ChatViewHolder.class) {
                if (cardViews == null) {
                    cardViews = new CardViews(this);
                }
            }
        }
        return cardViews;
    }

    /**
     * Routes each card getter to the left or right card views according to the holder's side at
     * the moment of the call.
     */
    static class CardViews {
        private ChatViewHolder holder;

        public CardViews(ChatViewHolder holder) {
            this.holder = holder;
        }

        /**
         * Unlike getVipCard, this getter does not call checkSide. With side still -1, isLeft() is
         * false and the right hint view is returned without an error.
         */
        public TextView getHintText() {
            if (holder.isLeft()) {
                return holder.cardHintLeftTv;
            } else {
                return holder.cardHintRightTv;
            }
        }

        /**
         * The only card getter that validates the side first, so it throws IllegalStateException
         * when setSide has not been called.
         */
        public CardView getVipCard() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.messageTypeLeftCardVipCv;
            } else {
                return holder.messageTypeRightCardVipCv;
            }
        }

        /**
         * Same side rule as getHintText, with no checkSide, so an unset side yields the right
         * price view.
         */
        public TextView getPriceText() {
            if (holder.isLeft()) {
                return holder.cardPriceLeftTv;
            } else {
                return holder.cardPriceRightTv;
            }
        }

        /**
         * Same side rule as getHintText, with no checkSide, so an unset side yields the right
         * state view.
         */
        public TextView getStateText() {
            if (holder.isLeft()) {
                return holder.cardStateLeftTv;
            } else {
                return holder.cardStateRightTv;
            }
        }
    }

    //——————————————FileViews——————————————————
    @BindView(R.id.messageTypeLeftFileOtherLl)
    LinearLayout messageTypeLeftFileOtherLl;
    @BindView(R.id.ivLeftFileType)
    ImageView ivLeftFileType;
    @BindView(R.id.sbLeftFileProgress)
    SeekBar sbLeftFileProgress;
    @BindView(R.id.tvLeftFileName)
    TextView tvLeftFileName;
    @BindView(R.id.tvLeftFileSize)
    TextView tvLeftFileSize;

    @BindView(R.id.messageTypeRightFileOtherLl)
    LinearLayout messageTypeRightFileOtherLl;
    @BindView(R.id.ivRightFileType)
    ImageView ivRightFileType;
    @BindView(R.id.sbRightFileProgress)
    SeekBar sbRightFileProgress;
    @BindView(R.id.tvRightFileName)
    TextView tvRightFileName;
    @BindView(R.id.tvRightFileSize)
    TextView tvRightFileSize;

    private FileViews fileViews;

    /**
     * Same lazy, class-locked, create-once pattern as getCardViews.
     */
    FileViews getFileViews() {
        if (fileViews == null) {
            synchronized (ChatViewHolder.class) {
                if (fileViews == null) {
                    fileViews = new FileViews(this);
                }
            }
        }
        return fileViews;
    }

    /**
     * Every getter here calls checkSide before choosing a side, so all of them throw if the side
     * is unset.
     */
    static class FileViews {
        private ChatViewHolder holder;

        public FileViews(ChatViewHolder holder) {
            this.holder = holder;
        }

        public LinearLayout getFileOtherLayout() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.messageTypeLeftFileOtherLl;
            } else {
                return holder.messageTypeRightFileOtherLl;
            }
        }

        public SeekBar getFileProgress() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.sbLeftFileProgress;
            } else {
                return holder.sbRightFileProgress;
            }
        }

        public ImageView getFileTypeIcon() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.ivLeftFileType;
            } else {
                return holder.ivRightFileType;
            }
        }

        public TextView getFileNameText() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.tvLeftFileName;
            } else {
                return holder.tvRightFileName;
            }
        }

        public TextView getFileSizeText() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.tvLeftFileSize;
            } else {
                return holder.tvRightFileSize;
            }
        }
    }

    //——————————————ImageViews——————————————————
    @BindView(R.id.messageTypeLeftFilePicRl)
    RelativeLayout messageTypeLeftFilePicRl;
    @BindView(R.id.ivLeftImageContent)
    ImageView ivLeftImageContent;
    @BindView(R.id.rpbLeftImageLoading)
    RoundProgressBar rpbLeftImageLoading;
    @BindView(R.id.ivLeftVideoFlag)
    ImageView ivLeftVideoFlag;
    @BindView(R.id.ivLeftImageDownLoadFailed)
    ImageView ivLeftImageDownLoadFailed;

    @BindView(R.id.messageTypeRightFilePicRl)
    RelativeLayout messageTypeRightFilePicRl;
    @BindView(R.id.ivRightImageContent)
    ImageView ivRightImageContent;
    @BindView(R.id.rpbRightImageLoading)
    RoundProgressBar rpbRightImageLoading;
    @BindView(R.id.ivRightVideoFlag)
    ImageView ivRightVideoFlag;
    @BindView(R.id.ivRightSendStatus)
    ImageView ivRightSendStatus;
    @BindView(R.id.tvRightMsgStatus)
    TextView tvRightMsgStatus;

    private ImageViews imageViews;

    /**
     * Same lazy, class-locked, create-once pattern as getCardViews; the ImageViews constructor is
     * private, so this is the only way to obtain one.
     */
    ImageViews getImageViews() {
        if (imageViews == null) {
            synchronized (ChatViewHolder.class) {
                if (imageViews == null) {
                    imageViews = new ImageViews(this);
                }
            }
        }
        return imageViews;
    }

    /**
     * Picks the image or video bubble views for the current side and sizes them as a unit through
     * setSize.
     */
    static class ImageViews {
        private ChatViewHolder holder;

        private ImageViews(ChatViewHolder holder) {
            this.holder = holder;
        }

        /**
         * Mutates the view's existing LayoutParams object and passes it back through
         * setLayoutParams so the new width and height take effect on the next layout pass.
         */
        private void applyLayoutSize(View view, int width, int height) {
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }

        /**
         * Returns null for the right side because only a left download-failed icon is bound, so
         * callers must null-check or test isLeft() first.
         */
        public ImageView getDownloadFailedIcon() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.ivLeftImageDownLoadFailed;
            } else {
                return null;//右侧没有下载失败图标
            }
        }

        public ImageView getImageContent() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.ivLeftImageContent;
            } else {
                return holder.ivRightImageContent;
            }
        }

        public RelativeLayout getFilePicLayout() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.messageTypeLeftFilePicRl;
            } else {
                return holder.messageTypeRightFilePicRl;
            }
        }

        public RoundProgressBar getLoadingProgress() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.rpbLeftImageLoading;
            } else {
                return holder.rpbRightImageLoading;
            }
        }

        /**
         * Returns the video marker shown over the image content for the current side.
         */
        public ImageView getVideoFlag() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.ivLeftVideoFlag;
            } else {
                return holder.ivRightVideoFlag;
            }
        }

        /**
         * 设置图片宽高
         */
        public void setSize(int imageWidth, int imageHeight) {
            // Only the height is clamped; the width passes through untouched, so the aspect ratio
            // is not preserved. For example, if dpToPx(300) returned 900, a 600×1200 request would
            // become 600×900, while 600×400 would stay unchanged.
            int nonConstraintMaxHeight = DensityUtils.dpToPx(300);//图片自适应的最大高度
            if (imageHeight > nonConstraintMaxHeight) {
                imageHeight = nonConstraintMaxHeight;
            }
            // The container, the image and the loading progress bar all receive the same clamped
            // size, so the progress bar covers exactly the image area. Each of these getters calls
            // checkSide, so setSize throws on an unset side.
            applyLayoutSize(getFilePicLayout(), imageWidth, imageHeight);
            applyLayoutSize(getImageContent(), imageWidth, imageHeight);
            applyLayoutSize(getLoadingProgress(), imageWidth, imageHeight);
        }
    }

    //——————————————VoiceCallViews——————————————————
    @BindView(R.id.messageTypeLeftVoiceCallLl)
    LinearLayout messageTypeLeftVoiceCallLl;
    @BindView(R.id.ivLeftVoiceCall)
    ImageView ivLeftVoiceCall;
    @BindView(R.id.tvLeftVoiceCall)
    TextView tvLeftVoiceCall;

    @BindView(R.id.messageTypeRightVoiceCallLl)
    LinearLayout messageTypeRightVoiceCallLl;
    @BindView(R.id.ivRightVoiceCall)
    ImageView ivRightVoiceCall;
    @BindView(R.id.tvRightVoiceCall)
    TextView tvRightVoiceCall;

    private VoiceCallViews voiceCallViews;

    /**
     * Same lazy, class-locked, create-once pattern as getCardViews.
     */
    VoiceCallViews getVoiceCallViews() {
        if (voiceCallViews == null) {
            synchronized (ChatViewHolder.class) {
                if (voiceCallViews == null) {
                    voiceCallViews = new VoiceCallViews(this);
                }
            }
        }
        return voiceCallViews;
    }

    /**
     * Voice-call getters; each one checks the side, then returns the left or right icon, text or
     * container.
     */
    static class VoiceCallViews {
        private ChatViewHolder holder;

        public VoiceCallViews(ChatViewHolder holder) {
            this.holder = holder;
        }

        public ImageView getCallIcon() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.ivLeftVoiceCall;
            } else {
                return holder.ivRightVoiceCall;
            }
        }

        public TextView getCallText() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.tvLeftVoiceCall;
            } else {
                return holder.tvRightVoiceCall;
            }
        }

        public LinearLayout getCallLayout() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.messageTypeLeftVoiceCallLl;
            } else {
                return holder.messageTypeRightVoiceCallLl;
            }
        }
    }

    //——————————————VoicePlayViews——————————————————
    @BindView(R.id.messageTypeLeftVoiceMessageRl)
    RelativeLayout messageTypeLeftVoiceMessageRl;
    @BindView(R.id.tvVoiceSize)
    TextView tvVoiceSize;
    @BindView(R.id.ivLeftVoicePlay)
    ImageView ivLeftVoicePlay;
    @BindView(R.id.vVoiceUnReadFlag)
    View vVoiceUnReadFlag;

    @BindView(R.id.messageTypeRightVoiceMessageRl)
    RelativeLayout messageTypeRightVoiceMessageRl;
    @BindView(R.id.tvRightVoiceSize)
    TextView tvRightVoiceSize;
    @BindView(R.id.ivRightVoicePlay)
    ImageView ivRightVoicePlay;

    private VoicePlayViews voicePlayViews;

    /**
     * Same lazy, class-locked, create-once pattern as getCardViews.
     */
    VoicePlayViews getVoicePlayViews() {
        if (voicePlayViews == null) {
            synchronized (ChatViewHolder.class) {
                if (voicePlayViews == null) {
                    voicePlayViews = new VoicePlayViews(this);
                }
            }
        }
        return voicePlayViews;
    }

    /**
     * Voice-clip getters. The right side has no unread marker, so getUnreadFlag is the one getter
     * here that can throw even after setSide.
     */
    static class VoicePlayViews {
        private ChatViewHolder holder;

        public VoicePlayViews(ChatViewHolder holder) {
            this.holder = holder;
        }

        public ImageView getPlayIcon() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.ivLeftVoicePlay;
            } else {
                return holder.ivRightVoicePlay;
            }
        }

        public TextView getVoiceSizeText() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.tvVoiceSize;
            } else {
                return holder.tvRightVoiceSize;
            }
        }

        public RelativeLayout getVoiceMessageLayout() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.messageTypeLeftVoiceMessageRl;
            } else {
                return holder.messageTypeRightVoiceMessageRl;
            }
        }

        /**
         * Throws IllegalStateException for the right side instead of returning null, so callers
         * must check isLeft() before asking for the flag.
         */
        public View getUnreadFlag() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.vVoiceUnReadFlag;
            } else {
                throw new IllegalStateException("自己发出的语音消息，没有未读的标志");
            }
        }
    }

    //——————————————WebViews——————————————————
    @BindView(R.id.messageTypeLeftWebLl)
    LinearLayout messageTypeLeftWebLl;
    @BindView(R.id.ivLeftWebImg)
    ImageView ivLeftWebImg;
    @BindView(R.id.tvLeftWebText)
    TextView tvLeftWebText;
    @BindView(R.id.tvLeftWebTitle)
    TextView tvLeftWebTitle;

    @BindView(R.id.messageTypeRightWebLl)
    LinearLayout messageTypeRightWebLl;
    @BindView(R.id.ivRightWebImg)
    ImageView ivRightWebImg;
    @BindView(R.id.tvRightWebText)
    TextView tvRightWebText;
    @BindView(R.id.tvRightWebTitle)
    TextView tvRightWebTitle;

    private WebViews webViews;

    /**
     * Same lazy, class-locked, create-once pattern as getCardViews.
     */
    WebViews getWebViews() {
        if (webViews == null) {
            synchronized (ChatViewHolder.class) {
                if (webViews == null) {
                    webViews = new WebViews(this);
                }
            }
        }
        return webViews;
    }

    /**
     * Web-link getters; each one checks the side, then returns the left or right image, text,
     * title or container.
     */
    static class WebViews {
        private ChatViewHolder holder;

        public WebViews(ChatViewHolder holder) {
            this.holder = holder;
        }

        public ImageView getWebImage() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.ivLeftWebImg;
            } else {
                return holder.ivRightWebImg;
            }
        }

        public TextView getWebText() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.tvLeftWebText;
            } else {
                return holder.tvRightWebText;
            }
        }

        public TextView getWebTitle() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.tvLeftWebTitle;
            } else {
                return holder.tvRightWebTitle;
            }
        }

        public LinearLayout getWebLayout() {
            holder.checkSide();
            if (holder.isLeft()) {
                return holder.messageTypeLeftWebLl;
            } else {
                return holder.messageTypeRightWebLl;
            }
        }
    }

    //——————————————头像——————————————————
    @BindView(R.id.ivLeftAvatar)
    ImageView ivLeftAvatar;

    @BindView(R.id.ivRightAvatar)
    ImageView ivRightAvatar;

    /**
     * Compares side with 0 directly, which matches isLeft(). It makes the chosen avatar visible
     * and leaves the other avatar's visibility as it was.
     */
    public ImageView getAvatar() {
        checkSide();
        if (side == 0) {
            showView(ivLeftAvatar);
            return ivLeftAvatar;
        } else {
            showView(ivRightAvatar);
            return ivRightAvatar;
        }
    }

    //——————————————左右区块——————————————————
    @BindView(R.id.llLeftContent)
    LinearLayout llLeftContent;

    @BindView(R.id.rlLeft)
    RelativeLayout rlLeft;

    @BindView(R.id.llRightContent)
    LinearLayout llRightContent;

    @BindView(R.id.rlRight)
    RelativeLayout rlRight;

    /**
     * Does not call checkSide, so with side unset it returns llRightContent rather than throwing.
     */
    public LinearLayout getContentLayout() {
        if (isLeft()) {
            return llLeftContent;
        } else {
            return llRightContent;
        }
    }

    //——————————————文字——————————————————
    @BindView(R.id.messageTypeLeftTextTV)
    TextView messageTypeLeftTextTV;

    @BindView(R.id.messageTypeRightTextTV)
    TextView messageTypeRightTextTV;

    /**
     * Validates the side, then makes the chosen text view visible before returning it; the
     * opposite text view is left untouched.
     */
    TextView getMessageText() {
        checkSide();
        if (side == 0) {
            showView(messageTypeLeftTextTV);
            return messageTypeLeftTextTV;
        } else {
            showView(messageTypeRightTextTV);
            return messageTypeRightTextTV;
        }
    }

    //——————————————聊天时间（专用）——————————————————
    @BindView(R.id.tvFlagTime)
    TextView tvFlagTime;

    /**
     * Does not depend on the side and does not change visibility; the caller decides whether the
     * time label is shown.
     */
    public TextView getFlagTime() {
        return tvFlagTime;
    }

    //——————————————撤回（专用）——————————————————
    @BindView(R.id.tvRightFlagRevocation)
    TextView tvRightFlagRevocation;

    /**
     * Only a right-hand revocation view is bound, and this shows and returns it for either side
     * without checking side.
     */
    public TextView getRevocationFlag() {
        showView(tvRightFlagRevocation);
        return tvRightFlagRevocation;
    }

    //——————————————用户名——————————————————
    @BindView(R.id.tvLeftUserName)
    TextView tvLeftUserName;

    @BindView(R.id.tvRightUserName)
    TextView tvRightUserName;

    /**
     * Validates the side and reveals the matching user name view; the opposite name view keeps its
     * current visibility.
     */
    TextView getUserNameText() {
        checkSide();
        if (side == 0) {
            showView(tvLeftUserName);
            return tvLeftUserName;
        } else {
            showView(tvRightUserName);
            return tvRightUserName;
        }
    }

    //——————————————公共方法——————————————————
    public boolean isLeft() {
        // True only for 0. The unset value -1 also makes this false, which is why the getters that
        // matter call checkSide before relying on it.
        return side == 0;
    }

    /**
     * Stores the value without validation. Every side-dependent getter and the cached helper
     * objects read it on their next call.
     */
    public void setSide(int side) {
        this.side = side;
    }

    /**
     * Validates the side, then shows both the outer block and the content layout for that side. It
     * only ever sets VISIBLE, so the other side's block keeps whatever visibility it already had.
     */
    public void showContent() {
        checkSide();
        if (isLeft()) {
            rlLeft.setVisibility(View.VISIBLE);
            llLeftContent.setVisibility(View.VISIBLE);
        } else {
            rlRight.setVisibility(View.VISIBLE);
            llRightContent.setVisibility(View.VISIBLE);
        }
    }
}
