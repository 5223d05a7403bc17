/*
 * Attaches a pretty-printing Android log adapter to Logger only when SdkSettings.debug is set;
 * each call adds another adapter.
 */
package com.galmenix.android.sdk.module.log;

import android.content.Context;

import com.galmenix.android.sdk.config.SdkSettings;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class LogInitializer {
    public static void initLogger(Context context) {
        if (SdkSettings.debug) {
            // Thread info is hidden and the method count is zero, so entries show only the
            // message.
            PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder().showThreadInfo(false)
                    .methodCount(0)
                    .build();
            Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
        }
    }
}
