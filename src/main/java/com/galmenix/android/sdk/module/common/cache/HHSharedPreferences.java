/*
 * Static wrapper over one private SharedPreferences file that encrypts strings with DesCipher on
 * write and decrypts them on read. Until check has stored the preferences, reads return null and
 * writes and removals do nothing.
 */
package com.galmenix.android.sdk.module.common.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.orhanobut.logger.Logger;

/**
 * The SDK's key/value store; values are kept encrypted by DesCipher. check(Context) must run first.
 */
public class HHSharedPreferences {
    private static final String NAME = "hh_sdk_cache";
    private static SharedPreferences mPreferences;

    public static void check(Context context) {
        if (mPreferences == null && context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mPreferences = app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    public static String getValue(String key) {
        if (mPreferences == null) return null;
        String value = mPreferences.getString(key, null);
        if (value == null) return null;
        try {
            // A value that fails to decrypt is logged and read as null, the same as a missing key.
            return DesCipher.decrypt(value);
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
    }

    public static void putString(String key, String value) {
        if (mPreferences == null) return;
        // Storing null deletes the key instead of encrypting it.
        if (value == null) {
            removeKey(key);
            return;
        }
        try {
            // apply writes asynchronously; an encryption failure is logged and leaves the old
            // value in place.
            mPreferences.edit().putString(key, DesCipher.encrypt(value)).apply();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    public static void removeKey(String key) {
        if (mPreferences == null) return;
        mPreferences.edit().remove(key).apply();
    }
}
