/*
 * Base DialogFragment that inflates a subclass layout into a title-less dialog with a transparent
 * background, binds its views with ButterKnife and unbinds them in onDestroyView. Subclasses are
 * shown through showDialog, which registers the instance with the owning SyimBaseActivity.
 * onDismiss unregisters it and drops the activity and the cancel listener. Cancel flags are
 * applied in onViewCreated, the full-screen style in onCreate, and dimming and width in onStart,
 * so each setting must be in place before its lifecycle step runs.
 */
package com.example.view.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.example.base.SyimBaseActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.OnKeyboardListener;
import com.ljs.sxt.R;

public abstract class BaseDialog extends DialogFragment {
    private Unbinder unbinder;
    protected SyimBaseActivity activity;
    private CancelListener cancelListener;
    /**
     * Defaults to false, so touches outside the dialog do not cancel it unless
     * setCancelOnTouchOutside(true) is called before onViewCreated reads this flag.
     */
    private boolean cancelOnTouchOutside;
    private boolean cancelable = true;
    /**
     * Fraction of screen width used by onStart when isFullWidth() is true; at 0.75, a
     * 1080-pixel-wide screen gives an 810-pixel dialog.
     */
    private float widthRatio = 0.75f;
    private boolean fullWidth = false;
    // 键盘弹出或收起时，保持对话框居中
    private OnKeyboardListener keyboardListener = new OnKeyboardListener() {
        @Override
        public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
            // Needs a live dialog when the keyboard changes; the x and y offsets are zeroed so no
            // earlier offset survives the re-centring.
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = 0;
            params.x = 0;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    };

    public interface CancelListener {
        void onCanceled(BaseDialog dialog);
    }

    protected BaseDialog(SyimBaseActivity activity) {
        super();
        this.activity = activity;
    }

    protected abstract int getLayoutId();

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isFullWidth() {
        return fullWidth;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCanceled(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, or it has no effect.
        if (isFullScreen()) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be removed before content is attached; the transparent background
        // lets the inflated layout draw its own shape.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Inflated without a parent, so the layout root's size attributes are not applied; when
        // isFullWidth() is true, onStart sets the window size instead.
        View contentView = inflater.inflate(getLayoutId(), null);
        // ButterKnife finds the generated binding for the runtime subclass, so that subclass's
        // @BindView fields and @OnClick methods are wired here.
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // After this, activity is null, so this instance cannot be shown again through showDialog.
        activity.removeDialogListener(this);
        activity = null;
        cancelListener = null;
    }

    /**
     * 全屏时去掉背景变暗；需要时按屏幕宽度的比例设置对话框宽度。
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (isFullScreen() && dialog != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.0f;
            window.setAttributes(windowParams);
        }
        if (isFullWidth() && dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is the screen width in pixels times getWidthRatio(), truncated to an int;
            // the height wraps the content.
            int width = (int) (dm.widthPixels * getWidthRatio());
            dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!cancelable) setCancelable(false);
        if (!cancelOnTouchOutside) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
            }
        }
        // Attaches the keyboard listener above through ImmersionBar for this fragment.
        ImmersionBar.with(this)
                .setOnKeyboardListener(keyboardListener);
    }

    public BaseDialog setCancelOnTouchOutside(boolean cancel) {
        // A dialog cancelled by an outside touch must be cancelable, so enabling this also
        // restores cancelable; returns this for chaining.
        if (cancel && !cancelable) cancelable = true;
        this.cancelOnTouchOutside = cancel;
        return this;
    }

    /**
     * 先在Activity中登记该Dialog，再显示。
     */
    public void showDialog() {
        activity.addDialogListener(this);
        super.show(activity.getSupportFragmentManager(), getClass().getName());
    }

    protected float getWidthRatio() {
        return widthRatio;
    }
}
