package com.chinapnr.android.adapay.bean;

/**
 * Stand-in for the AdaPay SDK's (not served) payment result: code (0000 paid, 0001 failed,
 * 0002 processing or timed out, 0013 cancelled), message, and the payment's id, order number
 * and amount.
 */
public class PayResult {
    private String resultCode;
    private String resultMsg;
    private String id;
    private String orderNo;
    private String amount;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
