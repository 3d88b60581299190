package com.chinapnr.android.adapay.bean.responsebean;

/**
 * Stand-in for the AdaPay SDK's (not served) answer of the payment query: status (succeeded,
 * failed, pending) and the error text.
 */
public class PayResultRespBean extends BaseRespBean {
    private String status;
    private String error_msg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }
}
