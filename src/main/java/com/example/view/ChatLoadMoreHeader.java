/*
 * Header for the smart refresh layout that shows a centered loading icon spinning at a constant
 * rate. The layout calls onStateChanged as the pull progresses, which hides the icon while pulling
 * and shows and rotates it once refreshing starts. onFinish asks the layout to wait 100 ms before
 * collapsing, and clears the rotation after the same delay.
 */
package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.ljs.sxt.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class ChatLoadMoreHeader extends SimpleComponent implements RefreshHeader {

    private ImageView loadingIcon;
    private Animation rotateAnimation;

    public ChatLoadMoreHeader(Context context) {
        this(context, null);
    }

    public ChatLoadMoreHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the icon in code rather than from a layout. The icon is square, sized by one
     * dimension resource, and centered over a transparent background.
     */
    public ChatLoadMoreHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.color.transparent);
        loadingIcon = new ImageView(context);
        loadingIcon.setImageResource(R.drawable.icon_loading_chat);
        loadingIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.chat_load_more_icon_size),
                getResources().getDimensionPixelSize(R.dimen.chat_load_more_icon_size));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loadingIcon, params);
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_round_rotate);
        // Setting the linear interpolator after loading overrides any interpolator in the
        // animation resource, so each turn runs at an even speed.
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }


    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Other states leave the icon as it is. After a refresh it stays visible until the next
        // pull hides it.
        switch (newState) {
            case PullDownToRefresh:
                loadingIcon.setVisibility(GONE);
                break;
            case Refreshing:
                loadingIcon.setVisibility(VISIBLE);
                loadingIcon.startAnimation(rotateAnimation);
                break;
            default:
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        super.onFinish(refreshLayout, success);
        // Clearing the animation only after the delay keeps the icon spinning through the 100 ms
        // the header reports as its finish time.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingIcon.clearAnimation();
            }
        }, 100);
        // The returned value is the number of milliseconds the layout waits before it closes the
        // header.
        return 100;
    }

}
