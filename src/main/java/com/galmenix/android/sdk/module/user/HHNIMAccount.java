/*
 * Logs the current user into the NIM client and caches the account and token it returns in shared
 * preferences. login reads the user from UserSession and builds credentials from its uuid and
 * videoToken. The SDK callback then runs loginSuccess or error, each of which calls the stored
 * listener once and then clears it. A second login before the first finishes replaces the
 * listener, so only the latest caller hears a result. getCacheInfo and getAccount read the cached
 * pair back, and loginOut removes it.
 */
package com.galmenix.android.sdk.module.user;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.config.SdkSettings;
import com.galmenix.android.sdk.module.common.cache.HHSharedPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.orhanobut.logger.Logger;

public class HHNIMAccount {
    private static final String NIM_ACCOUNT = "NIM_ACCOUNT";
    private static final String NIM_TOKEN = "NIM_TOKEN";

    private OnNimLogin mNimLoginListener;
    private static HHNIMAccount instance;

    public static HHNIMAccount getInstance() {
        synchronized (HHNIMAccount.class) {
            if (instance == null) {
                instance = new HHNIMAccount();
            }
            return instance;
        }
    }

    /**
     * Fails at once through error when no user or no videoToken is stored; the account is the
     * numeric uuid written as a string.
     */
    public void login(Context context,OnNimLogin listener) {
        mNimLoginListener = listener;
        HHSharedPreferences.check(context);
        HHUser user = UserSession.getUser(context);
        if (user == null || TextUtils.isEmpty(user.videoToken)) {
            error("缺少登录参数");
        } else {
            LoginInfo info = new LoginInfo(String.valueOf(user.uuid), user.videoToken);
            doLogin(info);
        }
    }

    /**
     * Logs out of the SDK first and then drops both cached keys, so getCacheInfo returns null
     * afterward.
     */
    public void loginOut(Context context) {
        NIMSDK.getAuthService().logout();
        HHSharedPreferences.check(context);
        HHSharedPreferences.removeKey(NIM_ACCOUNT);
        HHSharedPreferences.removeKey(NIM_TOKEN);
    }

    public String getAccount(Context context) {
        LoginInfo info = getCacheInfo(context);
        if (info != null) {
            return info.getAccount();
        }
        return "";
    }

    /**
     * Returns null unless both the account and the token are non-empty; any preferences failure is
     * logged and also gives null.
     */
    public LoginInfo getCacheInfo(Context context) {
        try {
            HHSharedPreferences.check(context);
            String account = HHSharedPreferences.getValue(NIM_ACCOUNT);
            String token = HHSharedPreferences.getValue(NIM_TOKEN);
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
                return null;
            }
            return new LoginInfo(account, token);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return null;
    }

    private void addCacheInfo(LoginInfo info) {
        try {
            if (info != null) {
                String account = info.getAccount();
                String token = info.getToken();
                HHSharedPreferences.putString(NIM_ACCOUNT, account);
                HHSharedPreferences.putString(NIM_TOKEN, token);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Reports failure with the given text, then clears the listener so it gets at most one result.
     */
    private void error(String tips) {
        if (mNimLoginListener != null) {
            mNimLoginListener.onResult(false, tips);
        }
        releaseListener();
    }

    private void doLogin(LoginInfo info) {
        NIMSDK.getAuthService().login(info)
                .setCallback(new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        loginSuccess(param);
                    }

                    @Override
                    public void onFailed(int code) {
                        error(getTips(code));
                    }

                    @Override
                    public void onException(Throwable exception) {
                        error("呼叫出错");
                    }
                });
    }

    /**
     * The finally block makes the success callback run even if notification setup or caching
     * throws.
     */
    private void loginSuccess(LoginInfo param) {
        try {
            initNotificationConfig();
            addCacheInfo(param);
            Logger.e("NIM login success");
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            loginCallback();
        }
    }

    private void loginCallback() {
        if (mNimLoginListener != null) {
            mNimLoginListener.onResult(true, "");
        }
        releaseListener();
    }

    private void releaseListener() {
        mNimLoginListener = null;
    }

    public interface OnNimLogin {
        void onResult(boolean result, String tips);
    }

    /**
     * Codes 408 and 415 get fixed messages; any other code is appended to a generic message, so
     * 500 gives text ending in ":500".
     */
    private String getTips(int code) {
        String tips = "";
        switch (code) {
            case 408:
                tips = "呼叫超时";
                break;
            case 415:
                tips = "当前网络不可用";
                break;
            default:
                tips = "呼叫异常-->错误码:" + code;
                break;
        }
        return tips;
    }

    /**
     * Turns notifications on and enables or disables mix push according to
     * SdkSettings.mixPushEnabled; the outcome of that request is ignored.
     */
    private void initNotificationConfig() {
        // 初始化消息提醒配置
        NIMClient.toggleNotification(true);
        NIMClient.getService(MixPushService.class).enable(SdkSettings.mixPushEnabled).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {

            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });

    }

    /**
     * True when the SDK status reports that a fresh login is needed.
     */
    public static boolean isUnLogin() {
        return NIMClient.getStatus().shouldReLogin();
    }
}
