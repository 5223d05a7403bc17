/*
 * Holds one process-wide Volley RequestQueue and the application context used to build it.
 */
package com.galmenix.android.sdk.core.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyHolder {
    private static RequestQueue requestQueue;
    public static Context appContext;

    public static RequestQueue getRequestQueue(Context mContext) {
        synchronized (VolleyHolder.class) {
            // Only the first call creates the queue and records appContext, preferring the
            // application context over the one passed in. Later calls ignore their argument.
            if (VolleyHolder.requestQueue == null) {
                if (mContext.getApplicationContext() != null) {
                    mContext = mContext.getApplicationContext();
                    VolleyHolder.appContext = mContext;
                }
                VolleyHolder.requestQueue = Volley.newRequestQueue(mContext);
            }
            return VolleyHolder.requestQueue;
        }
    }

}
