/*
 * Carries settings across app upgrades. migrateOnUpgrade checks the previous and current version
 * codes against thresholds 34, 43 and 44 and runs each crossed step in turn: legacy database
 * migration, user-data clearing, then preference migration. Each step has its own try, so one
 * failure doesn't skip the rest. The preference step copies legacy-named SharedPreferences XML
 * files to the current names from AppPreferences. It then marks an upgrade in VersionManager if an
 * old lastVersionCode is found.
 */
package com.example.app;

import app.migration.DatabaseMigrator;
import log.Logger2;
import app.util.FileUtils;
import app.util.VersionManager;
import com.example.data.sp.AppPreferences;
import com.example.data.sp.PreferenceUtil;

import java.io.File;
import java.io.IOException;

/**
 * SP（Shared Preferences）配置项升级迁移
 * 功能：版本升级时迁移旧命名规范的配置项到新规范
 */
public class PrefsMigration {

    /**
     * 将旧命名的配置文件复制为新名称的配置文件
     */
    public static void migrateSharedPrefs() {
        // Builds the shared_prefs path from the package name, so SyimApp.getAppInstance() must
        // already be set.
        File filesDir = new File("/data/data/" + SyimApp.getAppInstance().getPackageName() + "/shared_prefs");
        if (filesDir.isDirectory()) {
            File[] oldFiles = filesDir.listFiles();
            if (oldFiles != null)
                for (int i = 0; i < oldFiles.length; i++) {
                    // Each file has its own try, so an IOException on one file is printed and the
                    // loop moves on to the next.
                    try {
                        String oldPath = oldFiles[i].getAbsolutePath();
                        // Branches test path substrings in order and only the first match is
                        // copied; two different legacy names target each new file.
                        if (oldPath.contains("com.example.data.sp.NameSpace$PrivateStore")) {
                            File newFile = new File(filesDir, AppPreferences.getStoreSettingsName() + ".xml");
                            FileUtils.copyFile(oldFiles[i], newFile);
                            Logger2.debug("defTag", "复制文件成功：" + oldFiles[i].getName() + "->" + newFile.getName());
                        } else if (oldPath.contains("com.example.data.sp.NameSpace$AppSetting")) {
                            File newFile = new File(filesDir, AppPreferences.getAppSettingsName() + ".xml");
                            FileUtils.copyFile(oldFiles[i], newFile);
                            Logger2.debug("defTag", "复制文件成功：" + oldFiles[i].getName() + "->" + newFile.getName());
                        } else if (oldPath.contains("d.d.d.d.d")) {
                            File newFile = new File(filesDir, AppPreferences.getStoreSettingsName() + ".xml");
                            FileUtils.copyFile(oldFiles[i], newFile);
                            Logger2.debug("defTag", "复制文件成功：" + oldFiles[i].getName() + "->" + newFile.getName());
                        } else if (oldPath.contains("d.d.d.d.c")) {
                            File newFile = new File(filesDir, AppPreferences.getAppSettingsName() + ".xml");
                            FileUtils.copyFile(oldFiles[i], newFile);
                            Logger2.debug("defTag", "复制文件成功：" + oldFiles[i].getName() + "->" + newFile.getName());
                        }
                        // Runs for every listed file, whether copied or not, only to log its size.
                        byte[] content = FileUtils.readFileBytes(oldFiles[i]);
                        // 配置内容可能含有用户数据，只记录长度
                        Logger2.debug("defTag", oldFiles[i].getAbsolutePath() + "\n"
                                + "content length=" + content.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }
    }


    public static void migrateOnUpgrade(int lastVersionCode, int currentVersionCode) {
        // A lastVersionCode of 0 skips the first two steps; for example, going from 40 to 50 skips
        // the database migration (40 > 34) but clears user data (40 <= 43 < 50).
        if (lastVersionCode != 0 && lastVersionCode <= 34 && currentVersionCode > 34) {
            try {
                DatabaseMigrator.migrateLegacyDatabases();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (lastVersionCode != 0 && lastVersionCode <= 43 && currentVersionCode > 43) {
            try {
                DatabaseMigrator.clearUserData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 从版本44及以下升级时迁移SP配置文件
        if (lastVersionCode <= 44 && currentVersionCode > 44) {
            // This step has no zero check, so it also runs when lastVersionCode is 0 and
            // currentVersionCode is above 44.
            try {
                // SP（Shared Preferences）配置项升级迁移
                migrateSharedPrefs();
                // 旧命名规范的 lastVersionCode
                int oldHasGuide = PreferenceUtil.getInt2("d.d.d.d.c", "lastVersionCode", 0);
                // Falls back to the other legacy store name when the first yields 0; any non-zero
                // value means an older install left settings behind.
                if (oldHasGuide == 0) {
                    oldHasGuide = PreferenceUtil.getInt2("com.example.data.sp.NameSpace$AppSetting", "lastVersionCode", 0);
                }
                // 存在旧配置时标记为升级
                if (oldHasGuide != 0) {
                    VersionManager.getInstance(SyimApp.getAppInstance()).markUpgrade();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
