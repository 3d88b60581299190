/*
 * Immutable holder for a web-link message's address, title, summary and local thumbnail path.
 * Everything is set once in the constructor and only read afterwards.
 */
package com.example.bean;

/**
 * 网页链接消息的内容
 */
public class WebPageInfo {
    private String url;//网页地址
    private String title;//标题
    private String content;//摘要
    private String imagePath;//本地缩略图路径

    /**
     * No argument is checked, so any of them may be null.
     */
    public WebPageInfo(String url, String title, String content, String imagePath) {
        this.url = url;
        this.title = title;
        this.content = content;
        this.imagePath = imagePath;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImagePath() {
        return imagePath;
    }
}
