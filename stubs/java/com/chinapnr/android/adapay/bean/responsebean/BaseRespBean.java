package com.chinapnr.android.adapay.bean.responsebean;

/**
 * Stand-in for the AdaPay SDK's (not served) base of its server answers.
 */
public class BaseRespBean {
}
