/*
 * Renders a QR invitation card off screen and captures it as a bitmap. The constructor inflates
 * the card layout without a parent, using the application instance as context when none is given.
 * Either bind method fills in the colored title, the time text and the QR image. captureBitmap
 * then lays the card out at a fixed 750 by 1015 pixels and returns its drawing cache, so binding
 * has to come before capture for the bitmap to show the data.
 */
package com.example.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.app.SyimApp;
import com.ljs.sxt.R;

public class QrCodeViewHelper {


    private View rootView;
    private ViewHolder viewHolder;

    public QrCodeViewHelper() {
        this(SyimApp.getAppInstance());
    }

    public QrCodeViewHelper(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.qr_code_save_helper_layout, null);
        viewHolder = new ViewHolder(rootView);
    }

    /**
     * Destroying the old cache first makes a capture after rebinding draw the current content
     * instead of returning the earlier bitmap.
     */
    public Bitmap captureBitmap() {
        rootView.destroyDrawingCache();
        // A view inflated without a parent has no size, so it is measured and laid out here at
        // exact pixel sizes before the cache is built.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(750, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1015, View.MeasureSpec.EXACTLY));
        rootView.layout(0, 0, 750, 1015);
        rootView.setDrawingCacheEnabled(true);
        // The returned bitmap belongs to the view's drawing cache, and the next call to this
        // method destroys it.
        return rootView.getDrawingCache();
    }

    public void bindQrInvite(Bitmap bitmap, String invitor, String groupName, String time) {
        String join = rootView.getContext().getString(R.string.join);
        String qinvite_you = rootView.getContext().getString(R.string.invite_you);
        // The title reads inviter, invite text, join text, then group name, with only the first
        // and last parts colored. For example, lengths 3, 4, 2 and 3 make a 12-character string;
        // the spans cover 0 to 3 and 9 to 12, leaving 3 to 9 in the default color.
        String orignalInfo = invitor + qinvite_you + join + groupName;

        Spannable spanable = SpannableString.valueOf(orignalInfo);
        spanable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF95ADDC")), 0, invitor.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF95ADDC")), invitor.length()
                        + qinvite_you.length()
                        + join.length(), orignalInfo.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        viewHolder.tvTitle.setText(spanable, TextView.BufferType.SPANNABLE);
        viewHolder.tvTime.setText(time);
        viewHolder.ivQRCode.setImageBitmap(bitmap);
    }

    public void bindQrInviteWithName(String qName, String inviter, String time, Bitmap qrBitmap) {
        String join = rootView.getContext().getString(R.string.join);
        Spannable spanable;
        // Without an inviter, the colored group name leads, followed by the invite and join texts.
        if (TextUtils.isEmpty(inviter)) {
            String orignalInfo = qName + rootView.getContext().getString(R.string.invite_you) + join;
            spanable = SpannableString.valueOf(orignalInfo);
            spanable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF95ADDC")), 0, qName.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // With an inviter, the invite_you_with text leads, and the four segments alternate
            // dark gray and blue.
            String invite_you = rootView.getContext().getString(R.string.invite_you_with);
            String orignalInfo = invite_you + inviter + join + qName;
            spanable = SpannableString.valueOf(orignalInfo);
            spanable.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, invite_you.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // start and end move through the segments in order, each span starting where the
            // previous one ended. For example, lengths 5, 2, 2 and 4 give spans 0–5, 5–7, 7–9 and
            // 9–13.
            int start = invite_you.length();
            int end = start + inviter.length();
            spanable.setSpan(new ForegroundColorSpan(Color.parseColor("#433BFA")), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = end;
            end = start + join.length();
            spanable.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = end;
            end = start + qName.length();
            spanable.setSpan(new ForegroundColorSpan(Color.parseColor("#433BFA")), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        viewHolder.tvTitle.setText(spanable, TextView.BufferType.SPANNABLE);
        viewHolder.tvTime.setText(time);
        viewHolder.ivQRCode.setImageBitmap(qrBitmap);
    }

    /**
     * Holds the card's three views, which ButterKnife fills in when the holder is constructed.
     */
    static class ViewHolder {
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvTime)
        TextView tvTime;
        @BindView(R.id.ivQRCode)
        ImageView ivQRCode;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
