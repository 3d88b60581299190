/*
 * Serves as the base for pages hosted in a SyimBaseActivity: it inflates the subclass layout,
 * binds ButterKnife views, optionally wires a title bar and an ImmersionBar status bar, and hands
 * data loading to the inherited service binding. The lifecycle order matters. onCreate restores
 * the hidden state and may create a WeakHandler, and onCreateView builds the views. onViewCreated
 * sets up the bar, registers a status observer with the host and queues onInitData, and
 * onDestroyView removes the observer and calls onDestroyData. Many remaining methods return
 * defaults that subclasses override to configure the page.
 */
package com.example.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.example.base.handler.MessageCallback;
import com.example.base.handler.WeakHandler;
import com.example.service.smack.ChatServiceApi;
import com.gyf.immersionbar.ImmersionBar;
import com.ljs.sxt.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import log.Logger2;
import app.notify.MessageNotifier;

/**
 * 标题栏Fragment
 */
public abstract class BaseTitleFragment extends ServiceFragment implements ActivityConfig, MessageCallback {

    private final String tag = BaseTitleFragment.class.getSimpleName();

    /**
     * Created in onCreate only when needsHandler() returns true; otherwise it stays null, so
     * getHandler() can return null.
     */
    private WeakHandler handler;
    protected View rootView;
    // onInitData 已执行，onDestroyView 时才调用 onDestroyData
    private boolean dataInitialized;
    private ImmersionBar immersionBar;
    private DefaultTitleHolder titleHolder;
    /**
     * Registered with the host in onViewCreated and removed in onDestroyView; any update whose
     * data is not a StatusEvent is ignored.
     */
    private Observer dataObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (!(data instanceof MessageNotifier.StatusEvent)) {
                return;
            }

            MessageNotifier.StatusEvent event = (MessageNotifier.StatusEvent) data;
            // The event count picks the callback: 0 calls onStatusUpdated, 1 calls
            // onStatusChangedWithFlag with the selection flag, and 2 calls onStatusRemoved; any
            // other count, for example 3, calls nothing.
            if (event.getCount() == 0) {
                onStatusUpdated(event.getKind());
            } else if (event.getCount() == 1) {
                onStatusChangedWithFlag(event.getKind(), event.isSelected());
            } else if (event.getCount() == 2) {
                onStatusRemoved(event.getKind());
            }
        }
    };

    /**
     * 标题栏背景色
     */
    @Override
    public int getTitleBarBackgroundColor() {
        return getResources().getColor(R.color.title_bg);
    }

    /**
     * 配置沉浸式状态栏
     *
     * @param immersionBar
     */
    @CallSuper
    protected void configImmersionBar(ImmersionBar immersionBar) {
        // The method is marked @CallSuper and ends with init(), so settings a subclass makes after
        // calling super are applied after init().
        immersionBar.statusBarDarkFont(true, 0.2f);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor(getActivity2().getStatusBarColor());
        immersionBar.navigationBarColor(R.color.menu_bar_bg);
        immersionBar.autoDarkModeEnable(true);
        immersionBar.keyboardEnable(true);
        immersionBar.navigationBarDarkIcon(false);
        immersionBar.init();
    }

    /**
     * 初始化标题栏
     *
     * @param view 标题栏视图
     */
    protected void initTitleBar(View view) {
        bindTitleHolder(view);
    }

    /**
     * 绑定标题栏视图
     *
     * @param view 标题栏视图
     */
    private void bindTitleHolder(View view) {
        // titleHolder is assigned only here, so getCenterTextView and getRightTextView need
        // needsTitleBar() to have been true when the view was created.
        titleHolder = new DefaultTitleHolder(this);
        // If binding fails, the holder stays assigned but updateAll is skipped and an error is
        // logged.
        if (titleHolder.bindViews(view)) {
            titleHolder.updateAll();
        } else {
            Logger2.error(tag, "初始化标题栏失败");
        }
    }

    /**
     * Returns null when the host is another activity type or the fragment is detached, unlike
     * getActivity2, which casts directly.
     */
    public SyimBaseActivity getBaseActivityOrNull() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SyimBaseActivity) {
            return ((SyimBaseActivity) activity);
        } else {
            return null;
        }
    }

    public TextView getCenterTextView() {
        return titleHolder.textCenter;
    }

    public TextView getRightTextView() {
        return titleHolder.textRight;
    }

    /**
     * The direct cast throws ClassCastException under any other host and yields null when
     * detached; onViewCreated and onDestroyView both depend on it.
     */
    public SyimBaseActivity getActivity2() {
        return ((SyimBaseActivity) getActivity());
    }

    /**
     * Returns the service held by the inherited ServiceFragment, whereas getChatService asks the
     * host activity.
     */
    public ChatServiceApi getService() {
        return getBoundService();
    }

    // 宿主 Activity 绑定的聊天服务
    public ChatServiceApi getChatService() {
        return getActivity2().getChatService();
    }

    /**
     * 是否启用沉浸式状态栏，默认true
     */
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    /**
     * 获取布局文件ID
     *
     * @return layoutID
     */
    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on recreation: reapplies the hidden flag written by onSaveInstanceState so a
        // restored fragment keeps its visibility; the key must match the one used there.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
        if (needsHandler()) {
            handler = new WeakHandler(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself; ButterKnife binding must follow inflation so the annotated views exist.
        rootView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, rootView);

        if (needsTitleBar()) {
            // If the layout lacks the id from getTitleViewId, findViewById returns null and that
            // null is passed to initTitleBar.
            View view = rootView.findViewById(getTitleViewId());
            initTitleBar(view);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // immersionBar is set only when isImmersionBarEnabled() was true in onViewCreated, so
        // destroy runs only for fragments that created one.
        if (immersionBar != null) {
            ImmersionBar.destroy(this);
        }
    }

    @Override
    public void onDestroyView() {
        // The flag pairs onDestroyData with a completed onInitData, so nothing is torn down if the
        // runnable never ran; resetting it lets a rebuilt view pair up again.
        if (dataInitialized) {
            dataInitialized = false;
            onDestroyData();
        }
        super.onDestroyView();
        // Undoes the addDialogObserver call from onViewCreated so a destroyed view stops receiving
        // status events.
        getActivity2().removeDialogObserver(dataObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes the hidden flag down to each child fragment so nested pages see the same change;
        // the check skips a null or empty list.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                fragment.onHiddenChanged(hidden);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The status bar is configured before super.onViewCreated and before any data loading is
        // queued.
        if (isImmersionBarEnabled()) {
            // 初始化沉浸式状态栏
            immersionBar = ImmersionBar.with(this);
            // 配置statusBar
            configImmersionBar(immersionBar);
        }

        super.onViewCreated(view, savedInstanceState);
        // Each created view adds the observer once here, and onDestroyView removes it.
        getActivity2().addDialogObserver(dataObserver);
        // 数据在服务绑定后加载
        runWhenBound(new Runnable() {
            @Override
            public void run() {
                dataInitialized = true;
                onInitData();
            }
        });
    }

    /**
     * 是否开启侧滑
     *
     * @return true
     */
    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * Null unless needsHandler() returned true in onCreate.
     */
    protected Handler getHandler() {
        return handler;
    }

    /**
     * 获取右侧按钮的图标
     */
    @Override
    public int getRightIconRes() {
        return 0;
    }

    /**
     * 获取左侧按钮的图标
     */
    @Override
    public int getLeftActionType() {
        return 0;
    }

    /**
     * 标题布局资源id
     */
    protected int getTitleViewId() {
        return R.id.title;
    }

    /**
     * 刷新界面状态
     */
    @Override
    public void onBackNavigation() {
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public int getPageType() {
        return 3;
    }

    /**
     * Return true to get a WeakHandler that routes messages to handleMessage below.
     */
    protected boolean needsHandler() {
        return false;
    }

    /**
     * 是否有自定义标题
     *
     * @return false
     */
    protected boolean needsTitleBar() {
        // When true, onCreateView looks up getTitleViewId() in the inflated layout and binds the
        // title holder to it.
        return false;
    }

    @Override
    public String getTitleBarSubtitle() {
        return "";
    }

    @Override
    public int getTitleBarMode() {
        return 0;
    }

    public void onStatusRemoved(int kind) {
    }

    public void onStatusUpdated(int kind) {
    }

    @Override
    public int getLoadingStyle() {
        return 3;
    }

    public void onStatusChangedWithFlag(int kind, boolean flag) {
    }

    /**
     * 获取界面为空时的提示语
     */
    @Override
    public String getEmptyText() {
        return "";
    }

    /**
     * 获取Title的Hint
     */
    @Override
    public String getDefaultText() {
        return "";
    }

    @Override
    public int getRetryStyle() {
        return 3;
    }

    @Override
    public int getStatusStyle() {
        return 3;
    }

    /**
     * 当前界面显示时调用
     */
    @Override
    public void onNavigationClick() {

    }

    /**
     * 当前界面隐藏时调用
     */
    @Override
    public void onConfirm() {

    }

    @Override
    public boolean shouldShowBackButton() {
        return false;
    }

    @Override
    public int getTitleBarStyle() {
        return 0;
    }

    @Override
    public int getNetworkState() {
        return 0;
    }

    @Override
    public String getConfirmText() {
        return "";
    }

    @Override
    public boolean isRightViewVisible() {
        return false;
    }

    @Override
    public int getRightActionCount() {
        return 0;
    }

    // 界面创建后加载数据
    protected void onInitData() {
    }

    // 界面销毁前释放数据
    protected void onDestroyData() {
    }

    /**
     * Returning false lets WeakHandler fall through to Handler's own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }
}
