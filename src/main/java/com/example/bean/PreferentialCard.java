/*
 * Holds one discount card (id, type, value, invitation code, target server and contact fields) so
 * it can be moved between Android components as a Parcelable and logged as JSON through fastjson.
 * Two cards count as the same card when their ids match, whatever their other fields hold. The
 * static isBuyProductCard check sorts cards by type alone.
 */
package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;

/**
 * 优惠卡
 */

public class PreferentialCard implements Parcelable {

    /** 优惠卡类型：来自系统 */
    public static final int TYPE_FORM_SYSTEM_CARD = 0;
    /** 优惠卡类型：来自商家，购买商品 */
    public static final int TYPE_FROM_ADMIN_CARD = 1;
    /** 优惠卡类型：服务年卡 */
    public static final int TYPE_SERVICE_OF_YEAR_CARD = 2;

    /** 卡ID */
    private String id;
    /** 类型<{@link #TYPE_FORM_SYSTEM_CARD},{@link #TYPE_FROM_ADMIN_CARD},{@link #TYPE_SERVICE_OF_YEAR_CARD}标识> */
    private int type;
    /** 价值 */
    private double price;
    /** 邀请码 */
    private String invitation;
    /** 目标服务器ID */
    private String serverId;
    /** 创建者电话 */
    private String adminTel;
    private String adminName;
    private String tel;
    private String uname;

    public PreferentialCard() {
    }

    /**
     * The float price is widened to the double field, and serverId and the contact fields stay
     * null until their setters are called.
     */
    public PreferentialCard(int type, String id, float price, String invitation) {
        this.type = type;
        this.id = id;
        this.price = price;
        this.invitation = invitation;
    }

    /**
     * 是否是购买产品留下的卡（服务年卡除外）
     * @param card
     * @return true购买产品
     */
    public static boolean isBuyProductCard(PreferentialCard card) {
        // Every type except 2 yields true, including unknown values, so types 0 and 1 both count
        // as purchase cards. The card must be non-null, or getType throws NullPointerException.
        return card.getType() != PreferentialCard.TYPE_SERVICE_OF_YEAR_CARD;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // A null argument fails instanceof, so equals(null) returns false.
        if (!(obj instanceof PreferentialCard)) {
            return false;
        }

        // Only ids are compared. TextUtils.equals treats two nulls as equal, so two cards that
        // both lack an id are equal.
        return TextUtils.equals(((PreferentialCard) obj).getId(), getId());
    }

    public String getAdminName() {
        return adminName;
    }

    public String getAdminTel() {
        return adminTel;
    }

    public String getId() {
        return id;
    }

    public String getInvitation() {
        return invitation;
    }

    public double getPrice() {
        return price;
    }

    public String getServerId() {
        return serverId;
    }

    public String getTel() {
        return tel;
    }

    public int getType() {
        return type;
    }

    public String getUname() {
        return uname;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setAdminTel(String adminTel) {
        this.adminTel = adminTel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInvitation(String invitation) {
        this.invitation = invitation;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    @Override
    public String toString() {
        // fastjson builds the text from the public getters, so a new field shows up here only once
        // it has a getter.
        return JSON.toJSONString(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor must read back in
        // exactly the same order. Adding a field means adding it at the same position in both
        // places.
        dest.writeInt(this.type);
        dest.writeString(this.id);
        dest.writeDouble(this.price);
        dest.writeString(this.invitation);
        dest.writeString(this.serverId);
        dest.writeString(this.adminTel);
        dest.writeString(this.adminName);
        dest.writeString(this.tel);
        dest.writeString(this.uname);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, type first and uname last.
     */
    protected PreferentialCard(Parcel in) {
        this.type = in.readInt();
        this.id = in.readString();
        this.price = in.readDouble();
        this.invitation = in.readString();
        this.serverId = in.readString();
        this.adminTel = in.readString();
        this.adminName = in.readString();
        this.tel = in.readString();
        this.uname = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild cards from a Parcel, for
     * example from Intent extras.
     */
    public static final Parcelable.Creator<PreferentialCard> CREATOR = new Parcelable.Creator<PreferentialCard>() {
        @Override
        public PreferentialCard createFromParcel(Parcel source) {
            return new PreferentialCard(source);
        }

        @Override
        public PreferentialCard[] newArray(int size) {
            return new PreferentialCard[size];
        }
    };
}
