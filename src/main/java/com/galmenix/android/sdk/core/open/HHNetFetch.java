/*
 * Wraps a typed network request: it builds an HHGsonRequest from the given config and the two
 * callbacks, then adds it to the Volley request queue obtained for the context.
 */
package com.galmenix.android.sdk.core.open;

import android.content.Context;

import com.galmenix.android.sdk.core.net.HHGsonRequest;
import com.galmenix.android.sdk.core.net.VolleyHolder;
import com.android.volley.Response;

public class HHNetFetch {
    public static <T> void request(Context context, SDKNetConfig config,
                     Response.Listener<T> listener,
                     Response.ErrorListener errorListener) {
        // A null config returns silently, so neither the success listener nor the error listener
        // is ever called.
        if (config == null) return;

        HHGsonRequest<T> req = new HHGsonRequest<>(config, listener, errorListener);
        VolleyHolder.getRequestQueue(context).add(req);
    }
}
