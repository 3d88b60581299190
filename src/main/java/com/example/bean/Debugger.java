/*
 * Holds one mutable debug setting, an upload block size that starts at 100.
 */
package com.example.bean;

/**
 * 调试设置类
 */
public class Debugger {

    private int uploadBlockSize = 100;     //上传时的块大小

    public int getUploadBlockSize() {
        return uploadBlockSize;
    }

    public void setUploadBlockSize(int uploadBlockSize) {
        this.uploadBlockSize = uploadBlockSize;
    }
}
