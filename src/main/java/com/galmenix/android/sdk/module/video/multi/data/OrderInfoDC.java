/*
 * Loads the order behind a multi-party invite through the shared data controller. getOrderInfo
 * sends the order id to the multi-order path, and the reply is parsed as an HHModel wrapping
 * MultiOrderInfo.
 */
package com.galmenix.android.sdk.module.video.multi.data;

import android.content.Context;

import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.dc.HHDataController;
import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.galmenix.android.sdk.model.HHModel;
import com.galmenix.android.sdk.module.video.multi.enetity.MultiOrderInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Fetches the order behind a multi-party invite into mData.
 */
public class OrderInfoDC extends HHDataController<MultiOrderInfo> {

    public OrderInfoDC(Context context) {
        super(context);
    }

    /**
     * Only orderId is sent; the listener hears the outcome, and the parsed order is read from
     * mData afterwards.
     */
    public void getOrderInfo(String orderId, HHDataControllerListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        request(new OrderInfoConfig(params), listener);
    }

    static class OrderInfoConfig extends SDKNetConfig {
        OrderInfoConfig(HashMap<String, Object> params) {
            super(params, null);
        }

        @Override
        public String serverApiPath() {
            return "/order/multiOrderInfo";
        }

        @Override
        public Type parserJsonType() {
            // The TypeToken subclass keeps the nested generic type for Gson.
            return new TypeToken<HHModel<MultiOrderInfo>>() {
            }.getType();
        }
    }
}
