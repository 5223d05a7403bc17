/*
 * Starts a WeChat payment for an order number and reports the outcome through one stored
 * PayCallback. wx_H5_Pay asks the server for signed payment parameters and sends them to WeChat.
 * Failures that happen before WeChat takes the request are reported at once; a request that was
 * sent is answered later through payResult.
 */
package com.brimetor.common.pay.wx;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimetor.common.R;
import com.brimetor.common.http.CommonHttpUtil;
import com.brimetor.common.pay.PayCallback;
import com.brimetor.common.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信支付：向应用服务器取订单的支付参数，交给微信；微信的结果由 WXPayEntryActivity 经 payResult 回到 PayCallback
 */
public class WxPayBuilder {

    /**
     * Static so that the static payResult can reach it; a later setPayCallback replaces an earlier
     * callback that is still waiting.
     */
    private static PayCallback sPayCallback;

    public WxPayBuilder(Context context, String appId) {
        // Each new builder creates and registers the shared API object again.
        WxApiWrapper.getInstance().init(context, appId);
    }

    public WxPayBuilder setPayCallback(PayCallback callback) {
        sPayCallback = callback;
        return this;
    }

    public void wx_H5_Pay(String sn) {
        CommonHttpUtil.request("wx_H5_Pay", "Charge.getWxOrder", (code, msg, info) -> {
            if (code != 0 || info.length == 0) {
                ToastUtil.show(msg);
                payResult(false);
                return;
            }
            JSONObject obj = JSON.parseObject(info[0]);
            PayReq req = new PayReq();
            req.appId = obj.getString("appid");
            req.partnerId = obj.getString("partnerid");
            req.prepayId = obj.getString("prepayid");
            req.packageValue = obj.getString("package");
            req.nonceStr = obj.getString("noncestr");
            req.timeStamp = obj.getString("timestamp");
            req.sign = obj.getString("sign");
            IWXAPI wxApi = WxApiWrapper.getInstance().getWxApi();
            // A true return means WeChat took the request, so nothing is reported here.
            if (wxApi == null || !wxApi.sendReq(req)) {
                ToastUtil.show(R.string.coin_charge_failed);
                payResult(false);
            }
        }, "sn", sn);
    }

    /**
     * 微信返回的支付结果（WXPayEntryActivity 调用）
     */
    public static void payResult(boolean success) {
        PayCallback callback = sPayCallback;
        // Cleared before the call, so each callback fires at most once and a repeated payResult
        // does nothing.
        sPayCallback = null;
        if (callback == null) {
            return;
        }
        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailed();
        }
    }
}
