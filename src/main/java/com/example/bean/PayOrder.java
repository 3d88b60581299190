/*
 * Builds a payment request for WeChat Pay or Alipay. The static factories pick the type, the price
 * is kept in yuan, and getWeChatPayPrice converts it to whole fen. Commodities go onto a list
 * created on first use. Preferential cards, server details, bAddress, bName and bTel are set
 * separately.
 */
package com.example.bean;

import java.util.ArrayList;
import java.util.List;

public class PayOrder {
    public static final int ORDER_TYPE_WECHAT_PAY = 0;
    public static final int ORDER_TYPE_ALI_PAY = 1;

    private String id;
    private double price;// 总金额
    private int count;// 商品数量
    private String description;// 描述信息
    private String tel;
    private int type = ORDER_TYPE_WECHAT_PAY;//此类型为支付类型。（见本类顶部的常量）
    private String serverImei;
    private String serverName;
    private List<Commodity> commodityList;
    private List<PreferentialCard> mPreferentialCards;
    private String bAddress;
    private String bName;
    private String bTel;

    /**
     * Used for WeChat orders. type keeps its field default, ORDER_TYPE_WECHAT_PAY.
     */
    private PayOrder(String id, double price, int count, String description) {
        this.id = id;
        this.price = price;
        this.count = count;
        this.description = description;
    }

    /**
     * Used for Alipay orders. Sets the type and leaves id and description null.
     */
    private PayOrder(double price, int count) {
        this.type = ORDER_TYPE_ALI_PAY;
        this.price = price;
        this.count = count;
    }

    public static PayOrder createWeChatPayOrder(String id, double price, int count, String description) {
        return new PayOrder(id, price, count, description);
    }

    public static PayOrder createAliPayOrder(double price, int count){
        return new PayOrder(price, count);
    }

    /**
     * Creates the list lazily, so getCommodityList returns null until something is added or set.
     * Duplicates are kept.
     */
    public void addCommodity(Commodity commodity) {
        if (null == commodityList) {
            commodityList = new ArrayList<>();
        }

        commodityList.add(commodity);
    }

    /**
     * Appends every element of the argument. A null argument makes addAll throw
     * NullPointerException, after the empty list has already been created.
     */
    public void addCommodityList(List<Commodity> commodityList) {
        if (null == this.commodityList) {
            this.commodityList = new ArrayList<>();
        }

        this.commodityList.addAll(commodityList);
    }

    /**
     * 得到支付宝支付的价格。此处需要是以元为单位，例如：2.04元
     * @return
     */
    public double getAliPayPrice() {
        return price;
    }

    public List<Commodity> getCommodityList() {
        return commodityList;
    }

    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public List<PreferentialCard> getPreferentialCards() {
        return mPreferentialCards;
    }

    public double getPrice() {
        return price;
    }

    public String getServerImei() {
        return serverImei;
    }

    public String getServerName() {
        return serverName;
    }

    public String getTel() {
        return tel;
    }

    public int getType() {
        return type;
    }

    /**
     * 得到微信支付的请求价格。此处需要是以分为单位，例如，2.04元则需转换成204分
     * @return
     */
    public int getWeChatPayPrice() {
        // Round to the nearest cent, since a price stored just below a whole cent must not
        // lose one; e.g. 2.04 may become 203.99999 and still gives 204.
        double v = price * 100;
        // Math.round returns a long. The int cast holds amounts up to 2,147,483,647 fen, about
        // 21.47 million yuan.
        return (int) Math.round(v);
    }

    public String getbAddress() {
        return bAddress;
    }

    public String getbName() {
        return bName;
    }

    public String getbTel() {
        return bTel;
    }

    /**
     * Stores the caller's list itself, so later addCommodity calls add straight into that list.
     */
    public void setCommodityList(List<Commodity> commodityList) {
        this.commodityList = commodityList;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPreferentialCards(List<PreferentialCard> preferentialCards) {
        mPreferentialCards = preferentialCards;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setServerImei(String serverImei) {
        this.serverImei = serverImei;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setbAddress(String bAddress) {
        this.bAddress = bAddress;
    }

    public void setbName(String bName) {
        this.bName = bName;
    }

    public void setbTel(String bTel) {
        this.bTel = bTel;
    }
}
