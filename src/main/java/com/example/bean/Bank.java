/*
 * Holds a bank's code and name; toString gives only the name, which is what an ArrayAdapter shows
 * for each item.
 */
package com.example.bean;

/**
 * 银行（开户行）
 */
public class Bank {
    private String code;//银行编码
    private String name;//银行名称

    public Bank(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
