/*
 * Starts an SDK session for a user identified either by id or by token. Each entry point first
 * compares the new value with the cached one and logs out on a mismatch. It then saves the new
 * value and runs InitLoader, whose result is passed to the listener's onSuccess or onError.
 */
package com.galmenix.android.sdk.module.user;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.listener.HHLoginListener;
import com.galmenix.android.sdk.module.common.cache.HHSharedPreferences;
import com.galmenix.android.sdk.module.init.InitLoader;
import com.orhanobut.logger.Logger;

final public class UserLoginHelper {
    /**
     * Logs out only when a cached id exists and differs from the new one; a cached id that is not
     * a number makes parseLong throw, which is only logged and leaves the session in place.
     */
    private static void checkUserId(Context ctx, long newUserId) {
        try {
            String cacheUserId = UserSession.getUserId(ctx);
            if (!TextUtils.isEmpty(cacheUserId) && Long.parseLong(cacheUserId) != newUserId) {
                logout(ctx);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }

    }

    /**
     * An empty cached token never triggers a logout; a different non-empty cached token does,
     * which clears the old session before the new token is saved.
     */
    private static void checkToken(Context ctx, String newToken) {
        try {
            String cacheToken = UserSession.getToken(ctx);
            if (!TextUtils.isEmpty(cacheToken) && !TextUtils.equals(newToken, cacheToken)) {
                logout(ctx);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    public static void loginByUserId(Context ctx, long userId, HHLoginListener listener) {
        // Ids of zero or below go straight to onError without touching the cache.
        if (userId > 0) {
            checkUserId(ctx, userId);
            UserSession.saveUserId(ctx, userId);
            new InitLoader(ctx, (result, tips) -> notifyListener(listener, result, tips)).start();
        } else {
            listener.onError("用户id错误,无法登录 id=" + userId);
        }
    }

    private static void notifyListener(HHLoginListener listener, boolean result, String tips) {
        if (listener != null) {
            if (result) {
                listener.onSuccess();
            } else {
                listener.onError(tips);
            }
        }
    }

    public static void loginByToken(Context ctx, String token, HHLoginListener listener) {
        checkToken(ctx, token);
        UserSession.saveToken(ctx, token);
        new InitLoader(ctx, (result, tips) -> {
            notifyListener(listener, result, tips);
        }).start();

    }

    /**
     * Clears the session before the NIM logout, which also removes the cached NIM account and
     * token.
     */
    public static void logout(Context mContext) {
        HHSharedPreferences.check(mContext);
        UserSession.clear();
        HHNIMAccount.getInstance().loginOut(mContext);
    }
}
