/*
 * Fetches the user's profile from the server, saves it into UserSession and reports the outcome to
 * a listener. getUserInfo decides whether a request is needed, and request sends a Gson-parsed
 * Volley request. The response lands in handleExtension or handleError, and both report through
 * the stored mNetlistener.
 */
package com.galmenix.android.sdk.module.user;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.core.net.HHGsonRequest;
import com.galmenix.android.sdk.core.net.HHNetErrorHelper;
import com.galmenix.android.sdk.core.net.VolleyHolder;
import com.android.volley.VolleyError;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.dc.HHDataController;
import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.orhanobut.logger.Logger;

public class InitUserDC extends HHDataController<UserExtension> {

    public InitUserDC(Context context) {
        super(context);
    }

    @Override
    protected void request(SDKNetConfig config, HHDataControllerListener listener) {
        // The listener is kept in a field because the response arrives later through the Volley
        // callbacks.
        this.mNetlistener = listener;
        HHGsonRequest request = new HHGsonRequest<UserExtension>(config, extension -> handleExtension(extension), error -> handleError(error));
        VolleyHolder.getRequestQueue(mContext).add(request);
    }

    /**
     * Reports success even when the parsed extension is null; only a non-null extension replaces
     * mData and is saved to the session.
     */
    private void handleExtension(UserExtension extension) {
        cache(extension);
        success();
    }

    private void handleError(VolleyError error) {
        if (mNetlistener != null) {
            String tips = HHNetErrorHelper.getMessage(error);
            mNetlistener.onResult(false, tips);
        }
    }

    private void cache(UserExtension extension) {
        if (extension != null) {
            mData = extension;
            UserSession.saveUser(mData, mContext);
        }
    }

    private void success() {
        if (mNetlistener != null) {
            mNetlistener.onResult(true, null);
        }
    }

    public void getUserInfo(HHDataControllerListener listener) {
        String uuid = UserSession.getUserId(mContext);
        String userToken = UserSession.getToken(mContext);
        // Fails only when both the user id and the token are empty; either one alone is enough to
        // continue.
        if (TextUtils.isEmpty(uuid) && TextUtils.isEmpty(userToken)) {
            listener.onResult(false, "token or uuid is null");
            return;
        }
        // A static user is served from the session without a network request.
        if (UserSession.isStaticUser()) {
            Logger.d("have static_user");
            mData = UserSession.getUser(mContext);
            if (listener != null) {
                listener.onResult(true, null);
            }
            return;
        }
        request(new UserInfoConfig(null), listener);
    }

}
