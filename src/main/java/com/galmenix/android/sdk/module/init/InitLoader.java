/*
 * Runs startup in two steps. start() prepares the user session and then fetches user info through
 * InitUserDC. A successful fetch leads to a HHNIMAccount login, which runs only when that account
 * reports it is not logged in. The fetch error or the final outcome is passed to the InitListener.
 */
package com.galmenix.android.sdk.module.init;

import android.content.Context;

import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.galmenix.android.sdk.module.user.HHNIMAccount;
import com.galmenix.android.sdk.module.user.InitUserDC;
import com.galmenix.android.sdk.module.user.UserSession;
import com.orhanobut.logger.Logger;

public class InitLoader {

    /**
     * Kept as a field, so the same listener instance is passed on every user-info request; it
     * routes the result into onInitResult.
     */
    private HHDataControllerListener userInfoListener = (result, errMsg) -> onInitResult(result, errMsg);
    private InitListener initListener;
    private Context context;
    private InitUserDC initUserDC;

    public InitLoader(Context context, InitListener initListener) {
        this.initListener = initListener;
        this.context = context;
    }

    private void onInitResult(boolean result, String message) {
        if(result) {
            login();
        } else {
            notifyResult(result, message);
        }
    }

    /**
     * Creates InitUserDC on first use and reuses it on later requests.
     */
    private InitUserDC getInitUserDC() {
        if(initUserDC == null) {
            initUserDC = new InitUserDC(context);
        }
        return initUserDC;
    }

    private void requestUserInfo() {
        getInitUserDC().getUserInfo(userInfoListener);
    }

    public void start() {
        Logger.e("do init");
        UserSession.beforeUserInit(context);
        requestUserInfo();
    }

    private void login() {
        if(HHNIMAccount.isUnLogin()) {
            HHNIMAccount.getInstance().login(context, (result, message) -> notifyResult(result, message));
        } else {
            // Already logged in: report success with an empty message instead of logging in again.
            notifyResult(true, "");
        }
    }

    private void notifyResult(boolean result, String message) {
        // A null listener is allowed; the result is then dropped.
        if(initListener != null) initListener.onResult(result, message);
    }

    public interface InitListener{
        void onResult(boolean result, String message);
    }
}
