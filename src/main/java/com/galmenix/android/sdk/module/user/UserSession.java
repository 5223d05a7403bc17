/*
 * Reads and writes the user id, token and profile JSON as three string keys, calling
 * check(context) before each read or write that takes a context. saveUser writes both the profile
 * and the uuid key, saveUserId and saveToken write one key each, and clear removes all three.
 */
package com.galmenix.android.sdk.module.user;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.module.common.cache.HHSharedPreferences;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

/**
 * The current user: uuid (user id), userToken and the /user/userInfo profile, kept in
 * HHSharedPreferences. A null context reads the store checked earlier.
 */
public class UserSession {
    private static final String KEY_UUID = "HH_USER_UUID";
    private static final String KEY_TOKEN = "HH_USER_TOKEN";
    private static final String KEY_USER = "HH_USER_INFO";

    private static String get(Context context, String key) {
        HHSharedPreferences.check(context);
        return HHSharedPreferences.getValue(key);
    }

    public static boolean isLogined(Context context) {
        UserExtension user = getUser(context);
        // This needs a stored profile with a uuid above zero; a uuid key alone, as saveUserId
        // writes, is not enough, and a profile that fails to parse counts as not logged in.
        return user != null && user.uuid > 0;
    }

    public static boolean hasUserUuid(Context context) {
        // Only checks that the uuid key is non-empty, which either saveUserId or saveUser sets.
        return !TextUtils.isEmpty(getUserId(context));
    }

    public static String getUserId(Context context) {
        return get(context, KEY_UUID);
    }

    public static String getToken(Context context) {
        return get(context, KEY_TOKEN);
    }

    public static void saveUserId(Context context, long userId) {
        HHSharedPreferences.check(context);
        // The numeric id is stored as text, so 42 becomes "42".
        HHSharedPreferences.putString(KEY_UUID, String.valueOf(userId));
    }

    public static void saveToken(Context context, String token) {
        HHSharedPreferences.check(context);
        HHSharedPreferences.putString(KEY_TOKEN, token);
    }

    public static void saveUser(UserExtension user, Context context) {
        HHSharedPreferences.check(context);
        HHSharedPreferences.putString(KEY_USER, new Gson().toJson(user));
        // The uuid key is written from the profile as well, so getUserId matches the saved
        // profile.
        HHSharedPreferences.putString(KEY_UUID, String.valueOf(user.uuid));
    }

    public static UserExtension getUser(Context context) {
        String json = get(context, KEY_USER);
        // No stored profile gives null before Gson is tried; bad JSON is logged and also gives
        // null.
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new Gson().fromJson(json, UserExtension.class);
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
    }

    public static String getUserPhoto(Context context) {
        UserExtension user = getUser(context);
        // Without a profile this returns an empty string, not null.
        return user == null ? "" : user.photourl;
    }

    public static String getAccount(Context context) {
        return HHNIMAccount.getInstance().getAccount(context);
    }

    /**
     * Always false, so the profile is asked from the server.
     */
    public static boolean isStaticUser() {
        return false;
    }

    public static void clear() {
        // No check(context) runs here, so the keys are removed from the store that an earlier call
        // checked.
        HHSharedPreferences.removeKey(KEY_UUID);
        HHSharedPreferences.removeKey(KEY_TOKEN);
        HHSharedPreferences.removeKey(KEY_USER);
    }

    public static void beforeUserInit(Context context) {
        HHSharedPreferences.check(context);
    }

    public static void onSdkInit(Context context) {
        HHSharedPreferences.check(context);
    }
}
