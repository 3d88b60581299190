package com.example.data.sp;

/**
 * SharedPreferences名称空间。
 *
 * 列举参照类如下:
 *
 * 1. {@link AppPreferences} 应用配置
 * 2. {@link UpgradePreferences} 应用升级
 * 3. {@link DeveloperPreferences} 开发者相关
 */
public class NameSpace {

    /**
     * Marker types only; they declare no members.
     */
    public static class PrivateStore extends NameSpace {

    }
    public static class AppSetting extends NameSpace{

    }

    public static class Update extends NameSpace{

    }

    public static class DeveloperSerring extends NameSpace{

    }

    //安全锁
    public static class SecurityLock extends NameSpace {

    }
}
