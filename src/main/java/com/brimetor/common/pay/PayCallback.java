/*
 * WxPayBuilder calls exactly one of these for each stored callback, then drops the callback.
 */
package com.brimetor.common.pay;

/**
 * 支付结果回调
 */
public interface PayCallback {

    void onSuccess();

    void onFailed();
}
