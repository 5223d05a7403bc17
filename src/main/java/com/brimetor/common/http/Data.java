/*
 * Inner part of the server reply as a bean: the status code and the info entries as strings, with
 * setters for JSON mapping.
 */
package com.brimetor.common.http;

/**
 * JsonBean 的 data：code 0 成功，700 登录失效
 */
public class Data {

    private int code;
    private String[] info;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String[] getInfo() {
        return info;
    }

    public void setInfo(String[] info) {
        this.info = info;
    }
}
