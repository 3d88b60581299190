/*
 * Shows a bitmap full-screen with an entry animation, drag-to-dismiss and double-tap zoom. After
 * attach it fits the bitmap's aspect into imageRect, records that spot in originPos, and animates
 * from there to the size that fits the view. Every animation interpolates an AnimState into
 * scaledRect (drawn size) and imagePos (drawing offset), and onDraw reads both each frame. A
 * downward drag shrinks the image and moves it with the finger; on release the image either
 * returns to the fitted size or shrinks back to originPos and finishes the hosting Activity. While
 * zoomed by double tap, drags pan the View by translation.
 */
package com.example.view.ImageView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class FriendCircleView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	/**
	 * imagePos is where the bitmap's top-left corner is drawn. originPos is the fitted starting
	 * spot, which the entry animation starts from and the dismiss animation returns to.
	 */
	private PointF lastPoint,imagePos,originPos;
	
	private Paint paint;
	
	private Bitmap image;
	/**
	 * fitScale is the factor from the fitted imageRect size to the view-fitting size; drag scaling
	 * is clamped between minScale and fitScale.
	 */
	private float minScale,zoomFactor,fitScale,viewHeight,viewWidth;
	private GestureDetector gestureDetector;
	/**
	 * zoomed switches scroll handling to panning. dragging stays set from the start of a vertical
	 * drag until the finger lifts, and blocks taps and long presses meanwhile.
	 */
	private boolean zoomed,dragging;
	/**
	 * Both are read through right and bottom as widths and heights, with left and top at 0.
	 */
	Rect scaledRect,imageRect;
	private CircleListener circleListener;
	private OnClickListener clickListener;
	private OnLongClickListener longClickListener;
	
	ValueAnimator animator;
	private long animDuration;
	
	public FriendCircleView (Context context)
	{
		super(context);
		init(context, null, 0);
	}

	public FriendCircleView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public FriendCircleView (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	/**
	 * One animation frame: the drawing offset, plus the drawn width in size.x and height in
	 * size.y.
	 */
	public class AnimState
	{
		public float offsetX,offsetY;
		public PointF size;

		public AnimState()
		{
			size = new PointF();
		}
		public AnimState(float offsetX,float offsetY,PointF size)
		{
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			this.size = size;
		}
	}
	public class StateEvaluator implements TypeEvaluator<AnimState>
	{
		@Override
		public AnimState evaluate(float fraction, AnimState startValue, AnimState endValue)
		{
			AnimState mAnimState = new AnimState();
			// Squaring and then taking the square root gives the absolute value, so fractions in
			// 0..1 pass through unchanged and the blend stays linear in the interpolated fraction.
			fraction = (float) Math.pow(fraction * fraction, 0.5);
			mAnimState.offsetX = startValue.offsetX +(endValue.offsetX - startValue.offsetX) * fraction;
			mAnimState.offsetY = startValue.offsetY +(endValue.offsetY - startValue.offsetY) * fraction; 
			mAnimState.size.x = startValue.size.x +(endValue.size.x - startValue.size.x) * fraction;
			mAnimState.size.y = startValue.size.y +(endValue.size.y - startValue.size.y) * fraction;
			return mAnimState;
		}
	}

	private void cancelAnimator()
	{
		if(animator != null)animator.cancel();
	}
	/**
	 * Height follows the bitmap's aspect, not rect's height: a 400x300 bitmap into a 200-wide rect
	 * gives 200x150. A new bitmap is made on each call, and a side that truncates to 0 makes
	 * createScaledBitmap throw.
	 */
	private Bitmap scaleBitmap(Bitmap origin, Rect rect)
	{
		float newWidth = rect.width();
		float i = 1.0f * origin.getHeight() / origin.getWidth() * newWidth;
		float newHeight = i;
		Bitmap new1 = Bitmap.createScaledBitmap(origin, (int) newWidth, (int) newHeight, true);
		return new1;
	}
	private void animateTo(AnimState animState1, AnimState animState2, final boolean finishActivity)
	{
		cancelAnimator();
		animator = ValueAnimator.ofObject(new StateEvaluator(), animState1, animState2);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator)
				{
					AnimState mAnimState = (AnimState) valueAnimator.getAnimatedValue();
					scaledRect.right = (int) mAnimState.size.x;
					scaledRect.left = 0;
					scaledRect.top = 0;
					scaledRect.bottom = (int) mAnimState.size.y;
					imagePos.y = mAnimState.offsetY;
					imagePos.x = mAnimState.offsetX;
					postInvalidate();
				}
			});
		// Runs after every animation, including the entry and snap-back ones. The parent must be a
		// LinearLayout with a background, or be null.
		animator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					super.onAnimationEnd(animation);
					if(circleListener != null && finishActivity)circleListener.onDismiss(FriendCircleView.this);
					LinearLayout parent = (LinearLayout) getParent();
					// mutate() keeps the alpha change from reaching other drawables that share the
					// same resource state.
					if(parent != null)parent.getBackground().mutate().setAlpha(0);
					if(finishActivity)
					{
						((Activity)getContext()).finish();
						((Activity)getContext()).overridePendingTransition(0, 0);
					}
				}
			});
		animator.setDuration(animDuration);
		animator.start();
	}
	private void init(Context context, AttributeSet attr, int defStyleAttr)
	{
		lastPoint = new PointF(0, 0);
		minScale = 1.0f;
        zoomFactor = 2.0f;
		imagePos = new PointF(0, 0);
		originPos = new PointF(0, 0);
		setClickable(true);
		gestureDetector = new GestureDetector(context, this);
        animDuration = 300;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	/**
	 * Dismiss path. It animates from the current drawn state back to originPos at imageRect's
	 * size, keeping the bitmap's aspect, then finishes the Activity.
	 */
	private void animateToImageSize()
	{
		int width = scaledRect.right;
		int height = scaledRect.bottom;
		PointF size = new PointF();
		size.x = width;
		size.y = height;
		AnimState animState1 = new AnimState(imagePos.x, imagePos.y, size);
		double bitmapRatio = 1.0 * image.getWidth() / image.getHeight();
		float imageHeight;
		float imageWidth;
		if(viewWidth / viewHeight > bitmapRatio)
		{
			imageHeight = imageRect.height();
			imageWidth = (float) (imageHeight * bitmapRatio);
		}
		else
		{
			imageWidth = imageRect.width();
			imageHeight = (float) (imageWidth / bitmapRatio);
		}
		PointF size2 = new PointF(imageWidth, imageHeight);
		PointF coord = originPos;
		float offsetY = coord.y;
		float offsetX = coord.x;
		AnimState animState2 =  new AnimState(offsetX, offsetY, size2);
		animateTo(animState1, animState2, true);
	}
	/**
	 * Snap-back path: from the current state to the largest size with the bitmap's aspect that
	 * fits the view, centred on the other axis. Example: a 1080x1920 view and a 2:1 bitmap take
	 * the else branch, giving 1080x540 at y 690.
	 */
	private void animateToViewFit()
	{
		int width = scaledRect.right;
		int height = scaledRect.bottom;
		PointF size = new PointF();
		size.x = width;
		size.y = height;
		AnimState animState1 = new AnimState(imagePos.x, imagePos.y, size);
		float imageHeight = viewHeight;
		float imageWidth = viewWidth;
		double bitmapRatio = 1.0 * image.getWidth() / image.getHeight();
		float offsetX;
		float offsetY;
		if(viewWidth / viewHeight > bitmapRatio)
		{
			imageHeight = viewHeight;
			imageWidth = (float) (imageHeight * bitmapRatio);
			offsetY = 0;
			offsetX = (viewWidth - imageWidth) / 2;
		}
		else
		{
			imageWidth = viewWidth;
			imageHeight = (float) (imageWidth / bitmapRatio);
			offsetX = 0;
			offsetY = (viewHeight - imageHeight) / 2;
		}
		PointF size2 = new PointF(imageWidth, imageHeight);
		AnimState animState2 =  new AnimState(offsetX, offsetY, size2);
		animateTo(animState1, animState2, false);
	}
	/**
	 * Entry path. It has the same target as animateToViewFit but starts from originPos at
	 * imageRect's size rather than from the current state.
	 */
	private void animateToCenter()
	{
		PointF coord = originPos;
		float offsetY = coord.y;
		float offsetX = coord.x;
		int width = imageRect.right;
		int height = imageRect.bottom;
		PointF size = new PointF();
		size.x = width;
		size.y = height;
		AnimState animState1 = new AnimState(offsetX, offsetY, size);
		float imageHeight = viewHeight;
		float imageWidth = viewWidth;
		double bitmapRatio = 1.0 * image.getWidth() / image.getHeight();
		
		if(viewWidth / viewHeight > bitmapRatio)
		{
			imageHeight = viewHeight;
			imageWidth = (float) (imageHeight * bitmapRatio);
			offsetY = 0;
			offsetX = (viewWidth - imageWidth) / 2;
		}
		else
		{
			imageWidth = viewWidth;
			imageHeight = (float) (imageWidth / bitmapRatio);
			offsetX = 0;
			offsetY = (viewHeight - imageHeight) / 2;
		}
		PointF size2 = new PointF(imageWidth, imageHeight);
		AnimState animState2 =  new AnimState(offsetX, offsetY, size2);
		animateTo(animState1, animState2, false);
		
	}
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Posted so it runs after layout, when getWidth and getHeight are real. It dereferences
		// imageRect, scaledRect and image, so all three must be set before the view is attached.
		post(new Runnable()
			{
			@Override
			public void run()
				{
				viewWidth  = getWidth();
				viewHeight = getHeight();
					
					
				float imageHeight;
				float imageWidth;
					
				float offsetX  = 0;
				float offsetY  = 0;
					
				imageWidth = imageRect.width();
				imageHeight = imageRect.height();
					
				double bitmapRatio = 1d * image.getWidth() / image.getHeight();
					
				// fit the image into imageRect, centering it along the leftover axis
				if(imageWidth / imageHeight > bitmapRatio)
				{
					double fittedWidth = imageHeight * bitmapRatio;
					offsetX = (float) ((imageWidth - fittedWidth) / 2d);
					imageWidth = (float) fittedWidth;
				}
				else
				{
					// Example: a 300x300 imageRect and a 2:1 bitmap give a fitted height of 150
					// and offsetY 75.
					double fittedHeight = imageWidth / bitmapRatio;
					offsetY = (float) ((imageHeight - fittedHeight) / 2d);
					imageHeight = (float) fittedHeight;
				}
					
				scaledRect.right = (int) imageWidth;
				scaledRect.bottom = (int) imageHeight;
				// imageRect now holds the fitted size. Later aspect checks and the release ratio
				// in onTouchEvent are measured against it.
				imageRect.right = scaledRect.right;
				imageRect.bottom = scaledRect.bottom;
					
				// The offsets are added to both positions, so the fitted image sits centred where
				// imageRect was.
				imagePos.x += offsetX;
				imagePos.y += offsetY;
					
				originPos.x += offsetX;
				originPos.y += offsetY;
					
				float widthScale = 1f * viewWidth / imageRect.width();
				float heightScale = 1f * viewHeight / imageRect.height();
					
				// Example: a 1080x1920 view and a 300x150 fitted image give 3.6 and 12.8, so
				// fitScale is 3.6.
				fitScale = Math.min(widthScale, heightScale);
				minScale = 1f;
					
				animateToCenter();
				}
			});
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		if(!zoomed)
		{
			// The pivot is the tap point, so that spot stays under the finger while the whole View
			// scales; the bitmap itself is not redrawn larger.
			setPivotX(e.getX());
			setPivotY(e.getY());
			animate().scaleX(zoomFactor).scaleY(zoomFactor).setInterpolator(new AccelerateInterpolator());
			zoomed = true;
		}
		else
		{
			// Unzooming also clears any pan translation.
			animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setInterpolator(new AccelerateInterpolator());
			zoomed = false;
		}
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(scaledRect == null || image == null)
		{
			return;
		}
		// The overlay opacity grows with the drawn size. Color.TRANSPARENT has black RGB, and
		// setAlpha keeps that RGB. With fitScale 3.6, the view-fitting size gives x 3.6 and alpha
		// 255, while imageRect's own size gives alpha about 70.
		double x = (scaledRect.width() * 1.0 / imageRect.width());
		paint.setColor(Color.TRANSPARENT);
		int alpha = (int) (255 * x);
		paint.setAlpha((int) (alpha / fitScale));
		canvas.drawRect(0.0f, 0.0f, viewWidth, viewHeight, paint);
		canvas.save();
		canvas.translate(imagePos.x, imagePos.y);
			
		Bitmap scaled = scaleBitmap(image, scaledRect);
			
		canvas.drawBitmap(scaled, 0.0f, 0.0f, null);
		canvas.restore();
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		// circleListener takes precedence; the plain long-click listener only runs when none is
		// set.
		if(!dragging)
		{
			if(circleListener != null)
			{
				circleListener.onLongClick(this);
			}
			else if(longClickListener != null)
				longClickListener.onLongClick(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This size is provisional; the posted runnable in onAttachedToWindow reads the size again
		// after layout.
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		if(!zoomed)
		{
			float delY = e2.getRawY() - e1.getRawY();
			float delX = e2.getRawX() - e1.getRawX();
			// A drag starts only when the finger has moved down more than 16 px and more than it
			// moved sideways. Upward or mostly sideways motion never starts one.
			if(delY > Math.abs(delX) && Math.abs(delY) > 16)
				dragging = true;

			if (dragging)
			{
				// The scale falls linearly from fitScale as the finger moves down. With a view
				// height of 1920 and fitScale 3.6, moving 960 px down gives 1.8. Moving back above
				// the start gives more than fitScale and is clamped, and the lower bound is
				// minScale.
				float scale2 = (float) Math.abs((viewHeight - delY) * fitScale / viewHeight);
				if(scale2 > fitScale)
					scale2 = fitScale;
				else if(scale2 < minScale)
					scale2 = minScale;
				float imageHeight2 = imageRect.height() * scale2;

				float imageWidth2 = imageRect.width() * scale2;
				float imageHeight = imageHeight2;
				float imageWidth = imageWidth2;
					
				float offsetX  = 0;
				float offsetY  = 0;
					
				double bitmapRatio = (1d * image.getWidth() / image.getHeight());
					
				// Centres the scaled image on the free axis, then adds the total finger offset so
				// the image follows the drag.
				if(viewWidth / viewHeight > bitmapRatio)
				{
					imageWidth = (float) (imageHeight * bitmapRatio);
					offsetX = (viewWidth - imageWidth) / 2;
				}
				else
				{
					imageHeight = (float) (imageWidth / bitmapRatio);
					offsetY = (viewHeight - imageHeight) / 2;
				}
				imagePos.x = offsetX + delX;
				imagePos.y = offsetY +  delY;
				scaledRect.right = (int) imageWidth;
				scaledRect.left = 0;
				scaledRect.top = 0;
				scaledRect.bottom = (int) imageHeight;
				postInvalidate();
			}
		}
		else
		{
			// GestureDetector reports the previous position minus the current one, hence the
			// negation. Each step is multiplied by zoomFactor and added to the View's translation.
			float newY = -distanceY * zoomFactor + getTranslationY();
			float newX = -distanceX * zoomFactor + getTranslationX();
				
			setTranslationY(newY);
			setTranslationX(newX);
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		// Uses the same listener precedence as the long press. If zoomed on API 16 or later, the
		// View scale animates back to 1 and the dismiss animation starts with it; below API 16 a
		// zoomed tap only notifies the listener.
		if(!dragging)
		{
			if(circleListener != null)
				circleListener.onClick(this);
			else if(clickListener != null)
				clickListener.onClick(this);
			if(zoomed)
			{
				if(Build.VERSION.SDK_INT >= 16)
					animate().scaleY(1).scaleX(1).withStartAction(new Runnable()
					{
						@Override
						public void run()
						{
							animateToImageSize();
						}
					});
			}
			else animateToImageSize();
		}
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Any touch stops a running animation, so the finger takes over from the current frame.
		cancelAnimator();
		// Actions 0 and 2 are ACTION_DOWN and ACTION_MOVE; any other action after a drag ends it.
		// Example: with an imageRect width of 300, a drawn width of 450 gives a ratio of 0.67 and
		// dismisses, while 1080 gives 0.28 and snaps back.
		if(dragging && event.getAction() != 0 && event.getAction() != 2)
		{
			double v = imageRect.width() * 1.0 / scaledRect.width();
			if(v > 0.6)animateToImageSize();
			else animateToViewFit();
			dragging = false;
			lastPoint.x = 0;
			lastPoint.y = 0;
		}
		gestureDetector.onTouchEvent(event);
		// Always consumes the event so the detector sees the whole gesture.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}


	public void setListener(CircleListener l)
	{
		this.circleListener = l;
	}

	/**
	 * Stored instead of being passed to View, so clicks reach it only through
	 * onSingleTapConfirmed, and only when no CircleListener is set.
	 */
	@Override
	public void setOnClickListener(@Nullable OnClickListener l)
	{
		this.clickListener = l;
	}

	@Override
	public void setOnLongClickListener(@Nullable OnLongClickListener l)
	{
		this.longClickListener = l;
	}
	/**
	 * onDismiss runs at the end of the dismiss animation, before the Activity finishes. onClick
	 * and onLongClick come from confirmed taps and long presses made outside a drag.
	 */
	public interface CircleListener
	{
		void onDismiss(View v);
		void onClick(View v);
		void onLongClick(View v);
	}
}
