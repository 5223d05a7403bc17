/*
 * Base for data controllers that load over HHNetFetch and report through an
 * HHDataControllerListener. request stores the listener in mNetlistener; on success it stores the
 * response in mData before reporting success, and on failure it reports the message from
 * HHNetErrorHelper. emptyModelRequest reports to the given listener directly and keeps no data.
 * mNetlistener is a single field, so if a second request starts before the first finishes, the
 * first request's result goes to the newer listener.
 */
package com.galmenix.android.sdk.dc;

import android.content.Context;

import com.galmenix.android.sdk.core.net.HHNetErrorHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.model.HHEmptyModel;

import java.io.Serializable;

public abstract class HHDataController<T> implements Serializable {
    public T mData;
    protected Context mContext;
    protected HHDataControllerListener mNetlistener;

    public HHDataController(Context c) {
        this.mContext = c;
    }

    private void setData(Object d) {
        // The cast is unchecked because T is erased, so a response of the wrong type fails only
        // later, where mData is used as a T.
        mData = (T) d;
        if (mNetlistener != null) {
            mNetlistener.onResult(true, null);
        }
    }

    private static void notifyError(HHDataControllerListener listener, VolleyError error) {
        listener.onResult(false, HHNetErrorHelper.getMessage(error));
    }

    protected Response.ErrorListener createErrorListener(final HHDataControllerListener listener) {
        return (error) -> notifyError(listener, error);
    }

    /**
     * Success carries no payload to keep, so the model is dropped and only success is reported.
     */
    private static void notifyEmpty(HHDataControllerListener listener, HHEmptyModel m) {
        listener.onResult(true, null);
    }

    protected void emptyModelRequest(SDKNetConfig netconfig, final HHDataControllerListener listener) {
        HHNetFetch.request(mContext, netconfig, (HHEmptyModel model) -> notifyEmpty(listener, model), createErrorListener(listener));
    }

    protected void request(SDKNetConfig netconfig, final HHDataControllerListener listener) {
        // The listener is stored before the request is sent, so both the success path and the
        // error path report to it.
        mNetlistener = listener;
        HHNetFetch.request(mContext, netconfig, obj -> setData(obj), error -> onRequestError(error));
    }

    private void onRequestError(VolleyError e) {
        if (mNetlistener != null) {
            mNetlistener.onResult(false, HHNetErrorHelper.getMessage(e));
        }
    }
}
