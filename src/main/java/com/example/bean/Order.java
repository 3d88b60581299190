/*
 * Describes a purchase order: creation time, payment mode, ids, title, description, commodities,
 * status, and the dates and remarks of a return request. Title and description fall back to the
 * first commodity, and totals are sums over all commodities. A static check compares the creation
 * time with a 15-day return window. Orders cross Android Parcels with Status written as its
 * ordinal, and statusToString maps each status to a display label.
 */
package com.example.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

/**
 * Order equality is by id only; an order whose argument id is null never equals anything, and
 * hashCode is derived from the id.
 */
public class Order implements Parcelable {
    /**
     * Values for payMode; the field starts at 0, the same as PAY_MODE_WE_CHAT.
     */
    public static final int PAY_MODE_WE_CHAT = 0;
    public static final int PAY_MODE_ZHI_FU_BAO = 1;
    public static final int PAY_MODE_ZHI_FU_BAO_FEN_ZHANG = 2;
    public static final int PAY_MODE_JI_FEN = 3;

    private long time;//订单创建时间
    private int payMode;//支付方式（0：微信支付；1：普通支付宝支付；2：支付宝分账支付；3：积分支付）
    private String id;//订单ID
    private String fpid;//服务订单索引
    private String title;//标题
    private String description;//订单描述
    private List<Commodity> commodities;//商品
    private Status status;//状态

    private long returnDate;
    private String remark;
    private long returnResultDate;
    private String remarkResult;

    /**
     * 判断订单是否超过了退货的时间限制
     *
     * @return true 超过了退货的时间
     */
    public static boolean isExceedTheTimeLimitOfReturn(Order order) {
        // The window is 1,296,000,000 ms, which is 15 days. It counts as exceeded only when
        // strictly more time has passed. An unset time of 0 is always treated as exceeded, and a
        // null order throws NullPointerException.
        long after15days = 15 * 24 * 60 * 60 * 1000L;
        long past = System.currentTimeMillis() - order.getTime();
        return past > after15days;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Order) {
            Order order = (Order) o;
            if (null == order.getId())
                return false;

            return order.getId().equals(this.getId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public List<Commodity> getCommodities() {
        return commodities;
    }

    /**
     * Uses the first commodity's description only when this one is null or empty. With no
     * commodities, the result is null.
     */
    public String getDescription() {
        if (!TextUtils.isEmpty(description)) {
            return description;
        }

        if (null != commodities && !commodities.isEmpty())
            return commodities.get(0).getDescription();
        return null;
    }

    public String getFpid() {
        return fpid;
    }

    public String getId() {
        return id;
    }

    public int getPayMode() {
        return payMode;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemarkResult() {
        return remarkResult;
    }

    public long getReturnDate() {
        return returnDate;
    }

    public long getReturnResultDate() {
        return returnResultDate;
    }

    public Status getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    /**
     * Same fallback as getDescription, but it takes the first commodity's name.
     */
    public String getTitle() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }

        if (null != commodities && !commodities.isEmpty())
            return commodities.get(0).getName();

        return null;
    }

    /**
     * Sums cost(withCard) over every commodity, so a null or empty list gives 0. Summing doubles
     * can carry rounding error; for example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    public double getTotalPrice(boolean withCard) {
        double totoal = 0;
        if (null != commodities && !commodities.isEmpty()) {
            for (Commodity commodity : commodities) {
                totoal += commodity.cost(withCard);
            }
        }
        return totoal;
    }

    /**
     * Same summation as getTotalPrice, but over costVirtualPrice and with no card choice.
     */
    public double getVirtualtTotalPrice() {
        double totoal = 0;
        if (null != commodities && !commodities.isEmpty()) {
            for (Commodity commodity : commodities) {
                totoal += commodity.costVirtualPrice();
            }
        }
        return totoal;
    }

    public void setCommodities(List<Commodity> commodities) {
        this.commodities = commodities;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRemarkResult(String remarkResult) {
        this.remarkResult = remarkResult;
    }

    public void setReturnDate(long returnDate) {
        this.returnDate = returnDate;
    }

    public void setReturnResultDate(long returnResultDate) {
        this.returnResultDate = returnResultDate;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Each constant carries a code sv that getStatusBy looks up. Parcels use the ordinal instead,
     * which matches sv only while the constants stay in declared order with codes 0 to 6.
     */
    public enum Status {
        NONE_PAY(0),
        PAYED(1),
        RETURN_FINISHED(2),
        REQUEST_RETURN(3),//申请退货中
        TIMEOUT_OF_RETURN(4),
        AGREED_RETURN(5),//退货申请已通过
        REFUSED_RETURN(6),//退货申请已拒绝
        ;

        int sv;

        Status(int sv) {
            this.sv = sv;
        }

        public int getSv() {
            return sv;
        }

        /**
         * Searches every constant in turn. A code with no match gives null rather than an
         * exception.
         */
        public static Status getStatusBy(int status) {
            for (Status srv : values()) {
                if (srv.getSv() == status) {
                    return srv;
                }
            }

            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.time);
        dest.writeInt(this.payMode);
        dest.writeString(this.id);
        dest.writeString(this.fpid);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeTypedList(this.commodities);
        // Status travels as its ordinal with -1 for null, so reordering the enum constants changes
        // what old parcels read back as.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeLong(this.returnDate);
        dest.writeString(this.remark);
        dest.writeLong(this.returnResultDate);
        dest.writeString(this.remarkResult);
    }

    public Order() {
    }

    protected Order(Parcel in) {
        this.time = in.readLong();
        this.payMode = in.readInt();
        this.id = in.readString();
        this.fpid = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.commodities = in.createTypedArrayList(Commodity.CREATOR);
        int tmpStatus = in.readInt();
        // -1 restores null. Any other value indexes values(), so a number outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException.
        this.status = tmpStatus == -1 ? null : Status.values()[tmpStatus];
        this.returnDate = in.readLong();
        this.remark = in.readString();
        this.returnResultDate = in.readLong();
        this.remarkResult = in.readString();
    }

    /**
     * context is never read; the labels are fixed Chinese strings, and TIMEOUT_OF_RETURN shows the
     * completed label. A null status throws NullPointerException, because the enum switch
     * dereferences it.
     */
    public static String statusToString(Context context, Status status) {
        switch (status) {
            case NONE_PAY:
                return "未支付";
            case PAYED:
                return "已支付";
            case RETURN_FINISHED:
                return "已退货";
            case REQUEST_RETURN:
                return "退货申请中";
            case TIMEOUT_OF_RETURN:
                return "已完成";
            case REFUSED_RETURN:
                return "退货申请被拒绝";
            case AGREED_RETURN:
                return "退货申请已通过";
            default:
                return "unknown";
        }
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
