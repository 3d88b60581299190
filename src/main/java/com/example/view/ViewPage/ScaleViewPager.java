/*
 * A pager that lets the user drag the shown page with a finger. Once a move goes more than 50
 * pixels downward, the page follows the finger, shrinks, and the background fades. On release,
 * either animCloseListener is asked to close the page or the page animates back to the press
 * point. dragState is shared by onTouchEvent, dragTo and settle: 0 means idle, 1 dragging and 2
 * settling. downX and downY hold the raw press point and are set back to 0 when a settle finishes.
 */
package com.example.view.ViewPage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;


public class ScaleViewPager extends BaseAnimCloseViewPager {
	private int dragState = 0;
	public ScaleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleViewPager(Context context) {
		super(context);
	}

	
	/**
	 * 移动一次
	 * 视图跟随手指位置平移，并按向下的偏移量缩放、改变背景透明度
	 */
	private void dragTo(float offsetX, float offsetY) {
		if(currentShowView==null)return;
		dragState  = 1;
		// Offsets are measured in raw screen coordinates from the press point.
		float XOffset = offsetX - downX;
		float yOffset = offsetY - downY;
		float scale = 1f;
		float alpha = 1f;
		// Only a downward drag shrinks and fades. For example, with screenHeight 2000 and yOffset
		// 500, scale is 0.75 and alpha is 0.5. At 1000, alpha reaches 0 and scale 0.5. Below that,
		// setupScale holds the scale at 0.25.
		if (yOffset > 0) {
			scale = 1 - Math.abs(yOffset) / screenHeight;
			alpha = 1 - Math.abs(yOffset) / (screenHeight*0.5f);
		}
		currentShowView.setTranslationX(XOffset);
		currentShowView.setTranslationY(yOffset);
		setupScale(scale);
		this.setupBackground(alpha);
	}

	/**
	 * 手指提起，视图回到原位的动画
	 */
	private void settle(final float rawX, final float rawY) {
		dragState = 2;
		// Y is animated back to downY and X is moved by the same fraction, so the view returns
		// along a straight line. For example, a release at (300, 900) after a press at (100, 500)
		// gives, at v=700, a fraction of 0.5 and an x of 200.
		if(rawY!=downY){
			ValueAnimator va = ValueAnimator.ofFloat(rawY, downY);
			va.setDuration(300);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float v = (Float) animation.getAnimatedValue();
					float scale = (v -downY)/(rawY-downY);
					float toradio = scale*(rawX-downX)+downX;
					dragTo(toradio, v);
					// ValueAnimator's last frame delivers exactly the end value, so this check
					// runs once at the end and makes the pager idle again.
					if(v==downY){
						downX = downY = 0;
						dragState=0;
					}
				}
			});
			va.start();
		}else if(rawX!=downX){
			ValueAnimator va = ValueAnimator.ofFloat(rawX,downX);
			va.setDuration(300);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float x = (Float) animation.getAnimatedValue();
					float scale = (x -downX)/(rawX-downX);
					float toradio = scale*(rawY-downY)+downY;
					dragTo(x, toradio);
					if(x==downX){
						downX =downY = 0;
						dragState=0;
					}
				}
			});
			va.start();
		}else{
			downX = downY = 0;
			dragState = 0;
			if(animCloseListener!=null){
				animCloseListener.onRelease();
			}
		}
	}

	float downX = 0;
	float downY = 0;

	// 设置缩放大小
	private void setupScale(float scale) {
		// Keeps the scale within 0.25 to 1, whatever offset dragTo passes in.
		scale = Math.max(scale, 0.25f);// 最小只能缩小到0.25倍
		scale = Math.min(scale, 1f);
		currentShowView.setScaleX(scale);
		currentShowView.setScaleY(scale);
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While settling, touches are not consumed.
		if(dragState==2)return false;
		
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			super.trackVelocity(ev);
			break;
		case MotionEvent.ACTION_POINTER_DOWN://第二个点按下，不处理
			break;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			int distanceY = (int) (ev.getRawY() - downY);
			// A drag starts only after more than 50 pixels of downward travel; once dragState is
			// 1, every move continues it, even upward ones. When currentStatus is 1, the move goes
			// to the parent pager's handling instead.
			if (distanceY > 50||dragState==1) {
				if(currentStatus==1){
					return super.onTouchEvent(ev);
				}
				// 如果移动距离大于50或正在拖动,则当前视图跟着移动
				dragTo(ev.getRawX(), ev.getRawY());
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP://第二个点抬起，不处理
			
			break;
		case MotionEvent.ACTION_CANCEL://和up处理相同
		case MotionEvent.ACTION_UP:
			// An up without a drag goes straight to the parent pager.
			if(dragState!=1){
				return super.onTouchEvent(ev);
			}
			float rawX = ev.getRawX();
			float rawY = ev.getRawY();
			// The page closes on a velocity of at least 1500 or on vertical travel of more than a
			// quarter screen in either direction; with screenHeight 2000 that means more than 500
			// pixels.
			if (computeVelocity() >= 1500 || Math.abs(rawY-downY)> screenHeight/4) {
					if(animCloseListener!=null){
						animCloseListener.onClose(currentShowView);
					}
			} else {
				settle(rawX,rawY);
			}
			break;
		}
		// Down, pointer changes, short moves, and ups after a close or settle all end here.
		return super.onTouchEvent(ev);
	}
}
