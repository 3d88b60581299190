/*
 * The content of a file, image or video message. It is stored as JSON text through fastjson and
 * passed between components as a Parcelable. parseByString turns stored text into an object, and
 * getFileSaveName returns only its name; both give null for empty or unreadable text. toString
 * gives the JSON back. fastjson maps fields through the getters and setters, so renaming an
 * accessor changes the JSON key.
 */
package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import app.util.FileUtils;

/**
 * 离线文件消息内容（图片、文件、视频消息），以 JSON 文本存在 Chats.content 中
 */
public class OfflineFileMessageContent implements Parcelable {
    private String id;//文件ID(md5)
    private String name;//文件名
    private String extension;//扩展名
    private long size;//文件大小
    private int width;//图片宽
    private int height;//图片高
    private String version;//文件分块大小的版本

    public OfflineFileMessageContent() {
    }

    /**
     * id, width, height and version are left as null or 0.
     */
    public OfflineFileMessageContent(String name, String extension, long size) {
        this.name = name;
        this.extension = extension;
        this.size = size;
    }

    /**
     * @return 解析失败时为 null
     */
    public static OfflineFileMessageContent parseByString(String content) {
        // Null or empty text returns null without calling the parser.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Any exception during parsing, including malformed JSON, also gives null. A null result
        // therefore covers both empty and unreadable text.
        try {
            return JSON.parseObject(content, OfflineFileMessageContent.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return 消息内容里的文件保存名，解析失败时为 null
     */
    public static String getFileSaveName(String content) {
        // Also returns null when the JSON parses but has no name.
        OfflineFileMessageContent ofmc = parseByString(content);
        return ofmc == null ? null : ofmc.getName();
    }

    /**
     * The argument must not be null. The type comes from FileUtils, based only on the file name.
     */
    public static int getFileType(OfflineFileMessageContent ofmc) {
        return FileUtils.getFileType(ofmc.getName());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 消息内容的 JSON 文本
     */
    @Override
    public String toString() {
        // Written through the getters, so parseByString can read the same text back.
        return JSON.toJSONString(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order field by field. A new
        // field goes at the same place in both.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.extension);
        dest.writeLong(this.size);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.version);
    }

    protected OfflineFileMessageContent(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.extension = in.readString();
        this.size = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.version = in.readString();
    }

    public static final Parcelable.Creator<OfflineFileMessageContent> CREATOR = new Parcelable.Creator<OfflineFileMessageContent>() {
        @Override
        public OfflineFileMessageContent createFromParcel(Parcel source) {
            return new OfflineFileMessageContent(source);
        }

        @Override
        public OfflineFileMessageContent[] newArray(int size) {
            return new OfflineFileMessageContent[size];
        }
    };
}
