package com.brimetor.common.http;

/**
 * CommonHttpUtil 请求的回调：应答 data 的 code、msg、info
 */
public abstract class HttpCallback {

    public abstract void onSuccess(int code, String msg, String[] info);
}
