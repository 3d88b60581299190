/*
 * Holds a sales price for one good id over an integer range from range_begin to range_end. It is
 * passed between components as a Parcelable and sorts by where its range starts.
 */
package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SalesPrice implements Parcelable,Comparable<SalesPrice> {

    public SalesPrice(int range_begin, int range_end, String good_id, double sales_price) {
        this.range_begin = range_begin;
        this.range_end = range_end;
        this.good_id = good_id;
        this.sales_price = sales_price;
    }

    private int range_begin;
    private int range_end;
    private String good_id;
    private double sales_price;

    public String getGood_id() {
        return good_id;
    }

    public int getRange_begin() {
        return range_begin;
    }

    public int getRange_end() {
        return range_end;
    }

    public double getSales_price() {
        return sales_price;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public void setRange_begin(int range_begin) {
        this.range_begin = range_begin;
    }

    public void setRange_end(int range_end) {
        this.range_end = range_end;
    }

    public void setSales_price(double sales_price) {
        this.sales_price = sales_price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two ints, a string and a double, in the same order the Parcel constructor reads them; both
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.range_begin);
        dest.writeInt(this.range_end);
        dest.writeString(this.good_id);
        dest.writeDouble(this.sales_price);
    }

    /**
     * Orders ascending by range_begin alone, e.g. begins 10 and 5 give 10 - 5 = 5, so the first
     * sorts after the second. range_end, good_id and sales_price are ignored, so equal begins
     * compare as 0.
     */
    @Override
    public int compareTo(SalesPrice o) {
        return this.range_begin - o.range_begin;
    }

    protected SalesPrice(Parcel in) {
        this.range_begin = in.readInt();
        this.range_end = in.readInt();
        this.good_id = in.readString();
        this.sales_price = in.readDouble();
    }

    /**
     * Android finds this field by its name, CREATOR, when unparceling a SalesPrice.
     */
    public static final Parcelable.Creator<SalesPrice> CREATOR = new Parcelable.Creator<SalesPrice>() {
        @Override
        public SalesPrice createFromParcel(Parcel source) {
            return new SalesPrice(source);
        }

        @Override
        public SalesPrice[] newArray(int size) {
            return new SalesPrice[size];
        }
    };
}
