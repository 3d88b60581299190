/*
 * Application class that boots the app in onCreate and exposes shared services through static
 * accessors. onCreate stores the instance first, because version lookups, migration and file paths
 * reach it through getAppInstance. It then installs the crash handler, creates the toast handler
 * and I/O executor, runs upgrade migration, and loads or clears AndFix patches. It also hooks
 * foreground/background tracking, starts push, resets file states in the background and configures
 * the image and file pickers. The static fields are filled only in onCreate, so the accessors
 * return null until it has run.
 */
package com.example.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;


import com.alipay.euler.andfix.patch.PatchManager;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.CloudFileUtil;
import com.example.data.sp.AppPreferences;
import com.example.mvp.view.activity.impl.ChooseWayToLoginRegisterActivity;
import com.example.mvp.view.activity.impl.MainActivity;
import com.example.service.smack.SmackServiceImpl;
import com.huawei.hms.PushReceiver;
import com.ljs.sxt.R;
import com.lzy.imagepicker.view.CropImageView;
import com.brivivel.android.MainApp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.classics.ClassicsAbstract;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.crashreport.CrashReport;

import app.common.Feature;
import app.common.FeatureChecker;
import app.common.NotificationHelper;
import app.common.UpdateManager;
import app.db.syt.SytDbHelper;
import imageloader.ImageLoader;
import log.Logger2;
import app.core.monitor.AppStateNotifier;
import app.patch.PatchManager2;
import app.push.PushEventReceiver;
import app.core.ui.manager.ActivityStack;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.NotificationPermissionDialog;
import app.util.PushSetupPrompt;
import app.util.ThreadPoolUtil;
import app.util.VersionManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

public class SyimApp extends MainApp {
    private static final String TAG = SyimApp.class.getSimpleName();
    private static Application appInstance;    // 应用上下文
    private static Executor ioExecutor;           // 异步任务执行者
    private static PatchManager patchManager;     // andfix补丁升级依赖
    private static ToastHandler mainHandler = null;  // android.widget.Toast只能在主线程显示，这个处理类用于在子线程显示toast
    private static ActivityStack frontBackMonitor; // 提供是否在后台运行响应方法
    private static boolean betaFeatureEnabled;  // beta功能是否开启
    /**
     * Drives the chat service from app visibility: coming to the foreground asks SmackServiceImpl
     * to log in if allowed, and going to the background resets its sessions. Both skip the service
     * when it has not been created yet.
     */
    private ActivityStack.OnApplicationFrontBackgroundListener frontBackListener = new ActivityStack.OnApplicationFrontBackgroundListener() {
        /**
         * 应用切换到前台运行
         */
        @Override
        public void onForeground(Activity activity) {
            Logger2.debug(TAG, "应用切换到前台运行:" + activity.getClass().getName());
            AppStateNotifier.getInstance(activity).onForeground();
            if (SmackServiceImpl.getInstance() == null) {
                // 这里服务还没初始化
            } else {
                SmackServiceImpl.getInstance().loginIfAllowed();
            }
        }

        /**
         * 应用切换到后台运行
         */
        @Override
        public void onBackground(Activity activity) {
            Logger2.debug(TAG, "\"" + getString(R.string.app_name) + "\"后台运行");
            AppStateNotifier.getInstance(activity).onBackground();
            if (SmackServiceImpl.getInstance() == null) {
            } else {
                SmackServiceImpl.getInstance().resetAllSessions();
            }
        }
    };

    static {
        // 使用自定义的下拉刷新视图：classics 风格设置
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            // Registered in the static initializer, so the creators are in place when the class
            // loads, before any SmartRefreshLayout builds its header or footer.
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // 设置主调色
                layout.setPrimaryColorsId(R.color.view_content, R.color.text_content);
                // 指定为经典 Header
                return new ClassicsHeader(context);
            }
        });
        // 使用自定义的上拉加载视图：classics 风格设置
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // 指定为经典 Footer
                ClassicsAbstract<ClassicsFooter> classicsFooter = new ClassicsFooter(context);
                // Sets the footer's drawable size to 20; the cast back is needed because the
                // variable is declared as ClassicsAbstract.
                classicsFooter.setDrawableSize(20);
                return (RefreshFooter) classicsFooter;
            }
        });
    }

    /**
     * 停止主要服务
     */
    public static void releaseServices() {
        // Goes through runOnMain so the monitor release and the service stop happen on the main
        // thread; when called from the main thread they run before this method returns.
        MainThreadExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (null != frontBackMonitor) {
                    frontBackMonitor.release();
                }
                SmackServiceImpl.stopService();
            }
        });
    }

    /**
     * 返回应用程序实例
     */
    public static Application getAppInstance() {
        return appInstance;
    }

    public static Executor getIoExecutor() {
        return ioExecutor;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static PackageInfo getPackageInfo2() {
        PackageInfo pi = null; // 包信息对象
        // Any failure, including a null app instance before onCreate, is caught and yields null,
        // so callers must null-check the result.
        try {
            PackageManager pm = getAppInstance().getPackageManager();
            // 可以取AndroidManifest.xml中声明的信息
            pi = pm.getPackageInfo(getAppInstance().getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public static PatchManager getPatchManager() {
        return patchManager;
    }

    public static int getVersionCode() {
        // Returns 0 when the package lookup fails; unlike getPackageInfo2, the package manager is
        // fetched outside the try, so only NameNotFoundException is handled.
        PackageManager pm = getAppInstance().getPackageManager();
        PackageInfo pi = null; // 包信息对象
        try {
            pi = pm.getPackageInfo(getAppInstance().getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getVersionName() {
        // Returns null on lookup failure, and that null is passed as-is to patchManager.init and
        // to Bugly's setAppVersion.
        PackageManager pm = getAppInstance().getPackageManager();
        PackageInfo pi = null; // 包信息对象
        try {
            pi = pm.getPackageInfo(getAppInstance().getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 是否有新的版本
     */
    public static boolean hasUpgrade() {
        // isBuglyEnabled returns false, so in practice the result is whether UpdateManager's
        // status is non-zero.
        if (isBuglyEnabled()) {
            UpgradeInfo upgradeInfo = Beta.getAppUpgradeInfo();
            if (upgradeInfo != null) {
                Logger2.info(TAG, "有新版本，版本号：" + upgradeInfo.versionName + ",下载地址：" + upgradeInfo.apkUrl);
            }
            // Queries Beta.getAppUpgradeInfo a second time instead of reusing upgradeInfo.
            return Beta.getAppUpgradeInfo() == null ? false : true;
        } else {
            return UpdateManager.getInstance(appInstance).getStatus() != 0;
        }
    }

    /**
     * 作用：安装App包，升级
     * description：Android N(Android7.0)以后不使用fileUri，只使用Provider
     */
    public static void installApk(String filePath) {
        // An empty path or a missing file returns silently without starting anything.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= 24) {
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权
                // 从Application上下文启动Activity需要新任务标记
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri fileUri = FileUtils.getFileUri(appInstance, file);
                i.setDataAndType(fileUri, "application/vnd.android.package-archive");
            } else {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            }
            appInstance.startActivity(i);
        }
    }

    @Deprecated
    public static boolean isAppInBackground() {
        ActivityManager activityManager = (ActivityManager) getAppInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Starts as true and flips to false only when this package is found in the foreground.
        boolean isInbackground = true;
        if (Build.VERSION.SDK_INT > 20) {
            // Above API 20 it scans each IMPORTANCE_FOREGROUND process and checks whether its
            // pkgList includes this package name.
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses != null && runningAppProcesses.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(getAppInstance().getPackageName())) {
                                isInbackground = false;
                            }
                        }
                    }
                }
            }
        } else {
            // Older releases look only at the top activity of the single most recent task.
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(getAppInstance().getPackageName())) {
                isInbackground = false;
            }
        }
        return isInbackground;
    }

    public static boolean isBetaFeatureEnabled() {
        return betaFeatureEnabled;
    }

    /**
     * bugly是否有效
     */
    public static boolean isBuglyEnabled() {
        // Constant false, so the Bugly branch in onCreate and the Beta branch of hasUpgrade never
        // run.
        return false;
    }

    private void initFrontBackMonitor() {
        // The monitor is stored on every API level so that releaseServices can release it, but the
        // listener and lifecycle callbacks are wired only from API 14.
        frontBackMonitor = ActivityStack.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            frontBackMonitor.setOnApplicationFrontBackgroundListener(frontBackListener);
            this.registerActivityLifecycleCallbacks(frontBackMonitor.getLifecycleCallbacks());
        }
    }

    /**
     * 异步执行一个任务
     */
    public static void executeAsync(Runnable runnable) {
        // Wraps the task in SafeRunnable so that an exception is logged with a tag instead of
        // reaching the pool thread; ioExecutor is null until onCreate sets it.
        ioExecutor.execute(SafeRunnable.wrap(runnable));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because getVersionName, getVersionCode and PrefsMigration
        // below read it through getAppInstance.
        appInstance = this;
        // Installed early so that a crash during the rest of startup already reaches CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this));
        if (SyimApp.isBuglyEnabled()) {
            // bugly设置（有些界面忽略处理）
            Beta.canShowUpgradeActs.add(MainActivity.class);              // 主页
            Beta.canShowUpgradeActs.add(ChooseWayToLoginRegisterActivity.class); // 登录主页
            Beta.showInterruptedStrategy = true;                       // 开启activity停留在前台或者切换到前台时弹窗检查更新策略
            Beta.autoCheckUpgrade = true;                              // 设置自动检查更新
            // 5 * 60 * 1000 = 300000 ms.
            Beta.upgradeCheckPeriod = 5 * 60 * 1000;                   // 检查间隔：5分钟
            Beta.largeIconId = R.drawable.logo;
            Beta.smallIconId = R.drawable.logo;
            Beta.autoDownloadOnWifi = false;
            Beta.canShowApkInfo = false;                               // 升级弹窗不显示apk信息
            Beta.enableHotfix = false;                                 // 关闭热更新
            // 配置bugly
            CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(appInstance);
            userStrategy.setAppChannel("default");  // 应用渠道号
            userStrategy.setAppVersion(getVersionName());      // 应用的版本
            userStrategy.setAppPackageName(getPackageName());  // 应用的包名
            userStrategy.setDeviceID(DeviceUtils.getWlanMacAddress());
            String username = AppPreferences.getPsPhoneNumber();
            if (!TextUtils.isEmpty(username)) {
                CrashReport.setUserId(username);  // 手机号码或者用户名
                CrashReport.putUserData(this, "phone", username);
            }
            try {
                Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, userStrategy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger2.error(TAG, "没有在gradle文件配置bugly的appid，不能使用bugly");
        }
        // ToastHandler's implicit super() binds to the calling thread's looper; onCreate runs on
        // the main thread, so toasts posted from any thread are shown there.
        mainHandler = new ToastHandler(this); // 处理toast
        betaFeatureEnabled = AppPreferences.isDm(); // 检测是否开启beta功能
        // Must be created before executeAsync or the background reset below use ioExecutor.
        ioExecutor = ThreadPoolUtil.createExecutor(0); // 初始化io执行者
        NotificationHelper.getInstance(this); // 初始化通知帮助类
        // 检查私有云模块配置
        if (FeatureChecker.getInstance().supports(Feature.FeatureType.PRIVATE_CLOUD)) {
            if (!MainApp.class.isAssignableFrom(getClass())) {
                Logger2.error(TAG, "启用私有云模块，application 需要 继承自 MainApp");
            }
        }
        VersionManager versionManager = VersionManager.getInstance(this);
        versionManager.load();
        // After an upgrade the notification and push-setup prompts are re-armed, then migration
        // runs from the stored previous version code to the installed one.
        if (versionManager.isUpgrade()) {
            NotificationPermissionDialog.resetPromptSuppression();
            PushSetupPrompt.resetPrompt();
            // 执行升级迁移
            PrefsMigration.migrateOnUpgrade(versionManager.getLastVersionCode(), getVersionCode());
        }
        // 热补丁（AndFix）
        patchManager = new PatchManager(this);
        // When init returns true, the patches directory is deleted and PatchManager2 is cleared
        // instead of loading patches; otherwise the stored patches are loaded.
        if (patchManager.init(getVersionName())) {
            FileUtils.deleteFile(FileUtils.getPatchesDir());
            PatchManager2.getInstance(this).clear();
        } else {
            patchManager.loadPatch();
        }
        // 初始化帮助类，监听应用前后台切换
        initFrontBackMonitor();
        // 推送初始化
        final List<String> black = Arrays.asList("OPPO");
        com.huawei.pushmanage.PushManager.setDebugMode(betaFeatureEnabled);
        com.huawei.pushmanage.PushManager.setDisabledPlatforms(black);
        // Multi-platform push follows isAutoLoginEnabled, which DefaultAppConfig returns as true;
        // this may also be the first call that creates AppConfigHolder.
        com.huawei.pushmanage.PushManager.setMultiPlatformEnabled(AppConfigHolder.getInstance().getConfig().isAutoLoginEnabled());
        com.huawei.pushmanage.PushManager.getInstance().init(this);
        // A receiver already set on the manager is kept, and a new PushEventReceiver is installed
        // only when none exists; the token is requested after init and receiver setup.
        if (null == com.huawei.pushmanage.PushManager.getInstance().getReceiver()) {
            com.huawei.pushmanage.PushManager.getInstance().setReceiver(new PushEventReceiver());
        }
        com.huawei.pushmanage.PushManager.getInstance().requestToken();
        // 资源初始化
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ChatUtil.resetDownloadFileStatus();
                CloudFileUtil.resetFileInfoStatus();
                CloudFileUtil.deleteViewCache(null);
            }
        });
        // imagePicker 选择图片初始化
        com.lzy.imagepicker.PickerManager imagePicker = com.lzy.imagepicker.PickerManager.getInstance();
        imagePicker.setImageLoader(ImageLoader.getInstance());   //设置图片加载器
        imagePicker.setShowCamera(false);                         //显示拍照按钮
        imagePicker.setCrop(false);                         //允许裁剪（单选才有效）
        imagePicker.setShowNumber(true);                          //选中图片是否显示序号
        imagePicker.setSelectLimit(3);                     //最大选择图片数量
        imagePicker.setStyle(CropImageView.Style.RECTANGLE); //裁剪框的形状
        imagePicker.setFocusWidth(800);                  //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                //保存文件的高度。单位像素
        com.lzy.imagepicker.FilePickerManager mConfig = com.lzy.imagepicker.FilePickerManager.getInstance();
        mConfig.setCrop(false);  //裁剪
        mConfig.setImageLoader(ImageLoader.getInstance());  //图片加载器
        // The storage-root folder and the chat-app receive folders are set only when external
        // storage is mounted; otherwise they are left unset.
        if (FileUtils.isExternalStorageMounted()) {
            // 设置外部存储根目录
            mConfig.setStorageRoot(FileUtils.getStorageRootDir().getAbsolutePath());
            // 设置微信和QQ的接收目录
            mConfig.setWechatDir(FileUtils.getExternalStoragePath() + "/Android/data/com.tencent.mm/MicroMsg/Download");
            mConfig.setQqDir(FileUtils.getExternalStoragePath() + "/Android/data/com.tencent.mobileqq/Tencent/QQFile_recv");
        }
        // 设置私有云根目录文件夹
        if (FeatureChecker.getInstance().supports(Feature.FeatureType.PRIVATE_CLOUD)) {
            mConfig.setCloudDir(FileUtils.getPcfDir().getAbsolutePath());  // 定位到云盘根目录
        }
        mConfig.setMultiMode(true);
        mConfig.setMaxSize(0); // 选中图片大小无限制
        com.mj.aotusize.a_2.b();
        Logger2.debug(TAG, "应用启动");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger2.debug(TAG, "onLowMemory：程序低内存");
    }

    @Override
    public void onTerminate() { // 该方法只在模拟环境中回调，正式环境不会被调用
        super.onTerminate();
        Logger2.debug(TAG, "onTerminate：程序终止");
        // The receiver is cast to PushEventReceiver, which holds when onCreate installed it, so
        // that it can be unregistered; any failure to close the database is ignored.
        PushReceiver receiver = com.huawei.pushmanage.PushManager.getInstance().getReceiver();
        if (null != receiver) {
            ((PushEventReceiver) receiver).unregister();
        }
        // 关闭数据库连接
        try {
            SytDbHelper.getInstance().close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger2.debug(TAG, "onTrimMemory：内存清理");
    }

    /**
     * Shows a toast for messages whose what is 512, using the text of msg.obj; other messages go
     * to Handler's default handling.
     */
    private static class ToastHandler extends Handler {
        private Context context;
        private Toast toast;

        public ToastHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 512) {
                String text = "";
                // One Toast is created lazily and then reused, so each message updates and reshows
                // the same toast.
                if (null == toast) {
                    toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                }
                text = msg.obj.toString();
                toast.setText(text);
                toast.show();
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
