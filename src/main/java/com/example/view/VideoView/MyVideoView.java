/*
 * A VideoView that resizes itself and switches the host activity window's fullscreen flags when
 * the configuration changes. In landscape it fills its parent and hides the status bar; in
 * portrait it spans the width at 300dp tall and shows the status bar again. Its measure pass
 * discards the size worked out from the video and reports whatever the parent's measure spec
 * allows.
 */
package com.example.view.VideoView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import app.util.DensityUtils;

public class MyVideoView extends VideoView {

	public MyVideoView(Context context) {
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The cast requires the view's context to be an Activity; any other Context throws
		// ClassCastException here.
		Activity activity = (Activity) this.getContext();
		Window window = activity.getWindow();

		// Orientations other than landscape or portrait leave the layout params and window flags
		// as they are.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// These RelativeLayout params replace the view's current params, so the parent is
			// expected to be a RelativeLayout.
			this.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The two flags are opposites, and each branch clears the one the other branch adds,
			// so repeated rotations leave only one of them set.
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏，隐藏状态栏

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		
			this.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(300)));
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			 window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);// 退出全屏，显示状态栏
			
		}

		System.out.println("======onConfigurationChanged===");

	}
	@Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        // getDefaultSize(0, spec) gives the spec size for AT_MOST and EXACTLY and 0 for
        // UNSPECIFIED, so the aspect-ratio size from super is overwritten and the video stretches
        // to the offered space.
        setMeasuredDimension(VideoView.getDefaultSize(0,widthMeasureSpec),VideoView.getDefaultSize(0,heightMeasureSpec));
    }
}
