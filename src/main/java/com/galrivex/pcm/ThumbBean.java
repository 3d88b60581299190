/*
 * Data holder pairing a name, path and md5 String with an Android Bitmap, each set and read
 * directly with no checks.
 */
package com.galrivex.pcm;

import android.graphics.Bitmap;

public class ThumbBean {
    private String name;
    private String path;
    private String md5;
    /**
     * setThumbnail keeps the reference it is given, so this bean and the caller share one Bitmap
     * object.
     */
    private Bitmap thumbnail;

    public Bitmap getThumbnail() {
        return this.thumbnail;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setThumbnail(Bitmap bitmap) {
        this.thumbnail = bitmap;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
