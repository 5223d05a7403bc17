/*
 * Sends the queue accept update for an order over Volley. accept builds an UpdateOrderStatus
 * config with the orderId and status "accept", wraps it in an HHGsonRequest and adds it to the
 * request queue. The config supplies the API path and the HHModel<CallResult> type used to parse
 * the reply.
 */
package com.galmenix.android.sdk.module.video.avchat.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.core.net.HHGsonRequest;
import com.galmenix.android.sdk.core.net.NetConfigBase;
import com.galmenix.android.sdk.core.net.VolleyHolder;
import com.android.volley.Response;
import com.galmenix.android.sdk.model.HHModel;
import com.galmenix.android.sdk.utils.Maps;

import java.lang.reflect.Type;
import java.util.HashMap;

public class UpdateAVStatus {
    // 更新排队状态 —— 接受
    public static <T> void accept(Context context, String orderId, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // An empty or null order id sends nothing, and neither listener is called.
        if (TextUtils.isEmpty(orderId)) return;
        UpdateOrderStatus status = new UpdateOrderStatus(Maps.of("orderId", orderId, "status", "accept"));
        VolleyHolder.getRequestQueue(context).add(new HHGsonRequest<>(status, listener, errorListener));
    }


    static class UpdateOrderStatus extends NetConfigBase {

        UpdateOrderStatus(HashMap<String, Object> params) {
            super(params, null);
        }

        @Override
        public Type parserJsonType() {
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
            // HHModel<CallResult> instead of a raw type.
            return new TypeToken<HHModel<CallResult>>() {
            }.getType();
        }

        @Override
        public String serverApiPath() {
            return "/order/updateOrderStatus";
        }
    }
}
