/*
 * Outer server reply as a bean: ret and msg sit at the top level, and code and info are one level
 * down in Data.
 */
package com.brimetor.common.http;

/**
 * 服务器应答 {"ret":200,"msg":"","data":{"code":0,"info":[...]}}
 */
public class JsonBean {

    private int ret;
    private String msg;
    private Data data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
