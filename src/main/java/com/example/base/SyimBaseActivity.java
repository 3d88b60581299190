/*
 * Base activity that in onCreate() applies window flags, orientation, the layout, the status bar,
 * an optional title bar and handler, forwards lifecycle calls to registered LifecycleListener
 * objects, and releases it all in onDestroy(). It opens input, loading, message and choice dialogs
 * keyed by a request code, holding one per code in each of four maps and closing any earlier one
 * with that code. Outcomes reach subclasses through overridable hooks and observers through a
 * MessageNotifier as StatusEvent objects whose first value is 0 for a closed message, 1 for a
 * choice button, 2 for a cancelled loading dialog and 3 for input.
 */
package com.example.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.StringRes;

import butterknife.ButterKnife;

import com.example.base.handler.MessageCallback;
import com.example.base.handler.WeakHandler;
import com.example.service.smack.ChatServiceApi;
import com.example.view.Dialog.BaseDialog;
import com.example.view.Dialog.MessageDialog.InputBuilder;
import com.example.view.Dialog.MessageDialog.InputBuilder.InputResult;
import com.example.view.Dialog.MessageDialog.LoadingBuilder;
import com.example.view.Dialog.MessageDialog.MessageBuilder;
import com.example.view.Snackbar.TopSnackBar;
import com.example.view.Snackbar.SnackbarStyle;
import com.gyf.immersionbar.ImmersionBar;
import com.ljs.sxt.R;

import app.common.LoginLimiter;
import app.common.NotificationHelper;
import app.notify.MessageNotifier;
import log.Logger2;
import app.lifecycle.LifecycleListener;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * 基类
 * 该类用于设置通用业务逻辑，具体的场景逻辑可由子类继承后重写
 * 设计目标如下：
 * 1. 启用沉浸式状态栏与导航栏
 * 2. 扩展支持多样化的通用标题
 * 3. 设置抽象的基础配置 ActivityConfig
 * 4. 设置 msg 通知给子类处理
 * 5. 基于字串 R.string 设置 dialog 与 toast
 * 6. 使用 Butterknife 初始化布局
 * 7. 使用 lifeCycle 设置通用生命周期回调
 * 8. 使用 Observer 设置对话框事件通知与订阅
 * 9. 获取已绑定的 service 服务
 * 10. 支持自定义的转场动画
 *
 * @see ActivityConfig
 */
public abstract class SyimBaseActivity<S extends ChatServiceApi> extends ServiceActivity<S> implements ActivityConfig, MessageCallback {
    private static final String TAG = SyimBaseActivity.class.getSimpleName();

    /**
     * Created only when needsHandler() returns true; while it is null, scheduleServiceCheck()
     * posts nothing, so with the default needsHandler() the service check never runs.
     */
    private WeakHandler handler;
    private MessageNotifier eventBus;

    /**
     * Each dialog map is created on first use and keyed by request code, so a code maps to at most
     * one dialog per map.
     */
    private Map<Integer, Dialog> inputDialogs;
    private Map<Integer, Dialog> loadingDialogs;
    private Map<Integer, Dialog> messageDialogs;
    /**
     * Filled only by showChoiceDialogFull(); dismissAlertDialog() reads it.
     */
    private Map<Integer, Dialog> alertDialogs;

    private DefaultTitleHolder titleHolder; // 标题栏管理器

    /**
     * A listener must be added before super.onCreate() reaches its loop to receive onCreate();
     * onDestroy() notifies the listeners and then empties the list.
     */
    private List<LifecycleListener> lifecycleCallbacks =
            Collections.synchronizedList(new ArrayList<>());
    private List<BaseDialog> dialogListeners;

    private ImmersionBar immersionBar;
    private InputMethodManager inputMethodManager;

    private Runnable serviceCheckTask;
    private Toast toast;
    /**
     * Raised right after setContentView() and ButterKnife binding, so getContentView() and
     * getRootViewOrNull() return null before that point.
     */
    private boolean contentReady = false;
    private boolean resumed;
    /**
     * Cleared on the first onResume(), so initData() is requested once per instance.
     */
    private boolean firstResume = true;

    // 返回 布局ID
    protected abstract int getLayoutId();

    // 启用与 ChatService 后台服务的心跳检测
    public boolean isServiceCheckEnabled() {
        // Even when this returns true, the check also needs shouldBindService(), a bound service
        // and a non-null handler, as scheduleServiceCheck() tests.
        return true;
    }

    /**
     * 是否全屏显示
     * 全屏时不设置状态栏的样式
     */
    protected boolean isFullScreen() {
        return false;
    }

    // 是否使用 ImmersionBar 设置状态栏与导航栏
    protected boolean needsImmersionBar() {
        return true;
    }

    /**
     * When true, onCreate() locks the screen to portrait; return false to allow rotation.
     */
    protected boolean isPortraitLocked() {
        return true;
    }

    /**
     * 是否拥有 Handler 进行消息处理
     */
    protected boolean needsHandler() {
        // Returning true creates the WeakHandler in onCreate(), which getHandler() returns and on
        // which the service check is posted.
        return false;
    }

    // 是否使用通用标题栏
    protected boolean needsTitleBar() {
        // Returning true makes onCreate() bind the title views through DefaultTitleHolder;
        // getTitleCenterText(), getTitleRightText(), getTitleRightImage() and setTitleRightIcon()
        // need this, since titleHolder stays null otherwise.
        return false;
    }

    @Override
	public boolean isBackEnabled() {
		return true;
	}

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    /**
     * 是否需要自定义转场动画
     */
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onBackNavigation() {
    }

    @Override
    public void onConfirm() {
    }

    // 标题
    public TextView getTitleCenterText() {
        return titleHolder.textCenter;
    }

    // 纯文字
    public TextView getTitleRightText() {
        return titleHolder.textRight;
    }

    // 返回图片
    public ImageView getTitleRightImage() {
        return titleHolder.imageRight;
    }

    protected Handler getHandler() {
        return this.handler;
    }

    protected ImmersionBar getImmersionBar() {
        return immersionBar;
    }

    public SyimBaseActivity self() {
        return this;
    }

    /**
     * Delegates to getChatService() from ServiceActivity; the service check task and
     * scheduleServiceCheck() both go through it.
     */
    public ChatServiceApi getService() {
        return getChatService();
    }

    /**
     * The id is searched inside getContentView(), so it must belong to the layout returned by
     * getLayoutId().
     */
    protected int getTitleViewId() {
        return R.id.title;
    }

    public boolean hideKeyboard() {
        // Uses the decor view's window token, so it works whatever view holds focus; it returns
        // false when the input method is inactive or nothing was hidden.
        return getInputMethodManager().isActive() && getInputMethodManager().hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }


    public boolean hideKeyboardFromView(EditText editText) {
        return getInputMethodManager().isActive() && getInputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private InputMethodManager getInputMethodManager() {
        if (inputMethodManager == null) {
            // Looked up once and cached for the later keyboard calls.
            inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        }
        return inputMethodManager;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            Window win = getWindow();
            // Applied before the layout is inflated; isFullScreen() also makes setupImmersionBar()
            // skip the status bar styling.
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isPortraitLocked()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.setContentView(getLayoutId());
        // ButterKnife needs the layout just set, and contentReady is raised after both steps,
        // ahead of the title bar setup below, which finds its view through getContentView().
        ButterKnife.bind(this);
        this.contentReady = true;

        // 设置状态栏
        if (needsImmersionBar()) {
            immersionBar = ImmersionBar.with(this);
            setupImmersionBar(immersionBar);
        }

        // 是否有自定义的通用标题
        if (needsTitleBar()) {
            // 如果子类重写了该方法，请务必调用父类以进行初始化
            initTitleBarIfNeeded();
        }

        // 是否设置了通用的消息管理功能
        if (needsHandler()) {
            this.handler = new WeakHandler(this);
        }

        // 是否设置了通用的 ChatServer 检测功能
        if (isServiceCheckEnabled()) {
            // Built only when the check is enabled; it stays unposted until scheduleServiceCheck()
            // finds a bound service and a handler.
            serviceCheckTask = new Runnable() {
                @Override
                public void run() {
                    getService().checkUsersState();
                }
            };
        }

        // The notifier exists only from here until onDestroy(), so addDialogObserver(),
        // removeDialogObserver() and the dialog result paths need the activity inside that window.
        this.eventBus = new MessageNotifier();

        // Only listeners added before this point receive onCreate().
        for (final LifecycleListener lifecycle : this.lifecycleCallbacks) {
            lifecycle.onCreate(this, savedInstanceState);
        }
    }

    /**
     * Overrides must call super, and the settings take effect through the init() call at the end
     * of this method.
     */
    @CallSuper
    protected void setupImmersionBar(ImmersionBar immersionBar) {
        // 设置状态栏和导航栏的样式
        if (!isFullScreen()) {
            immersionBar.fitsSystemWindows(true);
            // Android 6.0 以下使用另一种状态栏颜色
            immersionBar.statusBarColor(Build.VERSION.SDK_INT < 23
                    ? R.color.status_bar_color_opposite
                    : getStatusBarColor());
            immersionBar.statusBarDarkFont(true, 0.2f);
        }
        // Keyboard handling and the navigation bar colour apply in fullscreen too; only the status
        // bar settings above depend on isFullScreen().
        immersionBar.keyboardEnable(true);
        // getMenuBarColor() returns a colour resource id, not a colour value.
        immersionBar.navigationBarColor(getMenuBarColor());
        immersionBar.autoDarkModeEnable(true);
        immersionBar.init();
    }

    /**
     * 初始化通用标题栏
     * 标题栏布局的 Id 由 getTitleViewId() 决定
     */
    protected void initTitleBarIfNeeded() {
        initTitleBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (final LifecycleListener lifecycle : this.lifecycleCallbacks) {
            lifecycle.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (final LifecycleListener lifecycle : this.lifecycleCallbacks) {
            lifecycle.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationHelper.getInstance(this).clearAllNotifications();
        for (final LifecycleListener lifecycle : this.lifecycleCallbacks) {
            lifecycle.onResume();
        }
        // Runs on every resume, and onServiceBound() calls it again for the case where the service
        // binds after the resume.
        scheduleServiceCheck();
        resumed = true;
        // initData() is requested here rather than in onCreate(), and only on the first resume,
        // through runWhenBound() inherited from ServiceActivity.
        if (firstResume) {
            firstResume = false;
            // 可子类进行一次性的资源加载与初始化；绑定服务的界面在服务绑定之后
            runWhenBound(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        for (final LifecycleListener lifecycle : this.lifecycleCallbacks) {
            lifecycle.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (final LifecycleListener lifecycle : this.lifecycleCallbacks) {
            lifecycle.onStop();
        }
        // The keyboard is hidden on stop only while LoginLimiter holds a token.
        if (LoginLimiter.getInstance().hasToken()) {
            hideKeyboard();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (toast != null) {
            toast.cancel();
        }

        // Title views are released only if needsTitleBar() still returns true, matching the setup
        // done in onCreate().
        if (needsTitleBar()) {
            if (this.titleHolder != null) {
                this.titleHolder.unbindViews();
                this.titleHolder = null;
            }
        }
        // The maps are emptied and set to null; the dismiss methods treat a null map as holding
        // nothing and return 0.
        if (this.messageDialogs != null) {
            this.messageDialogs.clear();
            this.messageDialogs = null;
        }
        if (this.loadingDialogs != null) {
            this.loadingDialogs.clear();
            this.loadingDialogs = null;
        }
        if (this.alertDialogs != null) {
            this.alertDialogs.clear();
            this.alertDialogs = null;
        }
        if (this.inputDialogs != null) {
            this.inputDialogs.clear();
            this.inputDialogs = null;
        }
        // After this, eventBus is null; onMessageDialogDismiss() checks for that before
        // publishing.
        this.eventBus.deleteObservers();
        this.eventBus = null;

        if (this.handler != null) {
            // Passing null removes every pending callback and message, including a posted
            // serviceCheckTask.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.clearActivityRef();
            this.handler = null;
        }

        this.serviceCheckTask = null;

        // Listeners hear onDestroy() after the activity's own teardown, and
        // clearLifecycleCallbacks() then removes them.
        for (final LifecycleListener lifecycle : this.lifecycleCallbacks) {
            lifecycle.onDestroy();
        }
        if (this.immersionBar != null) {
            ImmersionBar.destroy(this, null);
        }
        this.immersionBar = null;
        clearLifecycleCallbacks();
    }

    public void setTitleRightIcon(int iconResId) {
        // Needs the title bar enabled through needsTitleBar(), because titleHolder is null without
        // it and after onDestroy().
        this.titleHolder.updateRight(iconResId);
    }

    public void showInputDialog(final int requestCode, @StringRes final int titleRes, @StringRes int msgRes, int inputType) {
        // A resource id of 0 becomes a null title or hint via getStringOrNull(), and the prefilled
        // text is null on this path.
        this.showInputDialog(requestCode,
                this.getStringOrNull(titleRes),
                null,
                this.getStringOrNull(msgRes),
                inputType);
    }

    public synchronized void showInputDialog(final int requestCode,
                                                final String title,
                                                final String defMsg,
                                                final String hintMsg,
                                                int inputType) {
        if (this.inputDialogs == null) {
            this.inputDialogs = new HashMap<>();
        }
        final InputBuilder builder = new InputBuilder(this);
        builder.setTitle(title);
        builder.setMessage(defMsg);
        builder.setHint(hintMsg);
        builder.setInputType(inputType);
        builder.setCallback(new InputBuilder.InputCallback() {
            @Override
            public void onInput(InputResult input) {
                // The dialog is dismissed before the result is handled, so the handler may open a
                // new dialog with the same code. The old dialog object stays in inputDialogs
                // until it is replaced.
                input.dialog.dismiss(); // 1. dismiss
                onInputDialogResult(requestCode, input);
            }
        });
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        // The new dialog is built first, then any dialog already stored under the same code is
        // dismissed and replaced; calling twice with code 5 leaves only the second dialog open.
        if (this.dismissInputDialog(requestCode) != 0) {
            Logger2.error(TAG, "一个加载中的对话框被自动关闭");
        }
        this.inputDialogs.put(requestCode, dialog);
        dialog.show();
    }

    // 输入对话框返回结果：通知子类并发布事件
    private void onInputDialogResult(final int requestCode,
                                        final InputResult input) {
        // The keyboard is hidden first, then the subclass hook runs, then observers get a kind 3
        // event whose selected flag is the confirmed flag and whose label is the text only on
        // confirm.
        this.hideKeyboard();
        this.onDialogResult(requestCode, input);
        final MessageNotifier.StatusEvent event = new MessageNotifier.StatusEvent(3, requestCode);
        event.setSelected(input.confirmed);
        if (input.confirmed) {
            event.setLabel(input.text);
        }
        this.eventBus.publish(event);
    }

    // 输入对话框返回结果后的回调
    protected void onDialogResult(final int requestCode,
                                      final InputResult input) {

    }

    public void showLoadingDialogWithRes(final int requestCode,
                                         @StringRes int msgRes) {
        // Dialogs from this method and showLoadingDialog() can be cancelled with back.
        this.showLoadingDialogWithCancelable(requestCode, this.getStringOrNull(msgRes), true);
    }

    public synchronized void showLoadingDialog(final int requestCode,
                                               final String message) {
        this.showLoadingDialogWithCancelable(requestCode, message, true);
    }

    public synchronized void showLoadingDialogWithCancelable(final int requestCode,
                                                             final String message,
                                                             boolean cancelable) {
        if (this.loadingDialogs == null) {
            this.loadingDialogs = new HashMap<>();
        }
        final LoadingBuilder builder = new LoadingBuilder(this);
        builder.setMessage(message);
        final Dialog dialog = builder.create();
        // Android calls this listener for a cancel such as back, not for dismiss(), so
        // dismissLoadingDialog() publishes no event.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onLoadingDialogCancel(requestCode, dialog);
            }
        });
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (this.dismissLoadingDialog(requestCode) != 0) {
            Logger2.error(TAG, "一个加载中的对话框被自动关闭");
        }
        this.loadingDialogs.put(requestCode, dialog);
        dialog.show();
    }

    private void onLoadingDialogCancel(int requestCode, final DialogInterface dialog) {
        // The subclass hook runs first, then a kind 2 event carrying only the request code; the
        // cancelled dialog stays in loadingDialogs until its code is dismissed or reused.
        this.onLoadingDialogShown(requestCode, dialog);
        final MessageNotifier.StatusEvent event = new MessageNotifier.StatusEvent(2, requestCode);
        this.eventBus.publish(event);
    }

    // 加载对话框被取消后的回调
    protected void onLoadingDialogShown(int requestCode, DialogInterface dialog) {
    }

    public void showToastWithRes(@StringRes int resId) {
        this.showToast(this.getStringOrNull(resId));
    }

    public void showToast(String text) {
        // One Toast is reused, so a new text replaces the one on screen instead of queuing behind
        // it; onDestroy() cancels it.
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }

    public void addDialogListener(final BaseDialog dialog) {
        if (this.dialogListeners == null) {
            this.dialogListeners = new ArrayList<>();
        }
        this.dialogListeners.add(dialog);
    }

    public void showMessageDialogWithRes(@StringRes int titleRes,
                                         @StringRes int msgRes) {
        this.showMessageDialogNoCallback(
                this.getStringOrNull(titleRes),
                this.getStringOrNull(msgRes)
        );
    }

    protected void addLifecycleCallback(final LifecycleListener callback) {
        // Call before super.onCreate() to receive onCreate(); a listener added later receives only
        // the lifecycle steps after that point.
        this.lifecycleCallbacks.add(callback);
    }

    public void showConfirmDialogWithRes(final int requestCode,
                                         @StringRes int titleRes,
                                         @StringRes int msgRes) {
        this.showConfirmDialog(requestCode,
                this.getStringOrNull(titleRes),
                this.getStringOrNull(msgRes)
        );
    }

    public void showConfirmDialog(final int requestCode,
                                  final String title,
                                  final String msg) {
        // Passing callback true makes every close of this dialog publish a kind 0 event for
        // requestCode.
        this.showMessageDialog(true, requestCode, title, msg);
    }

    public void removeDialogObserver(final Observer observer) {
        Logger2.debug(TAG, "从Fragment中删除对话框事件的监听");
        this.eventBus.deleteObserver(observer);
    }

    public void showMessageDialogNoCallback(final String title,
                                            final String msg) {

        // Uses code 0 without a callback, so it replaces any message dialog stored under 0,
        // including a confirm dialog shown with code 0.
        this.showMessageDialog(false, 0, title, msg);
    }

    private synchronized void showMessageDialog(final boolean callback,
                                                final int requestCode,
                                                final String title,
                                                final String msg) {
        if (this.messageDialogs == null) {
            this.messageDialogs = new HashMap<>();
        }
        final MessageBuilder builder = new MessageBuilder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.dialog_ok, null);
        final Dialog dialog = builder.create();
        // Android calls this on every close, including dismissMessageDialog() replacing the
        // dialog; a confirm dialog with code 7 replaced by another with code 7 first publishes
        // kind 0 for the old one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback) {
                    onMessageDialogDismiss(requestCode);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // The entry is not removed when the user closes the dialog, so hasMessageDialog() still
        // reports it until dismissMessageDialog() or a new dialog with the same code removes it.
        if (this.dismissMessageDialog(requestCode) != 0) {
            Logger2.error(TAG, "一个消息提示的对话框被自动关闭");
        }
        this.messageDialogs.put(requestCode, dialog);
        dialog.show();
    }

    // 消息对话框关闭后的回调
    protected void onMessageDialogShown(int requestCode) {

    }

    private void onMessageDialogDismiss(final int requestCode) {
        this.onMessageDialogShown(requestCode);
        if (this.eventBus != null) {
            this.eventBus.publish(new MessageNotifier.StatusEvent(0, requestCode));
        }
    }

    public void removeDialogListener(final BaseDialog dialog) {
        if (this.dialogListeners != null) {
            this.dialogListeners.remove(dialog);
        }
    }

    /**
     * Returns 1 when a dialog was stored under the code and has been dismissed and removed, 0
     * otherwise; the map's own lock guards the lookup and the removal.
     */
    private int dismissInputDialog(final int requestCode) {
        if (this.inputDialogs == null) return 0;
        synchronized (this.inputDialogs) {
            if (this.inputDialogs.containsKey(requestCode)) {
                this.inputDialogs.get(requestCode).dismiss();
                this.inputDialogs.remove(requestCode);
                return 1;
            }
            return 0;
        }
    }

    /**
     * Same 1 or 0 contract as dismissInputDialog(), applied to loadingDialogs; callers close a
     * loading dialog by its request code here.
     */
    public int dismissLoadingDialog(final int requestCode) {
        if (this.loadingDialogs == null) return 0;
        synchronized (this.loadingDialogs) {
            if (this.loadingDialogs.containsKey(requestCode)) {
                this.loadingDialogs.get(requestCode).dismiss();
                this.loadingDialogs.remove(requestCode);
                return 1;
            }
            return 0;
        }
    }

    public int dismissMessageDialog(final int requestCode) {
        if (this.messageDialogs == null) return 0;
        synchronized (this.messageDialogs) {
            if (this.messageDialogs.containsKey(requestCode)) {
                final Dialog dialog = this.messageDialogs.get(requestCode);
                // Returns 1 only for a dialog still on screen; an entry whose dialog is already
                // closed is removed and yields 0, so callers log nothing for it.
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                    this.messageDialogs.remove(requestCode);
                    return 1;
                } else {
                    this.messageDialogs.remove(requestCode);
                }
            }
            return 0;
        }
    }

    public void showAlertDialogWithRes(final int requestCode,
                                       @StringRes int titleRes,
                                       @StringRes int msgRes) {
        this.showAlertDialog(requestCode,
                this.getStringOrNull(titleRes),
                this.getStringOrNull(msgRes)
        );
    }

    public void showAlertDialog(final int requestCode,
                                final String title,
                                final String msg) {
        // Despite the name, this opens an input dialog with a password field that is tracked in
        // inputDialogs, so dismissAlertDialog() cannot close it.
        this.showInputDialog(requestCode, title, null, msg, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Closes choice dialogs stored by showChoiceDialogFull(), with the same 1 or 0 result as the
     * other dismiss methods.
     */
    public int dismissAlertDialog(final int requestCode) {
        if (this.alertDialogs == null) return 0;
        synchronized (this.alertDialogs) {
            if (this.alertDialogs.containsKey(requestCode)) {
                this.alertDialogs.get(requestCode).dismiss();
                this.alertDialogs.remove(requestCode);
                return 1;
            }
            return 0;
        }
    }

    /**
     * True for any stored entry, whether or not its dialog is still showing.
     */
    public boolean hasMessageDialog(final int requestCode) {
        if (this.messageDialogs == null) return false;
        else return this.messageDialogs.containsKey(requestCode);
    }

    /**
     * 处理用户点击 dialog 按钮的事件通知
     */
    private void onMessageDialogResult(final int requestCode, final boolean permitted) {
        // Button outcomes go to the boolean overload of onDialogResult(), while input results go
        // to the InputResult overload; observers then get kind 1 with selected set to permitted.
        this.onDialogResult(requestCode, permitted);
        final MessageNotifier.StatusEvent event = new MessageNotifier.StatusEvent(1, requestCode);
        event.setSelected(permitted);
        this.eventBus.publish(event);
    }

    // Dialog Button 回调
    protected void onDialogResult(int requestCode, boolean which) {

    }

    public void showAlertDialogWithTwoRes(final int requestCode,
                                          @StringRes int titleRes,
                                          @StringRes int msgRes,
                                          @StringRes int defMsgRes) {
        this.showAlertDialogWithTitle(requestCode,
                this.getStringOrNull(titleRes),
                this.getStringOrNull(msgRes),
                this.getStringOrNull(defMsgRes)
        );
    }

    public void showAlertDialogWithTitle(final int requestCode,
                                         final String title,
                                         final String msg,
                                         final String defMsg) {
        // msg fills the input's prefilled text and defMsg its hint, in a password-style text
        // field.
        this.showInputDialog(requestCode, title, msg, defMsg, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void showChoiceDialogWithRes(final int requestCode,
                                        @StringRes int titleRes,
                                        @StringRes int msgRes,
                                        @StringRes int positiveRes,
                                        @StringRes int negativeRes,
                                        boolean fromCancelable) {
        this.showChoiceDialogFull(requestCode,
                this.getStringOrNull(titleRes),
                this.getStringOrNull(msgRes),
                this.getStringOrNull(positiveRes),
                this.getStringOrNull(negativeRes),
                fromCancelable
        );
    }

    public void showChoiceDialog(final int requestCode,
                                 final String title,
                                 final String msg) {
        // The Cancel and OK labels come from resources, and msg travels in the parameter named
        // negative, which showChoiceDialogFull() shows as the message body.
        this.showChoiceDialogWithCancel(requestCode, title, this.getStringOrNull(R.string.dialog_cancel), this.getStringOrNull(R.string.dialog_ok), msg);
    }

    public void showChoiceDialogWithCancel(final int requestCode,
                                           final String title,
                                           final String cancel,
                                           final String positive,
                                           final String negative) {
        this.showChoiceDialogFull(requestCode, title, cancel, positive, negative, true);
    }

    public void showChoiceDialogFull(final int requestCode,
                                     final String title,
                                     final String cancel,
                                     final String positive,
                                     final String negative,
                                     boolean isCancelable) {
        if (this.alertDialogs == null) {
            this.alertDialogs = new HashMap<>();
        }
        final MessageBuilder builder = new MessageBuilder(this);
        builder.setTitle(title);
        // The parameter named negative holds the body text; cancel is the label of the negative
        // button.
        builder.setMessage(negative);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                onMessageDialogResult(requestCode, true);
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                onMessageDialogResult(requestCode, false);
            }
        });
        final Dialog dialog = builder.create();
        // With isCancelable false, back does not close the dialog, so only the two buttons produce
        // a result.
        dialog.setCancelable(isCancelable);
        if (isCancelable) {
            // 对话框被取消时，按点击了取消按钮处理
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancel counts as the negative button and publishes kind 1 with selected
                    // false.
                    onMessageDialogResult(requestCode, false);
                }
            });
        }
        dialog.setCanceledOnTouchOutside(false);
        // Any choice dialog already under this code is dismissed before the new one is stored and
        // shown.
        if (this.dismissAlertDialog(requestCode) != 0) {
            Logger2.error(TAG, "一个消息提示的对话框被自动关闭");
        }
        this.alertDialogs.put(requestCode, dialog);
        dialog.show();
    }

    public void showSnackOrDialogWithRes(int requestCode,
                                         @StringRes int titleRes,
                                         @StringRes int msgRes) {
        // Shows a choice dialog with Cancel and OK buttons and msgRes as the body text.
        this.showChoiceDialog(requestCode,
                this.getStringOrNull(titleRes),
                this.getStringOrNull(msgRes)
        );
    }

    public void showTopSnackBar(final String content,
                                final TopSnackBar.TopSnackBarCallback callback) {
        // Posting to the UI thread lets callers on any thread show the bar; nothing is shown
        // before the layout is set, because the root view is null then.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = getRootViewOrNull();
                if (view != null) {
                    TopSnackBar topSnackBar = TopSnackBar.make(view, content, 0);
                    topSnackBar.setStyle(SnackbarStyle.WARNING);
                    // The bar sits below the status bar and the title bar; for example, a 63 px
                    // status bar and a 132 px title height give a 195 px top margin.
                    topSnackBar.setTopMargin(DensityUtils.getStatusBarHeight(SyimBaseActivity.this) +
                            getResources().getDimensionPixelOffset(R.dimen.title_height));
                    topSnackBar.setCallback(callback);
                    topSnackBar.show();
                }
            }
        });

    }

    private String getStringOrNull(@StringRes int resId) {
        // Lets callers pass 0 to mean no text; any other id must exist, since getString() throws
        // for an unknown id.
        return resId == 0 ? null : this.getString(resId);
    }

    private View getRootViewOrNull() {
        // Root of the whole window's view tree, used as the anchor for the top snackbar.
        return contentReady ? findViewById(Window.ID_ANDROID_CONTENT).getRootView() : null;
    }

    private void clearLifecycleCallbacks() {
        this.lifecycleCallbacks.clear();
    }

    public View getContentView() {
        // First child of the content frame, which is the root of the layout passed to
        // setContentView() in onCreate().
        return contentReady ?
                ((ViewGroup) findViewById(Window.ID_ANDROID_CONTENT)).getChildAt(0) : null;
    }

    /**
     * 为其他 Fragment 设置的事件监听
     */
    public void addDialogObserver(final Observer observer) {
        Logger2.debug(TAG, "从Fragment中添加对话框事件的监听");
        this.eventBus.addObserver(observer);
    }

    @Override
    public int getTitleBarBackgroundColor() {
        // Resolves an actual colour value, while getMenuBarColor() and getStatusBarColor() return
        // resource ids for ImmersionBar.
        return getResources().getColor(R.color.title_bg);
    }

    public int getMenuBarColor() {
        return R.color.menu_bar_bg;
    }

    public int getStatusBarColor() {
        return R.color.status_bar_color;
    }

    // title-bar
    @Override
    public String getTitleText() {
        // The ActivityConfig defaults follow; a subclass overrides only the values its screen
        // needs.
        return "";
    }

    @Override
    public String getTitleBarSubtitle() {
        return "";
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    @Override
    public int getTitleBarMode() {
        return 0;
    }

    @Override
    public int getTitleBarStyle() {
        return 0;
    }

    // activity
    @Override
    public int getPageType() {
        return 1;
    }

    // state-view
    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public String getConfirmText() {
        return "";
    }

    @Override
    public boolean isRightViewVisible() {
        return true;
    }

    @Override
    public int getRightActionCount() {
        return 0;
    }

    @Override
    public int getLeftActionType() {
        return 0;
    }

    @Override
    public int getStatusStyle() {
        return 0;
    }

    @Override
    public int getNetworkState() {
        return 0;
    }

    @Override
    public int getLoadingStyle() {
        return 3;
    }

    @Override
    public int getRetryStyle() {
        return 3;
    }

    @Override
    public String getEmptyText() {
        return "";
    }

    @Override
    public String getDefaultText() {
        return "";
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Default MessageCallback answer: false, meaning the message is not handled here.
        return false;
    }

    @Override
    public void onNavigationClick() {
        // The default title navigation action closes the activity through the overridden finish().
        this.finish();
    }

    private void scheduleServiceCheck() {
        // Needs the check enabled, binding on, a bound service and a handler; removeCallbacks()
        // first keeps a single pending check, so a resume at 0 ms and a bind at 300 ms leave only
        // the check due at 1300 ms.
        if (isServiceCheckEnabled() && shouldBindService()) {
            if (getService() != null) {
                if (handler != null) {
                    handler.removeCallbacks(serviceCheckTask);
                    handler.postDelayed(serviceCheckTask, 1000L);
                }
            }
        }
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        scheduleServiceCheck();// 服务绑定成功后才进行检测
    }

    private void initTitleBar() {
        titleHolder = new DefaultTitleHolder(this);
        // getContentView() is null before setContentView(); if bindViews() returns false the error
        // is only logged, and titleHolder stays set without updateAll() being called.
        View titleView = getContentView().findViewById(getTitleViewId());
        if (titleHolder.bindViews(titleView)) {
            titleHolder.updateAll();
        } else {
            Logger2.error(TAG, "初始化标题栏失败");
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard on every finish path, including onNavigationClick().
        this.hideKeyboard();
        if (this.isSwipeBackEnabled()) {
            // The slide animations replace the default exit transition only when
            // isSwipeBackEnabled() returns true.
            this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 在界面显示出来的时候才初始化数据
    protected void initData() {

    }

}
