/*
 * Describes one server by id, name, tel, a use_end_date string, a haveDay double and two flags,
 * and is passed between components as a Parcelable. Two instances count as equal when their ids
 * match, whatever the other fields hold.
 */
package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

public class ServerDetails implements Parcelable {
    private String id;
    private String serverName;
    private String tel;
    private String use_end_date;
    /**
     * Package-private, unlike the other fields, so classes in com.example.bean can read and write
     * it without the accessors.
     */
    boolean isOverTime;
    private double haveDay;

    private boolean isPartner;

    /**
     * Leaves all strings null, haveDay 0 and both flags false until the setters run.
     */
    public ServerDetails() {
    }

    /**
     * Compares ids only, through TextUtils.equals, so two instances with null ids are equal. Any
     * argument that is not a ServerDetails, null included, gives false.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof ServerDetails))
            return false;
        ServerDetails other = (ServerDetails) obj;
        return TextUtils.equals(other.getId(), getId());
    }

    public double getHaveDay() {
        return haveDay;
    }

    public String getId() {
        return id;
    }

    public String getServerName() {
        return serverName;
    }

    public String getTel() {
        return tel;
    }

    public String getUse_end_date() {
        return use_end_date;
    }

    public boolean isOverTime() {
        return isOverTime;
    }

    public boolean isPartner() {
        return isPartner;
    }

    public void setHaveDay(double haveDay) {
        this.haveDay = haveDay;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOverTime(boolean overTime) {
        isOverTime = overTime;
    }

    public void setPartner(boolean partner) {
        isPartner = partner;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUse_end_date(String use_end_date) {
        this.use_end_date = use_end_date;
    }

    @Override
    public String toString() {
        return "ServerDetails{" +
                "id='" + id + '\'' +
                ", serverName='" + serverName + '\'' +
                ", tel='" + tel + '\'' +
                ", use_end_date='" + use_end_date + '\'' +
                ", isOverTime=" + isOverTime +
                ", haveDay=" + haveDay +
                ", isPartner=" + isPartner +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four strings, isOverTime as a byte, haveDay as a double, then isPartner as a byte.
     * The Parcel constructor reads the same sequence, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.serverName);
        dest.writeString(this.tel);
        dest.writeString(this.use_end_date);
        dest.writeByte(this.isOverTime ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.haveDay);
        dest.writeByte(this.isPartner ? (byte) 1 : (byte) 0);
    }

    /**
     * A nonzero byte restores true for either flag.
     */
    protected ServerDetails(Parcel in) {
        this.id = in.readString();
        this.serverName = in.readString();
        this.tel = in.readString();
        this.use_end_date = in.readString();
        this.isOverTime = in.readByte() != 0;
        this.haveDay = in.readDouble();
        this.isPartner = in.readByte() != 0;
    }

    /**
     * Android unparcels through this field, which it finds by the name CREATOR.
     */
    public static final Parcelable.Creator<ServerDetails> CREATOR = new Parcelable.Creator<ServerDetails>() {
        @Override
        public ServerDetails createFromParcel(Parcel source) {
            return new ServerDetails(source);
        }

        @Override
        public ServerDetails[] newArray(int size) {
            return new ServerDetails[size];
        }
    };
}
