/*
 * Parcelable holder of a single string id, so a call's room can travel in an Intent or Bundle; the
 * parcel carries only that string, written and read back in the same order.
 */
package com.galrivex.vavbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The media room of a call, named by the caller's signalling message (channelId).
 */
public class Channel implements Parcelable {
    private String id;

    public Channel() {
    }

    /**
     * Rebuilds from a parcel written by writeToParcel by reading its one string, which may be
     * null.
     */
    protected Channel(Parcel in) {
        this.id = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
    }

    @Override
    public String toString() {
        return "Channel{id='" + id + "'}";
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
