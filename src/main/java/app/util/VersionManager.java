package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * 记录上次运行的版本号，判断首次安装与升级，保存用户是否同意隐私政策
 */
public class VersionManager {
    private static final String PREFS = "app_settings";
    private static final String KEY_LAST_VERSION_CODE = "lastVersionCode";
    private static final String KEY_AGREED = "privacyAgreed";
    private static VersionManager instance;
    private final Context context;
    private int lastVersionCode;
    private boolean firstLaunch;
    private boolean upgrade;

    private VersionManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized VersionManager getInstance(Context context) {
        if (instance == null) {
            instance = new VersionManager(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 读出上次的版本号并记下当前版本号；程序启动时调用一次
     */
    public void load() {
        int current = 0;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        lastVersionCode = prefs().getInt(KEY_LAST_VERSION_CODE, 0);
        firstLaunch = lastVersionCode == 0;
        upgrade = upgrade || (!firstLaunch && lastVersionCode < current);
        prefs().edit().putInt(KEY_LAST_VERSION_CODE, current).apply();
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    /**
     * 本次启动是升级后的首次启动
     */
    public boolean isUpgrade() {
        return upgrade;
    }

    /**
     * 旧版本的配置迁移后，按升级处理
     */
    public void markUpgrade() {
        upgrade = true;
    }

    public boolean isAgreed() {
        return prefs().getBoolean(KEY_AGREED, false);
    }

    public void setAgreed(boolean agreed) {
        prefs().edit().putBoolean(KEY_AGREED, agreed).apply();
    }
}
