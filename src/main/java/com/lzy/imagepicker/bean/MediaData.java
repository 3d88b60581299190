/*
 * Record for one picked media file: PickFile's path plus name, size, folder, modification time,
 * thumbnail path and pixel size. Two records are equal when their paths match ignoring case and
 * their modification times are the same, and compareTo sorts newest first. Parcel data is written
 * as PickFile's path and then these fields in a fixed order that the Parcel constructor reads
 * back. VideoItem appends its own field after them.
 */
package com.lzy.imagepicker.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MediaData extends PickFile implements Comparable<MediaData>, Parcelable {
    public String fileName;//文件名
    public long fileSize;
    public String folderName;//所在文件夹
    public long dateModified;
    public String thumbPath;
    public int width;
    public int height;


    @Override
    public boolean equals(Object o) {
        if (o instanceof MediaData) {
            MediaData media = (MediaData) o;
            // This record's path must be non-null; a null path on the other side simply compares
            // unequal.
            return this.path.equalsIgnoreCase(media.path) && this.dateModified == media.dateModified;
        } else {
            // A plain PickFile is compared by path alone through PickFile.equals.
            return super.equals(o);
        }
    }

    @Override
    public int compareTo(MediaData o) {
        // Reversed arguments give descending time. For example, with times 200 and 100, the 200
        // item compares as smaller and sorts first.
        return Long.compare(o.dateModified, this.dateModified);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, or the values are read back
        // shifted.
        super.writeToParcel(dest, flags);
        dest.writeString(this.fileName);
        dest.writeLong(this.fileSize);
        dest.writeString(this.folderName);
        dest.writeLong(this.dateModified);
        dest.writeString(this.thumbPath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * 有缩略图时返回缩略图路径，否则返回文件路径
     */
    public String getDisplayPath(){
        // A null or empty thumbnail path falls back to the file path.
        if (TextUtils.isEmpty(thumbPath)){
            return path;
        }else {
            return thumbPath;
        }
    }

    public MediaData() {
    }

    protected MediaData(Parcel in) {
        super(in);
        this.fileName = in.readString();
        this.fileSize = in.readLong();
        this.folderName = in.readString();
        this.dateModified = in.readLong();
        this.thumbPath = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    /**
     * Creates plain MediaData records; VideoItem supplies its own creator so its extra field is
     * read back.
     */
    public static final Parcelable.Creator<MediaData> CREATOR = new Parcelable.Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel source) {
            return new MediaData(source);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };
}
