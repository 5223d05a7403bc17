/*
 * One shared holder for the WeChat API object: init creates it and registers the app id, and
 * getWxApi hands it out.
 */
package com.brimetor.common.pay.wx;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 持有向微信注册过的 IWXAPI；未注册时 getWxApi() 为 null
 */
public class WxApiWrapper {

    private static WxApiWrapper sInstance;
    private IWXAPI mWxApi;

    public static synchronized WxApiWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new WxApiWrapper();
        }
        return sInstance;
    }

    public synchronized void init(Context context, String appId) {
        // Built on the application context so the API object does not keep an activity alive; each
        // init replaces the previous object.
        mWxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        mWxApi.registerApp(appId);
    }

    public synchronized IWXAPI getWxApi() {
        return mWxApi;
    }
}
