package com.chinapnr.android.adapay.bean;

/**
 * Stand-in for the AdaPay SDK's (not served) payment object, parsed from the server's payment
 * JSON: id, order_no, pay_amt, pay_channel (alipay, union, wx), prod_mode, query_url and
 * expend.pay_info (what the channel is opened with).
 */
public class Payment {
    private String id;
    private String order_no;
    private String pay_amt;
    private String pay_channel;
    private String prod_mode;
    private String query_url;
    private Expend expend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getPay_amt() {
        return pay_amt;
    }

    public void setPay_amt(String pay_amt) {
        this.pay_amt = pay_amt;
    }

    public String getPay_channel() {
        return pay_channel;
    }

    public void setPay_channel(String pay_channel) {
        this.pay_channel = pay_channel;
    }

    public String getProd_mode() {
        return prod_mode;
    }

    public void setProd_mode(String prod_mode) {
        this.prod_mode = prod_mode;
    }

    public String getQuery_url() {
        return query_url;
    }

    public void setQuery_url(String query_url) {
        this.query_url = query_url;
    }

    public Expend getExpend() {
        return expend;
    }

    public void setExpend(Expend expend) {
        this.expend = expend;
    }

    public static class Expend {
        private String pay_info;

        public String getPay_info() {
            return pay_info;
        }

        public void setPay_info(String pay_info) {
            this.pay_info = pay_info;
        }
    }
}
