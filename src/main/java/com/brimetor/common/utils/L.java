/*
 * Writes error-level logs through Logger only when the build flag IS_LOG_DEBUG is on; the
 * one-argument form uses the tag "L".
 */
package com.brimetor.common.utils;

import com.brimetor.yunyi.BuildConfig;
import com.orhanobut.logger.Logger;

/**
 * 调试日志
 */
public class L {

    private static final String TAG = "L";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.IS_LOG_DEBUG) {
            Logger.t(tag).e(String.valueOf(msg));
        }
    }
}
