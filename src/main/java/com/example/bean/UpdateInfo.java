/*
 * Holds one update description: name, notes, package URL, two version numbers, a release flag, a
 * minimum SDK level, a patch-name map and the local path of the downloaded package. It is filled
 * by constructors and setters. clear resets it so the same instance can be reused.
 */
package com.example.bean;

import java.util.Map;

/**
 * 版本更新信息（更新服务器的 xml 描述）
 */
public class UpdateInfo {
    private String name;
    private String info;//更新说明
    private String url;//安装包地址
    private float version;
    private float available;
    private boolean release;
    private int minLevel;//最低系统版本(SDK_INT)，0为不限
    /**
     * Kept by reference, and the getter returns that same map.
     */
    private Map<String, String> patchesNames;
    private String apkFilePath;//已下载的安装包路径

    public UpdateInfo() {
    }

    /**
     * minLevel, patchesNames and apkFilePath stay 0 or null until their setters are called.
     */
    public UpdateInfo(String name, String info, String url, float version, float available, boolean release) {
        this.name = name;
        this.info = info;
        this.url = url;
        this.version = version;
        this.available = available;
        this.release = release;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getUrl() {
        return url;
    }

    public float getVersion() {
        return version;
    }

    public float getAvailable() {
        return available;
    }

    public boolean isRelease() {
        return release;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public Map<String, String> getPatchesNames() {
        return patchesNames;
    }

    public void setPatchesNames(Map<String, String> patchesNames) {
        this.patchesNames = patchesNames;
    }

    public String getApkFilePath() {
        return apkFilePath;
    }

    public void setApkFilePath(String apkFilePath) {
        this.apkFilePath = apkFilePath;
    }

    /**
     * 清空更新信息
     */
    public void clear() {
        // Leaves every field as a new no-argument instance would be: null, 0 or false.
        name = null;
        info = null;
        url = null;
        version = 0;
        available = 0;
        release = false;
        minLevel = 0;
        patchesNames = null;
        apkFilePath = null;
    }

    @Override
    public String toString() {
        // The full URL and the downloaded package path appear in the text.
        return "UpdateInfo{" +
                "name='" + name + '\'' +
                ", info='" + info + '\'' +
                ", url='" + url + '\'' +
                ", version=" + version +
                ", available=" + available +
                ", release=" + release +
                ", minLevel=" + minLevel +
                ", patchesNames=" + patchesNames +
                ", apkFilePath='" + apkFilePath + '\'' +
                '}';
    }
}
