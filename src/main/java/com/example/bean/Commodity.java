/*
 * Models a shop item with a cash price, a virtual-currency price, an optional list of tiered sale
 * prices, and a count of items in a cart or purchase. cost finds the unit price from the sorted
 * tiers when CommodityChecks allows them, and otherwise uses the base price. equals and hashCode
 * identify an item by type and id only, so the same item with different counts compares equal. A
 * static helper loads the icon from a URL, a local resource or a fallback drawable.
 */
package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ljs.sxt.R;

import com.bumptech.glide.Glide;
import app.util.CommodityChecks;
import app.util.MoneyFormatter;

import java.util.Collections;
import java.util.List;

/**
 * 商品实体
 */
public class Commodity implements Parcelable {

    /**
     * Type id used to mark virtual goods; equals and hashCode use the type id together with the
     * id.
     */
    public static final int COMMODITY_TYPE_ID_VIRTUAL_GOOD = 1;    //虚拟商品
    public static final int COMMODITY_YEAR_CARD_ID = 13;            //年费续费

    /**
     * Values for the payType field, which the constructors store as given without checking.
     */
    public static final int PAY_TYPE_RMB = 0;
    public static final int PAY_TYPE_VIRTUAL_CURRENCY = 1;

    private int id;                         //商品ID

    private int typeId;                     //商品类型

    private String name;                    //商品名称

    private double price;                   //商品价格

    private double virtualPrice;            //虚拟币价格

    private String iconUrl;                 //商品网络图片地址

    /**
     * Zero means there is no local image; setCommodityImageView then falls back to the default
     * drawable.
     */
    private int iconRes;                    //商品本地图片地址

    private String description;             //商品的具体描述

    /**
     * Kept non-negative by setCount, but the Parcel constructor reads it without that check.
     */
    private int count;                      //加入购物车的商品个数或者购买的商品个数

    private int salesQty;                   //销售的个数

    private int cansaleQty;                 //还能销售的多少个

    private int payType;                    //支付方式

    private List<SalesPrice> salesPrices;   //商品价格区间

    /**
     * Uses the URL first, then the local resource, then the failure drawable; a null commodity or
     * view does nothing.
     */
    public static void setCommodityImageView(Commodity commodity, ImageView imageView) {
        if (commodity != null && imageView != null) {
            if (!TextUtils.isEmpty(commodity.getIconUrl())) {
                Glide.with(imageView.getContext()).load(commodity.getIconUrl()).fitCenter().into(imageView);
            } else if (commodity.getIconRes() != 0) {
                imageView.setImageResource(commodity.getIconRes());
            } else {
                imageView.setImageResource(R.drawable.pic_load_failed);
            }
        }
    }

    public Commodity(int id, int typeId, String name, double price, double virtualPrice, String iconUrl, String desc,
                     int payType) {
        this.id = id;
        this.typeId = typeId;
        this.name = name;
        this.price = price;
        this.virtualPrice = virtualPrice;
        this.iconUrl = iconUrl;
        this.description = desc;
        this.payType = payType;
    }

    public Commodity(int id, int typeId, String name, double price, double virtualPrice, int iconRes, String desc,
                     int payType) {
        this.id = id;
        this.typeId = typeId;
        this.name = name;
        this.price = price;
        this.virtualPrice = virtualPrice;
        this.iconRes = iconRes;
        this.description = desc;
        this.payType = payType;
    }

    /**
     * 获取花费
     *
     * @param isOut 传给价格区间判断
     * @return 总价
     */
    public double cost(boolean isOut) {
        // The tier path and the base path both multiply a unit price by count, and the result goes
        // through MoneyFormatter.roundTwoDecimals.
        double price = 0;
        if (CommodityChecks.hasSalePrices(isOut, this)) {
            double salesPrice = this.price;
            // Tiers are walked in sorted order and the first range that contains count wins. The
            // last tier applies whenever no earlier range matched. For tiers 1–9 at 10, 10–49 at 8
            // and 50+ at 6: count 20 gives 160, and count 100 reaches the last tier and gives 600.
            for (int i = 0; i < salesPrices.size(); i++) {
                SalesPrice tmp = salesPrices.get(i);
                if (i == salesPrices.size() - 1) {
                    salesPrice = tmp.getSales_price();
                } else if (count >= tmp.getRange_begin() && count <= tmp.getRange_end()) {
                    salesPrice = tmp.getSales_price();
                    break;
                }
            }
            price = salesPrice * count;
        } else {
            price = this.price * count;
        }
        return MoneyFormatter.roundTwoDecimals(price);
    }

    /**
     * Has no tier pricing; it is always count times virtualPrice.
     */
    public double costVirtualPrice() {
        return MoneyFormatter.roundTwoDecimals(count * virtualPrice);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so a subclass instance never equals a Commodity.
        if (obj.getClass() == this.getClass()) {
            Commodity commodity = (Commodity) obj;
            return this.getTypeId() == commodity.getTypeId() && commodity.getId() == getId();
        }
        return false;
    }

    public int getCansaleQty() {
        return cansaleQty;
    }

    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPayType() {
        return payType;
    }

    public double getPrice() {
        return MoneyFormatter.roundTwoDecimals(price);
    }

    public List<SalesPrice> getSalesPrices() {
        return salesPrices;
    }

    public int getSalesQty() {
        return salesQty;
    }

    public int getTypeId() {
        return typeId;
    }

    public double getVirtualPrice() {
        return virtualPrice;
    }

    @Override
    public int hashCode() {
        // For example typeId 1 and id 13 give 10013. Objects that are equal always share a hash
        // because both use only typeId and id.
        return getTypeId() * 10000 + getId();
    }

    /**
     * Only checks that tiers exist; cost also asks CommodityChecks.hasSalePrices before it uses
     * them.
     */
    public boolean isSalesPrices() {
        return salesPrices != null && !salesPrices.isEmpty();
    }

    public void setCansaleQty(int cansaleQty) {
        this.cansaleQty = cansaleQty;
    }

    public void setCount(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("商品数量不能小于 0");
        }
        this.count = count;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSalesPrices(List<SalesPrice> salesPrices) {
        // Sorts the caller's list in place and keeps that same list, so a null argument throws
        // here and SalesPrice must be Comparable.
        Collections.sort(salesPrices);
        this.salesPrices = salesPrices;
    }

    public void setSalesQty(int salesQty) {
        this.salesQty = salesQty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field by field, including cansaleQty
        // being written before salesQty.
        dest.writeInt(this.id);
        dest.writeInt(this.typeId);
        dest.writeString(this.name);
        dest.writeDouble(this.price);
        dest.writeDouble(this.virtualPrice);
        dest.writeString(this.iconUrl);
        dest.writeInt(this.iconRes);
        dest.writeString(this.description);
        dest.writeInt(this.count);
        dest.writeInt(this.cansaleQty);
        dest.writeInt(this.salesQty);
        dest.writeInt(this.payType);
        dest.writeTypedList(this.salesPrices);
    }

    protected Commodity(Parcel in) {
        this.id = in.readInt();
        this.typeId = in.readInt();
        this.name = in.readString();
        this.price = in.readDouble();
        this.virtualPrice = in.readDouble();
        this.iconUrl = in.readString();
        this.iconRes = in.readInt();
        this.description = in.readString();
        this.count = in.readInt();
        this.cansaleQty = in.readInt();
        this.salesQty = in.readInt();
        this.payType = in.readInt();
        this.salesPrices = in.createTypedArrayList(SalesPrice.CREATOR);
    }

    public static final Creator<Commodity> CREATOR = new Creator<Commodity>() {
        @Override
        public Commodity createFromParcel(Parcel source) {
            return new Commodity(source);
        }

        @Override
        public Commodity[] newArray(int size) {
            return new Commodity[size];
        }
    };
}
