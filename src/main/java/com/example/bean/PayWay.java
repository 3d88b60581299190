/*
 * Describes one payment option to display: id, icon, name, whether it is selected, and a remaining
 * balance with a flag for showing it. Because it is Parcelable, the six fields must be written and
 * read in the same order.
 */
package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PayWay implements Parcelable {
    private int id;
    private int icon;
    private String name;
    /**
     * 是否选中
     */
    private boolean selected;
    private double remainingSum;
    private boolean showRemainingSum;

    /**
     * Leaves selected false. In both constructors, remainingSum and showRemainingSum start at 0
     * and false.
     */
    public PayWay(int id, int icon, String name) {
        this.id = id;
        this.icon = icon;
        this.name = name;
    }

    public PayWay(int id, int icon, String name, boolean selected) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.selected = selected;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRemainingSum() {
        return remainingSum;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShowRemainingSum() {
        return showRemainingSum;
    }

    public void setRemainingSum(double remainingSum) {
        this.remainingSum = remainingSum;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShowRemainingSum(boolean showRemainingSum) {
        this.showRemainingSum = showRemainingSum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.icon);
        dest.writeString(this.name);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.remainingSum);
        dest.writeByte(this.showRemainingSum ? (byte) 1 : (byte) 0);
    }

    protected PayWay(Parcel in) {
        this.id = in.readInt();
        this.icon = in.readInt();
        this.name = in.readString();
        this.selected = in.readByte() != 0;
        this.remainingSum = in.readDouble();
        this.showRemainingSum = in.readByte() != 0;
    }

    public static final Creator<PayWay> CREATOR = new Creator<PayWay>() {
        @Override
        public PayWay createFromParcel(Parcel source) {
            return new PayWay(source);
        }

        @Override
        public PayWay[] newArray(int size) {
            return new PayWay[size];
        }
    };
}
