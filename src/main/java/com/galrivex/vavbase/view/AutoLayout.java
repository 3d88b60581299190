/*
 * A FrameLayout that places its tracked children in a grid of square cells and can be dragged
 * around inside its parent. Children are kept in the views list as well as the real child list.
 * Adding or removing children, setting the column count or new layout params sets viewChanged and
 * requests layout; onLayout then runs relayout to rewrite each child's size and margins. A drag
 * runs onTouch, then moveSelf, then setRelativeViewLocation, and is clamped to the bounds worked
 * out in onMeasure; isDrag then makes performClick swallow the click that ends it.
 */
package com.galrivex.vavbase.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galrivex.vavbase.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class AutoLayout extends FrameLayout implements View.OnTouchListener, Animation.AnimationListener {
	private int width;
	private int height,maxWidth,maxHeight;
	private int column, margin;
	private boolean viewChanged=true,isDrag=false;
	/**
	 * movedX and movedY add up the absolute offsets of every move step since ACTION_DOWN; isDrag
	 * is cleared only while both stay under 3 px.
	 */
	private float downX, downY, movedX, movedY;
	private List<View> views;

    /**
     * 是否允许自由移动
     */
    private boolean isFreeMove;

	public AutoLayout(@NonNull Context context) {
		this(context, null);
	}

	public AutoLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public AutoLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
					  int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		setOnTouchListener(this);

		views = new ArrayList<>();
		margin = dp2px(16);
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void addView(View child) {
		views.add(child);
		// Children without FrameLayout params get a zero-size placeholder; relayout sets the real
		// cell size later.
		if ((child.getLayoutParams() instanceof LayoutParams) == false) {
			child.setLayoutParams(new LayoutParams(0, 0));
		}

		super.addView(child);
		viewChanged = true;
		requestLayout();
	}

	public void addViews(List<? extends View> views) {
		this.views.addAll(views);
		for (View v : views) {
			// super.addView skips the overridden addView, so each view enters the tracked list
			// once, through addAll above.
			super.addView(v);
		}
		viewChanged = true;
		requestLayout();
	}

	/**
	 * 把dp值转化为px值
	 */
	public int dp2px(int dp) {
		int r = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
		return r;
	}

	public int getColumn() {
		return column;
	}

	public int getMaxHeight() {
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

	public int getMaxWidth() {
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

    public int getNavigationBarHeight() {
        int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            int resourceId = getContext().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * @return 是否允许自由移动
     */
    public boolean isFreeMove() {
        return isFreeMove;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // relayout only changes child params, which requests another layout pass; because relayout
        // clears viewChanged, that second pass does not repeat the work.
        super.onLayout(changed, left, top, right, bottom);

        if (viewChanged) {
			relayout();
		}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();
        maxWidth = getMaxWidth();
        maxHeight = getMaxHeight();
        // The context must be an Activity for these casts. maxHeight drops the status bar and
        // navigation bar heights when DisplayUtil reports them shown, and moveSelf uses it as the
        // lower drag bound.
        Activity activity = (Activity) getContext();
        if(DisplayUtil.isStatusBarShown(activity)) {
            int statusBarHeight = DisplayUtil.getStatusBarHeight((Activity) getContext());
            maxHeight -= statusBarHeight;
        }

        if(DisplayUtil.isNavBarShown(activity)) {
            int navigationHeight = DisplayUtil.getNavigationHeight(getContext());
            maxHeight -= navigationHeight;
        }
    }

    /**
     * mx and my are offsets from the down point in this view's own coordinates, and steps within 3
     * px on both axes are ignored. The box keeps its measured size and is clamped to the bounds.
     * Example: left 850, width 200, maxWidth 1080, mx 50 gives l 900 and r 1100, so r becomes 1080
     * and l 880.
     */
    private void moveSelf(float mx, float my) {
        if (Math.abs(mx) > 3 || Math.abs(my) > 3) {
            movedX += Math.abs(mx);
            movedY += Math.abs(my);
            int l = (int) (getLeft() + mx);
            int r = l + width;
            int t = (int) (getTop() + my);
            int b = t + height;
            if (l < 0) {
                l = 0;
                r = l + width;
            } else if (r > maxWidth) {
                r = maxWidth;
                l = r - width;
            }

            if (t < 0) {
                t = 0;
                b = t + height;
            } else if (b > maxHeight) {
                b = maxHeight;
                t = b - height;
            }
            setRelativeViewLocation(this, l, t, r, b);
            isDrag = true;
        } else if (movedX < 3 && movedY < 3) {
            isDrag = false;
        }
    }

	private void relayout() {
		// Each early return leaves viewChanged set, so a later pass retries once width, column
		// count and children all exist.
		if (this.getWidth() == 0) {
			return;
		}
		if (column == 0) {
			return;
		}
		if (this.views.isEmpty()) {
			return;
		}
		if (viewChanged == false) {
			return;
		}
		viewChanged = false;

		int w = this.getWidth();
		int h = this.getHeight();
		int row = this.views.size() % column == 0 ? this.views.size() / column :
			this.views.size() / column + 1;
		int space = dp2px(1);

		// Cells are square, sharing the width after 1 dp gaps between columns. With width 1000, 3
		// columns and a 3 px gap, mw = (1000 - 6) / 3 = 331, and 5 children need 2 rows. A lone
		// child in one column fills the full height instead.
		int mw = (w - space * (this.column - 1)) / this.column;
		int mh = mw;
		if (this.column == 1 && row == 1) {
			mh = h;
		}
		int num = 0;

		for (int j = 0; j < row; j++) {
			// j is always below row, so top is j * (mh + space); in the example the second row
			// starts at 334 and its second cell also gets leftMargin 334.
			int top = j % row * (mh + space);
			for (int i = 0; i < this.column; i++) {
				if (this.views.size() <= num) {
					return;
				}
				View view = views.get(num);
				LayoutParams lp;
				ViewGroup.LayoutParams olp = view.getLayoutParams();
				if (olp instanceof LayoutParams) {
					lp = (LayoutParams) olp;
					lp.width = mw;
					lp.height = mh;
				} else {
					lp = new LayoutParams(mw, mh);
				}
				lp.leftMargin = i % this.column * (mw + space);
				lp.topMargin = top;
				view.setLayoutParams(lp);
				num++;
			}
		}
	}

    /**
     * Inside a RelativeLayout, the position is stored as margins to all four parent edges so it
     * survives the parent's next layout. Any other parent just gets a direct layout() call, which
     * the next parent layout can undo.
     */
    private void setRelativeViewLocation(View view, int l, int t, int r, int b) {
        if (!(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            view.layout(l, t, r, b);
            Log.e(AutoLayout.class.getSimpleName(), "这个view的父控件不是RelativeLayout，在父控件重新绘制的时候，有被移动回原位的风险,请修改父控件，或者添加兼容该控件的方法");
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(r - l, b - t);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            View parent = (View) view.getParent();
            lp.setMargins(l, t, parent.getWidth() - r, parent.getHeight() - b);
            view.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (isEnabled() && isFreeMove) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    movedX = 0;
                    movedY = 0;
                    this.isDrag = false;
                    // Returning false on down lets the view's own touch handling see the press, so
                    // a plain tap can still click.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    moveSelf(x - downX, y - downY);
                    break;
                case MotionEvent.ACTION_UP:
                    // After a drag the up event is consumed and the press cleared; otherwise false
                    // lets normal handling finish the tap.
                    if (isDrag) {
                        setPressed(false);
                        break;
                    } else {
                        return false;
                    }
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

	/**
	 * 拖动时不触发点击
     */
	@Override
	public boolean performClick() {
		if (isDrag) {
			return true;
		}
		return super.performClick();
	}

	@Override
	public void removeAllViews() {
		views.clear();
		super.removeAllViews();
		viewChanged = true;
		requestLayout();
	}

	@Override
	public void removeView(View view) {
		// Relayout is requested only if the view was tracked; super.removeView runs either way.
		boolean ret = views.remove(view);
		super.removeView(view);
		if (ret) {
			viewChanged = true;
			requestLayout();
		}
	}

	public void setColumn(int column) {
		this.column = column;
		viewChanged = true;
		requestLayout();
	}

    /**
     * 设置是否允许自由移动
     */
    public void setFreeMove(boolean freeMove) {
        isFreeMove = freeMove;
    }

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// A new size changes cell widths, so the grid is rebuilt on the next layout.
		viewChanged = true;
		super.setLayoutParams(params);
	}

	public void setViewChanged() {
		viewChanged = true;
		requestLayout();
	}
}
