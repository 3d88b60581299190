package com.chinapnr.android.adapay.bean.requestbean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the AdaPay SDK's (not served) request parameters; the base request carries none.
 */
public class BaseRequestBean {

    public Map<String, String> buildParamsMap() {
        return new LinkedHashMap<>();
    }
}
