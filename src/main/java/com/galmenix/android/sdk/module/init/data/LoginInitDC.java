/*
 * Sends the /login/init request through the shared Volley request queue. It reports to the
 * listener stored by init() whether the request succeeded or failed. On failure, HHNetErrorHelper
 * turns the Volley error into a message.
 */
package com.galmenix.android.sdk.module.init.data;

import android.content.Context;

import com.galmenix.android.sdk.core.net.HHGsonRequest;
import com.galmenix.android.sdk.core.net.HHNetErrorHelper;
import com.galmenix.android.sdk.core.net.VolleyHolder;
import com.android.volley.VolleyError;
import com.galmenix.android.sdk.dc.HHDataController;
import com.galmenix.android.sdk.dc.HHDataControllerListener;

public class LoginInitDC
        extends HHDataController<LoginInitResponse> {
    public LoginInitDC(Context context) {
        super(context);
    }

    private void onResponse(LoginInitResponse response) {
        if (mNetlistener != null) {
            // Success carries a null message, and the response contents are not passed on.
            mNetlistener.onResult(true, null);
        }
    }

    private void cache(LoginInitResponse response) {
    }
    private void onError(VolleyError err) {
        if (mNetlistener != null) {
            mNetlistener.onResult(false, HHNetErrorHelper.getMessage(err));
        }
    }

    public void init(HHDataControllerListener listener) {
        // Stored in the inherited mNetlistener before the request is queued, so both callbacks
        // find it; a later init call replaces it.
        this.mNetlistener = listener;
        HHGsonRequest<LoginInitResponse> jsObjRequest = new HHGsonRequest<LoginInitResponse>(new LoginInitRequest(),
                response -> onResponse(response),
                err -> onError(err));
        VolleyHolder.getRequestQueue(mContext).add(jsObjRequest);
    }
}
