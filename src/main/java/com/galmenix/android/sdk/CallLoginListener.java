/*
 * Login listener that carries a pending call's context, type and call listener through a token
 * login started by HHDoctor.callByToken. On success it places the call with the stored type; on
 * error it reports onFail(-5) to the call listener and shows the error text.
 */
package com.galmenix.android.sdk;

import android.content.Context;

import com.galmenix.android.sdk.listener.HHCallListener;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.galmenix.android.sdk.module.common.CallType;
import com.galmenix.android.sdk.utils.HHUtils;

/**
 * call login listener
 */
final class CallLoginListener implements HHLoginListener {
    final Context context;
    final CallType callType;
    final HHCallListener callListener;

    CallLoginListener(Context context, CallType callType, HHCallListener callListener) {
        this.context = context;
        this.callType = callType;
        this.callListener = callListener;
    }

    @Override
    public void onError(String error) {
        HHDoctor.callBackLogin(callListener);
        HHUtils.errorTips(context, error);
    }

    @Override
    public void onSuccess() {
        HHDoctor.call(context, callType, callListener);
    }
}
