/*
 * Base for bottom-sheet dialogs: a subclass supplies its layout, and this class inflates it, binds
 * its views with ButterKnife and styles the status and navigation bars. Each time the sheet
 * starts, it is expanded, stretched to the screen width and pinned to the bottom of the window.
 * When isAutoHeight() returns false, its height is set to the display height less the footer
 * height. isFullScreen() chooses a full-screen style in onCreate and removes the dim behind the
 * sheet in onStart. The host activity comes from the constructor or, for a sheet the system
 * recreates, from requireActivity() in onCreate.
 */
package com.example.sheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.example.base.SyimBaseActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.ljs.sxt.R;

/**
 * 基本的BottomSheetDialogFragment封装类
 * 使用方式：
 *      1、按照对话框的方式使用即可
 *      2、isFullScreen()控制对话框的背景显示状态（true=透明背景；false=半透明背景）。默认半透明背景，
 *      3、isAutoHeight()控制对话框的高度自适应状态（true=自适应高度；false=铺满全屏）。默认=true
 */
public abstract class BaseBottomSheet extends BottomSheetDialogFragment {

    /**
     * Host activity; it stays null after the no-argument constructor until onCreate fills it, so
     * showSheet needs a sheet built with the activity constructor.
     */
    protected SyimBaseActivity activity;
    /**
     * Never set in this class, so computeSheetHeight subtracts 0 unless a subclass overrides
     * getFooterHeight.
     */
    private int footerHeight = 0;
    private BottomSheetBehavior<FrameLayout> sheetBehavior;
    /**
     * Set in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    public BaseBottomSheet(SyimBaseActivity activity) {
        this.activity = activity;
    }

    /** For the system, which recreates a shown sheet with its screen. */
    public BaseBottomSheet() {
    }

    /**
     * 计算sheet所占的高度
     */
    private int computeSheetHeight() {
        // Fallback of 1920 pixels when there is no context or window manager; otherwise the
        // display height minus the footer, e.g. 2340 - 0 = 2340.
        int sheetHeight = 1920;
        if (getContext() != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            if (wm != null) {
                wm.getDefaultDisplay().getSize(point);
                sheetHeight = point.y - getFooterHeight();
            }
        }
        return sheetHeight;
    }

    /**
     * 显示菜单
     */
    public void showSheet() {
        // The tag is the class's toString, e.g. "class com.example.sheet.ClearBottomSheet".
        show(activity.getSupportFragmentManager(), getClass().toString());
    }

    /**
     * 获得布局
     */
    protected abstract int getLayoutId();

    /**
     * 是否使用全屏样式并取消背景灰度，默认false
     */
    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isAutoHeight() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet recreated by the system comes through the no-argument constructor; its host must
        // then be a SyimBaseActivity or this cast throws.
        if (activity == null) {
            activity = (SyimBaseActivity) requireActivity();
        }
        // 设置是否透明背景
        if (isFullScreen()) {
            // setStyle has to run here, before the dialog is created.
            setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getContext() == null) {
            return super.onCreateDialog(savedInstanceState);
        } else {
            return new BottomSheetDialog(getContext(), R.style.TransparentBottomSheetStyle);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);

        // 设置沉浸式状态栏
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.keyboardEnable(true);
        immersionBar.statusBarDarkFont(true);
        immersionBar.navigationBarColor(activity.getMenuBarColor());
        immersionBar.autoDarkModeEnable(true);
        immersionBar.init();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and click listeners before the reference is dropped.
        unbinder.unbind();
        unbinder = null;
    }

    /**
     * start方法可以获取到View已经加载，所以可以获取事件进行设置
     */
    @Override
    public void onStart() {
        super.onStart();
        // 默认隐藏软键盘
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        FrameLayout bottomSheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            if (!isAutoHeight()) {
                // 计算整体的高度
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
                // Only when isAutoHeight() is false; otherwise the sheet keeps the height its
                // layout gives it.
                layoutParams.height = computeSheetHeight();
            }
            // Expanded so the whole sheet shows at once instead of stopping at the peek height.
            sheetBehavior = BottomSheetBehavior.from(bottomSheet);
            // 设置Dialog展开
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is the activity's display width in pixels; height follows the content.
        dialog.getWindow().setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 更新Window属性让弹窗在底部显示
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Full-screen sheets drop the dim behind the window; others keep the dialog's default dim.
        if (isFullScreen()) {
            // 取消背景灰度
            wlp.dimAmount = 0.0f;
        }
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
    }

    public int getFooterHeight() {
        return footerHeight;
    }
}
