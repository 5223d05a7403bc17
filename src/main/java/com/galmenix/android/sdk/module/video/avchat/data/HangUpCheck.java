/*
 * Builds and sends the order-cancel request. HangUpBuilder collects the order id and cancel type
 * into a parameter map, and builder() wraps that map and the Context in a HangUpCheck. The static
 * cancel then puts the check, used as the request config, on the Volley queue for its Context, and
 * results come back on the caller's listeners.
 */
package com.galmenix.android.sdk.module.video.avchat.data;

import android.content.Context;

import com.android.volley.Response;
import com.galmenix.android.sdk.core.net.HHGsonRequest;
import com.galmenix.android.sdk.core.net.VolleyHolder;

import java.util.HashMap;

/**
 * Tells the server that an order was cancelled, with the cancel type as its status (the same
 * order status update as UpdateAVStatus).
 */
public class HangUpCheck extends UpdateAVStatus.UpdateOrderStatus {
    private final Context mContext;

    private HangUpCheck(Context context, HashMap<String, Object> params) {
        super(params);
        mContext = context;
    }

    public static <T> void cancel(HangUpCheck check, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The Context stored by the builder picks the request queue; both listeners go straight to
        // the Gson request.
        VolleyHolder.getRequestQueue(check.mContext).add(new HHGsonRequest<>(check, listener, errorListener));
    }

    public static class HangUpBuilder {
        private final Context mContext;
        private final HashMap<String, Object> mParams = new HashMap<>();

        public HangUpBuilder(Context context) {
            mContext = context;
        }

        public HangUpBuilder setOrderId(String orderId) {
            mParams.put("orderId", orderId);
            return this;
        }

        public HangUpBuilder setCancelType(String cancelType) {
            mParams.put("status", cancelType);
            return this;
        }

        public HangUpCheck builder() {
            return new HangUpCheck(mContext, mParams);
        }
    }
}
