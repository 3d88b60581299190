/*
 * Draws the image as a speech-bubble shape. The picture is turned into a bitmap and painted
 * through a BitmapShader that scales it to cover the whole view, cropping the overflow evenly on
 * both sides. It is clipped to a rounded outline inset by the padding. Every way of setting an
 * image stores a bitmap and calls updateShader, which rebuilds the paint and matrix; onSizeChanged
 * repeats this because the matrix depends on the view size. The direction value picks both the
 * background drawable and which top corner stays square.
 */
package com.example.view.ImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.ljs.sxt.R;

public class CornersBubbleImageView extends AppCompatImageView 
{
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	
	private BitmapShader shader;
	private Paint paint;
	private Matrix matrix;
	private Path path;
	private Bitmap bitmap;
	private RectF rect;
	private int bitmapWidth,bitmapHeight;
	/**
	 * Defaults in pixels. Field initializers run after the superclass constructor, so getContext()
	 * is available here; init() may replace both values.
	 */
	private int cornerRadius=dpToPx(10),padding=dpToPx(2);
	private Rect bounds;
	/**
	 * Any value other than 0 takes the right-hand layout, not only 1.
	 */
	private int direction=0;//0左，1右
	
	public CornersBubbleImageView (Context context)
	{
		super(context);
		init(null);
	}
	public CornersBubbleImageView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}
	public CornersBubbleImageView (Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(attrs);
	}
	
	private int dpToPx(int dp) 
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
	}
	/**
	 * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered once into a new
	 * ARGB_8888 bitmap at its intrinsic size. A ColorDrawable gets a single pixel, which the
	 * shader matrix later stretches over the whole shape.
	 */
	private Bitmap drawableToBitmap(Drawable drawable)
    {
        if(drawable==null)return null;
        if(drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        try
        {
            Bitmap bitmap;
            if(drawable instanceof ColorDrawable)
                bitmap=Bitmap.createBitmap(1,1,BITMAP_CONFIG);
            else
                bitmap=Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),BITMAP_CONFIG);
            Canvas canvas=new Canvas(bitmap);
            drawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }catch(OutOfMemoryError | IllegalArgumentException e)
        {
            // On out-of-memory or a missing intrinsic size the view gets a null bitmap and
            // updateShader() does nothing.
            return null;
        }
    }
	/**
	 * Traces the outline clockwise. A true flag makes a curved corner and false a square one. The
	 * first flag controls the corner at (right, top) and the third controls the corner at (left,
	 * top). With radius 20, the top edge runs to right-20, then curves through (right-10, top) and
	 * (right, top+10) to (right, top+20).
	 */
	private void buildBubblePath(RectF bounds, Path path, float sharpRadius, boolean TopLeftSharp, boolean BottomRightSharp, boolean TopRightSharp, boolean BottomLeftSharp)
	{  
		path.reset();  
		path.moveTo(bounds.left + sharpRadius, bounds.top);  
		if(TopLeftSharp){  
			path.lineTo(bounds.right - sharpRadius, bounds.top);  
			path.cubicTo(bounds.right - (sharpRadius / 2), bounds.top, bounds.right, bounds.top + (sharpRadius / 2), bounds.right, bounds.top + sharpRadius);  
		}  
		else{
			path.lineTo(bounds.right, bounds.top);
		}  
		path.lineTo(bounds.right, bounds.bottom - sharpRadius);  
		if(BottomRightSharp){  
			path.cubicTo(bounds.right, bounds.bottom - (sharpRadius / 2), bounds.right - (sharpRadius / 2), bounds.bottom, bounds.right - sharpRadius, bounds.bottom);  
		}  
		else{
			path.lineTo(bounds.right, bounds.bottom);
		}  
		path.lineTo(bounds.left + sharpRadius, bounds.bottom);  
		if(BottomLeftSharp){
			path.cubicTo(bounds.left + sharpRadius / 2, bounds.bottom, bounds.left, bounds.bottom - (sharpRadius / 2), bounds.left, bounds.bottom - sharpRadius);
		}  
		else{
			path.lineTo(bounds.left, bounds.bottom);
		}  
		path.lineTo(bounds.left, bounds.top + sharpRadius);
		if(TopRightSharp){  
			path.cubicTo(bounds.left, bounds.top + sharpRadius / 2,bounds.left + sharpRadius / 2, bounds.top, bounds.left + sharpRadius, bounds.top);  
		}
		else{  
			path.lineTo(bounds.left, bounds.top);
			path.lineTo(bounds.left + sharpRadius, bounds.top);  
		}  
	}
	
	private void init(AttributeSet attrs)
	{
		if (attrs!= null)
		{
			// Values are read by index: index 0 is the corner radius in pixels and index 6 is the
			// direction. Absent attributes keep the field defaults.
			TypedArray mTypedArray=getContext().obtainStyledAttributes(attrs,com.example.syim.R.styleable.BubbleImageView);
			cornerRadius=(int) mTypedArray.getDimension(0,cornerRadius);
			direction=mTypedArray.getInt(6,direction);
			mTypedArray.recycle();
		}
		if(direction==0)setBackgroundResource(R.drawable.shape_bg_cb_imageview_left);
		else setBackgroundResource(R.drawable.shape_bg_cb_imageview_right);
		// Half the line width goes on every side, so the bitmap shape is inset and the background
		// stays visible in that band.
		padding=getResources().getDimensionPixelSize(R.dimen.corners_bubble_iv_line)/2;
		setPadding(padding,padding,padding,padding);//设置线宽
	}
	private void updateShader()
	{
		// With no bitmap the previous paint, if any, is kept, but onDraw returns early when the
		// view has no drawable.
		if (bitmap == null)return;
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();
		updateMatrix();
		invalidate();
    }
	private void updateMatrix()
	{
		float scale;
        float dx = 0;
        float dy = 0;
		matrix = new Matrix();
		matrix.set(null);
		// Uses the full view size, not the padded rect. Before the first layout both sides are 0,
		// so the scale becomes 0 and onSizeChanged must run this again.
		bounds = new Rect(0, 0, getRight() - getLeft(), getBottom() - getTop());
		// A cross-multiplied aspect check. A bitmap relatively wider than the view is scaled to
		// the view height and shifted left by half its overflow. Example: 200x100 into a 100x100
		// view gives scale 1 and dx -50, cropping 50 px from each side; a taller bitmap is centred
		// vertically instead.
		if (bitmapWidth * bounds.height() > bounds.width() * bitmapHeight)
		{
			scale = bounds.height() / (float) bitmapHeight;
			dx = (bounds.width() - bitmapWidth * scale) * 0.5f;
		}else
		{
			scale = bounds.width() / (float) bitmapWidth;
			dy = (bounds.height() - bitmapHeight * scale) * 0.5f;
		}
		matrix.setScale(scale, scale);
		// Offsets are rounded to whole pixels and applied after the scale.
		matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
		shader.setLocalMatrix(matrix);
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		// super.onDraw is never called, so the ImageView's own drawable is not drawn. Only the
		// shaded bubble path is drawn, over the background that View draws first.
		if(getDrawable()==null)return;
		// The shape rect is the current size minus padding, recomputed each frame and reused
		// rather than reallocated.
		if(rect==null)rect=new RectF(getPaddingLeft(),getPaddingTop(),getRight()-getLeft()-getPaddingRight(),getBottom()-getTop()-getPaddingBottom());
		else rect.set(getPaddingLeft(),getPaddingTop(),getRight()-getLeft()-getPaddingRight(),getBottom()-getTop()-getPaddingBottom());
		if(path==null)path=new Path();
		// Following the flag mapping above, direction 0 leaves the corner at (left, top) square
		// and any other direction leaves the corner at (right, top) square. The other three
		// corners are curved.
		if(direction==0)buildBubblePath(rect,path,cornerRadius,true,true,false,true);
		else buildBubblePath(rect,path,cornerRadius,false,true,true,true);
		if(paint!=null)canvas.drawPath(path,paint);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The shader matrix is sized from the view, so it must be rebuilt whenever the size
		// changes.
		updateShader();
	}
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		bitmap = bm;
		updateShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		// Converting here keeps the shader bitmap in step with the drawable just passed to the
		// superclass.
		bitmap = drawableToBitmap(drawable);
		updateShader();
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		bitmap = drawableToBitmap(getDrawable());
		updateShader();
	}
}
