/*
 * Holds one split-payment record: order number, creation time, status code, bookkeeping flag,
 * payment start and end times as strings, a remark and the split amount. The STATUS constants give
 * the codes status is meant to hold, but setStatus accepts any int.
 */
package com.example.bean;

public class PercentageOrder {
    public static final int STATUS_CREATE = 0;//订单创建
    public static final int STATUS_PERCENTAGE = 1;//订单分账
    public static final int STATUS_PAYED = 2;//订单支付
    public static final int STATUS_REQUEST_RETURN = 3;//申请退款
    public static final int STATUS_RETURNED = 4;//申请已违约，退款成功
    public static final int STATUS__RETURN_REFUSED = 5;//申请已违约，拒绝退款

    private long create_date;// 整型，订单创建时间
    /**
     * Compare against the STATUS constants 0 to 5; nothing here checks the range.
     */
    private int status;// 订单状态
    /**
     * Starts at 0, the not-yet-recorded value.
     */
    private int fee_flage;// 是否已记账（0：未计入对账 1：已计入对账）
    private String order_id;// 平台订单号
    private String begin_pay_date;// 支付开始时间
    private String end_pay_date;// 支付结束时间
    private String remark;// 备注
    /**
     * Stored as a double, so sums of amounts can carry binary rounding error.
     */
    private double amount;//分账金额

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getBegin_pay_date() {
        return begin_pay_date;
    }

    public long getCreate_date() {
        return create_date;
    }

    public String getEnd_pay_date() {
        return end_pay_date;
    }

    public int getFee_flage() {
        return fee_flage;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getRemark() {
        return remark;
    }

    public int getStatus() {
        return status;
    }

    public void setBegin_pay_date(String begin_pay_date) {
        this.begin_pay_date = begin_pay_date;
    }

    public void setCreate_date(long create_date) {
        this.create_date = create_date;
    }

    public void setEnd_pay_date(String end_pay_date) {
        this.end_pay_date = end_pay_date;
    }

    public void setFee_flage(int fee_flage) {
        this.fee_flage = fee_flage;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
