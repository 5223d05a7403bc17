/*
 * Base for each SDK API request: subclasses supply the path and the Gson type of the reply, and
 * this class builds the full URL and picks the HTTP method. getRequestUrl works from a copy of the
 * parameters and adds the stored user id and token from UserSession.
 */
package com.galmenix.android.sdk.core.net;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.galmenix.android.sdk.config.NetConfig;
import com.galmenix.android.sdk.module.user.UserSession;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * One API request: path, query parameters (with the user and the common parameters), JSON body.
 */
public abstract class NetConfigBase {
    public byte[] mBodyByte;
    public Object mBody;
    protected HashMap<String, Object> mParams;

    public NetConfigBase() {
    }

    /**
     * The first map holds the request parameters (UpdateAVStatus, UserInfoConfig); headMap is not
     * read: HHGsonRequest sends only the common headers.
     */
    public NetConfigBase(HashMap<String, Object> paramsMap, HashMap<String, Object> headMap) {
        mParams = paramsMap;
    }

    public abstract Type parserJsonType();

    public abstract String serverApiPath();

    public int requestMethod() {
        // Setting either body field switches to POST; with neither, the parameters travel only in
        // the query string.
        return (mBody != null || mBodyByte != null) ? Request.Method.POST : Request.Method.GET;
    }

    public String getRequestUrl() {
        // Works on a copy so the session values never land in mParams; a null map gives a query
        // holding only the session values.
        HashMap<String, Object> params = mParams == null ? new HashMap<>() : new HashMap<>(mParams);
        String uuid = UserSession.getUserId(VolleyHolder.appContext);
        // A uuid supplied by the caller wins over the session one; CallDC passes the over-hearer's
        // value under this key.
        if (!TextUtils.isEmpty(uuid) && !params.containsKey("uuid")) params.put("uuid", uuid);
        String token = UserSession.getToken(VolleyHolder.appContext);
        // Same rule for the token: an empty session token or an existing userToken entry leaves
        // the map unchanged.
        if (!TextUtils.isEmpty(token) && !params.containsKey("userToken")) params.put("userToken", token);
        return NetConfig.getServerHost() + serverApiPath() + "?" + RequestParams.buildQueryString(params);
    }

    public String getOriginalHost() {
        return Uri.parse(NetConfig.getServerHost()).getHost();
    }

    public boolean useHttpDNS() {
        return false;
    }

    public boolean decrypt() {
        return false;
    }

    public boolean print() {
        return true;
    }
}
