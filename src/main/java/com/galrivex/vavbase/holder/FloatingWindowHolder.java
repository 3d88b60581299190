/*
 * Shows a draggable overlay window during a call and removes it again. The overlay is either an
 * inflated default layout with a time label or a view supplied by the caller. Its position is
 * saved to SharedPreferences when it is hidden and read back on the next show, with 500,500 used
 * when nothing is saved. The touch listener moves the window and reads the same layoutParams that
 * show and hide create and clear. A click opens the call activity through the manager. Show and
 * hide are meant to alternate, because floatView and layoutParams hold the single current window.
 */
package com.galrivex.vavbase.holder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galrivex.vavbase.R;
import com.galrivex.vavbase.VavManagerAbs;

public class FloatingWindowHolder {
    /**
     * Supplies the context, the elapsed call seconds and the call info used when the window is
     * clicked.
     */
    private VavManagerAbs manager;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatView;
    /**
     * Set by the touch listener when a drag passes the threshold; onTouch returns it, so a drag is
     * consumed and no click fires.
     */
    private boolean floatViewMove;
    private TextView tvTime;
    /**
     * Preferences file name and key; the position is stored as the text "x,y".
     */
    private final String FLOAT_VIEW = "floatView";
    private final String FLOAT_VIEW_LAST_POINT = "floatViewLastPoint";

    public FloatingWindowHolder(VavManagerAbs vavManagerAbs) {
        manager = vavManagerAbs;
        windowManager = (WindowManager) vavManagerAbs.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Parses the saved "x,y" text back into a Point, for example "120,340" gives Point(120, 340);
     * returns null when nothing was saved or the value was cleared.
     */
    private Point getFloatViewLastPoint() {
        String lastPoint = getSharedPreferences().getString(FLOAT_VIEW_LAST_POINT, null);
        if (TextUtils.isEmpty(lastPoint)) {
            return null;
        }
        String[] xy = lastPoint.split(",");
        return new Point(Integer.valueOf(xy[0]), Integer.valueOf(xy[1]));
    }

    private SharedPreferences getSharedPreferences() {
        return manager.getContext().getSharedPreferences(FLOAT_VIEW, Context.MODE_PRIVATE);
    }

    /**
     * A null point clears the key so the next show falls back to the default position; apply
     * writes in the background.
     */
    private void saveFloatViewLastPoint(Point point) {
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        if (point == null) {
            edit.putString(FLOAT_VIEW_LAST_POINT, null);
        } else {
            edit.putString(FLOAT_VIEW_LAST_POINT, point.x + "," + point.y);
        }
        edit.apply();
    }

    /**
     * Returns false only when the device brand string contains one fixed name; the brand is logged
     * on every call.
     */
    public boolean floatWindowSupport() {
        String brand = Build.BRAND;
        Log.e("brand", brand);
        return !brand.contains("Coolpad");
    }

    /**
     * Does nothing when no window is shown. The position is read from layoutParams before they are
     * cleared, so the next show reopens the window where the user left it.
     */
    public void hideFloatingWindow() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView.setOnTouchListener(null);
            floatView.setOnClickListener(null);
            floatView.setTag(null);
            floatView = null;
            if (layoutParams != null) {
                saveFloatViewLastPoint(new Point(layoutParams.x, layoutParams.y));
            }
            layoutParams = null;
            tvTime = null;
        }
    }

    public boolean isShowing() {
        return floatView != null;
    }

    /**
     * Has no effect while hidden or when a caller-supplied view is shown, since tvTime is only
     * looked up in the default layout.
     */
    public void setTvTimeValue(String tvTimeValue) {
        if (tvTime != null) {
            tvTime.setText(tvTimeValue);
        }
    }

    public void showFloatingWindow() {
        showFloatingWindow(null);
    }

    public void showFloatingWindow(View floatView) {
        int sdk_int = Build.VERSION.SDK_INT;
        // Without the overlay permission on Marshmallow and later, this only logs and shows
        // nothing.
        if (sdk_int >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(manager.getContext())) {
            VavManagerAbs.e("没有权限,无法显示悬浮窗");
        } else {
            layoutParams = new WindowManager.LayoutParams();
            // Window type by SDK: Oreo and later use the application overlay type, Nougat uses the
            // system alert type, 25 uses the phone type, KitKat through Marshmallow use the toast
            // type, and older releases use the phone type. For example, SDK 25 fails the Oreo
            // check, is not Nougat and is above Marshmallow, so it gets the phone type.
            if (sdk_int >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (sdk_int >= Build.VERSION_CODES.KITKAT) {
                if (sdk_int == Build.VERSION_CODES.N) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                } else if (sdk_int > Build.VERSION_CODES.M) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }

            layoutParams.format = PixelFormat.RGBA_8888;
            // 设置 LayoutParams(全局变量）相关参数
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;   //调整悬浮窗口至左上角
            //以屏幕左上角为原点，设置 x、y 初始值，相对于 gravity
            Point floatViewLastPoint = getFloatViewLastPoint();
            // Offsets are measured from the top-left corner because of the gravity set above.
            if (floatViewLastPoint == null) {
                layoutParams.x = 500;
                layoutParams.y = 500;
            } else {
                layoutParams.x = floatViewLastPoint.x;
                layoutParams.y = floatViewLastPoint.y;
            }
            // 设置悬浮窗口长宽数据
            if (floatView == null) {
                // The default layout sizes itself; a supplied view gets the fixed small-preview
                // width and height from resources.
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.width = manager.getContext().getResources().getDimensionPixelOffset(R.dimen.vav_small_preview_view_width);
                layoutParams.height = manager.getContext().getResources().getDimensionPixelOffset(R.dimen.vav_small_preview_view_height);
            }

            // 新建悬浮窗控件
            if (floatView == null) {
                // Inflated with the application context; tvTime exists only for this layout, so
                // the time label stays null for a supplied view.
                this.floatView = LayoutInflater.from(manager.getContext().getApplicationContext())
                        .inflate(R.layout.vav_window_voip, null);
                tvTime = this.floatView.findViewById(R.id.tvTime);
            } else {
                this.floatView = floatView;
            }

            // 设置监听浮动窗口的触摸移动
            this.floatView.setOnTouchListener(new FloatingOnTouchListener());
            this.floatView.setOnClickListener(onClickListener);

            // 显示悬浮窗口
            windowManager.addView(this.floatView, layoutParams);
            // Fills the label right away with the formatted elapsed seconds, so it is not blank
            // until the next timer tick.
            setTvTimeValue(TimeHolder.secondsToTime(manager.getTimeCount()));
            // The tag holds the manager while the window is shown; a click or a hide clears it.
            this.floatView.setTag(manager);
        }
    }

    /**
     * Opens the call activity with the current call info. The overlay itself stays until
     * hideFloatingWindow runs.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            manager.showCallActivity(manager.getCallInfo());
            if (FloatingWindowHolder.this.floatView != null)
                FloatingWindowHolder.this.floatView.setTag(null);
        }
    };

    /**
     * 拖动悬浮窗
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        /**
         * Raw screen position of the previous event, used to compute each move step.
         */
        private int x;
        private int y;
        /**
         * Raw position of the press, used only for the drag threshold.
         */
        private int startX;
        private int startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Once the window is hidden, layoutParams is null and touches are ignored.
            if (layoutParams == null) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    startX = x;
                    startY = y;
                    // Each new press starts as a possible click.
                    floatViewMove = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // The step is measured from the previous event and added to the window offset;
                    // for example, moving from rawX 100 to 108 shifts the window 8 pixels right.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    this.x = nowX;
                    this.y = nowY;

                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;
                    // 更新悬浮窗控件布局
                    windowManager.updateViewLayout(v, layoutParams);
                    // Becomes true once the finger is more than 3 pixels from the press on either
                    // axis, and stays true until the next press. For example, a press at 200 and a
                    // current position of 204 gives 4, which is above 3.
                    floatViewMove = floatViewMove || Math.abs(x - startX) > 3 || Math.abs(y - startY) > 3;
                    break;
                default:
                    break;
                case MotionEvent.ACTION_UP:
                    VavManagerAbs.d("手指抬起,是否判定为移动：" + floatViewMove);
                    break;
            }
            return floatViewMove; // 移动过时消费事件，不触发点击
        }
    }

    /**
     * Rebuilds the window with the default layout; the hide saves the position, so the new window
     * opens at the same place.
     */
    public void switchToVoiceType() {
        hideFloatingWindow();
        showFloatingWindow(null);
    }
}
