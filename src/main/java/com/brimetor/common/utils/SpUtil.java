/*
 * Reads and writes strings and booleans in one private preferences file. Each call fetches the
 * file through AppContext, and writes go out with apply, so they return before the data reaches
 * disk.
 */
package com.brimetor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brimetor.yunyi.AppContext;

/**
 * SharedPreferences 存取
 */
public class SpUtil {

    private static final String SP_NAME = "SharedPreferences";
    private static SpUtil sInstance;

    public static SpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SpUtil();
        }
        return sInstance;
    }

    private SharedPreferences getSp() {
        return AppContext.sInstance.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按顺序取多个字符串，没有的为 null
     */
    public String[] getMultiStringValue(String... keys) {
        SharedPreferences sp = getSp();
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // values[i] always belongs to keys[i], so callers can unpack the results by position.
            values[i] = sp.getString(keys[i], null);
        }
        return values;
    }

    /**
     * 成对保存字符串：key1, value1, key2, value2 ...
     */
    public void setMultiStringValue(String... keysAndValues) {
        SharedPreferences.Editor editor = getSp().edit();
        // A key with no value after it is skipped: ("a","1","b") stores only a.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // All pairs go into one edit, so they are committed together.
        editor.apply();
    }

    public boolean getBooleanValue(String key) {
        // Keys that were never set read as false.
        return getSp().getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public void removeValue(String... keys) {
        SharedPreferences.Editor editor = getSp().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        // One apply removes every listed key; keys that are not present are ignored.
        editor.apply();
    }
}
