/*
 * A Volley request that sends a JSON body and turns the server's JSON envelope into the typed
 * payload. The constructor takes the URL and method from a NetConfigBase. Volley then calls
 * getHeaders and getBody while sending, parseNetworkResponse once the bytes arrive, and
 * deliverResponse or deliverError to hand over the result. Each deliver method calls its listener
 * and then drops the listeners and config. A 401 status inside the envelope is also reported to
 * the observer held by HHNetApplicationConfig.
 */
package com.galmenix.android.sdk.core.net;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galmenix.android.sdk.config.SdkSettings;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galmenix.android.sdk.model.HHModel;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class HHGsonRequest<T> extends Request<T> {
    private Response.Listener<T> mListener;
    private Response.ErrorListener mErrorListener;

    private final Gson mGson = new Gson();
    private NetConfigBase mConfig;

    public HHGsonRequest(NetConfigBase config, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The base class gets a null error listener because deliverError is overridden to use
        // mErrorListener instead.
        super(config.requestMethod(), config.getRequestUrl(), null);
        mListener = listener;
        mErrorListener = errorListener;
        mConfig = config;
        if (config.print() && SdkSettings.debug) {
            Logger.e("request url------->" + config.getRequestUrl());
        }
        // 15s timeout, no retries
        setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0F));
    }

    private void release() {
        mErrorListener = null;
        mListener = null;
        mConfig = null;
    }

    @Override
    public void deliverError(VolleyError error) {
        if (SdkSettings.debug && error != null) Log.e("HH", "" + error.getMessage());
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
            // release clears both listeners, so a second delivery on the same request finds them
            // null and does nothing.
            release();
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
            release();
        }
    }

    @Override
    public byte[] getBody() {
        try {
            // Raw bytes in the config take priority over an object body. With neither set, or if
            // serialization throws, getBody returns null and no body is sent.
            if (mConfig.mBodyByte != null) {
                return mConfig.mBodyByte;
            }
            if (mConfig.mBody != null) {
                Gson gson = new Gson();
                String result = gson.toJson(mConfig.mBody);
                if (SdkSettings.debug && SdkSettings.isInTest()) {
                    Logger.e(result);
                }
                return result.getBytes("UTF-8");
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return null;
    }

  @Override
  public String getBodyContentType() {
    return "application/json; charset=utf-8";
  }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> map = RequestParams.createEncryptedHeaders();
        String h = mConfig.getOriginalHost();
        // Host is set to the config's original host only when useHttpDNS() is true and that host
        // is non-empty.
        if (!TextUtils.isEmpty(h) && mConfig.useHttpDNS()) {
            map.put("Host", h);
        }
        return map;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset from the response headers and optionally
            // decrypted. Gson then parses it as an HHModel envelope of the config's type.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (mConfig.decrypt()) json = HHSecurityInfo.getInstance().decrypt(json);
            if (mConfig.print() && SdkSettings.debug && SdkSettings.isInTest())
                Logger.e(json);
            HHModel<T> model = mGson.fromJson(json, mConfig.parserJsonType());
            // Only status 200 succeeds, with model.data as the result. Any other status becomes an
            // error carrying error_msg; for example, status 500 with error_msg "x" gives
            // VolleyError("x").
            if (model.status == 200) {
                return Response.success(model.data, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                model.error();
                if (mConfig.print())
                    Logger.e(model.error_msg);
                // For 401 the observer receives the code and message, and the returned error's
                // message is empty.
                if (HttpStatusUtils.isUnauthorized(model.status)) {
                    HHNetApplicationConfig.notifyError(model.status, model.error_msg);
                    return Response.error(new VolleyError("", null));
                }
                return Response.error(new VolleyError(model.error_msg, null));
            }
        } catch (UnsupportedEncodingException e) {
            Logger.e(e.toString());
            return Response.error(new VolleyError(e));
        } catch (JsonSyntaxException e) {
            Logger.e(e.toString());
            // Malformed JSON maps to ParseError, which HHNetErrorHelper turns into an empty
            // message.
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            Logger.e(e.toString());
            return Response.error(new VolleyError(e));
        } finally {
            // The config is cleared after every parse, whether it succeeded or failed. getBody and
            // getHeaders must therefore run before this point, since they dereference mConfig.
            mConfig = null;
        }
    }

}
