/*
 * Video entry in the picker: a MediaData with an added duration. It writes all MediaData fields
 * first and then the duration, and the Parcel constructor reads them in that same order. Equality
 * and newest-first ordering come from MediaData and ignore the duration.
 */
package com.lzy.imagepicker.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 视频
 */
public class VideoItem extends MediaData implements Serializable, Parcelable {
    public long duration;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Duration is written last, after every inherited field, matching the read order in the
        // Parcel constructor.
        dest.writeLong(this.duration);
    }

    public VideoItem() {
    }

    protected VideoItem(Parcel in) {
        super(in);
        this.duration = in.readLong();
    }

    /**
     * Needed so items unparceled through this creator come back as VideoItem with their duration,
     * not as MediaData.
     */
    public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel source) {
            return new VideoItem(source);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
