/*
 * Parcelable pair of a host string and an int port, so a call's server can travel in an Intent or
 * Bundle.
 */
package com.galrivex.vavbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The chat server a call belongs to: its host and the port that tells the servers apart.
 */
public class Server implements Parcelable {
    private String url;
    private int port;

    public Server() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, the string and then the int;
     * changing one side without the other would misread the parcel.
     */
    protected Server(Parcel in) {
        this.url = in.readString();
        this.port = in.readInt();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.port);
    }

    @Override
    public String toString() {
        return "Server{url='" + url + "', port=" + port + "}";
    }

    /**
     * Lets the platform rebuild Server objects and arrays from parcels; this field must stay
     * public, static and named CREATOR.
     */
    public static final Creator<Server> CREATOR = new Creator<Server>() {
        @Override
        public Server createFromParcel(Parcel source) {
            return new Server(source);
        }

        @Override
        public Server[] newArray(int size) {
            return new Server[size];
        }
    };
}
