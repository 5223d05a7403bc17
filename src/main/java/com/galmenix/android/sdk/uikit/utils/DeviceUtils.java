package com.galmenix.android.sdk.uikit.utils;

import android.content.Context;

public class DeviceUtils {
    /**
     * A tablet: smallest screen width of 600dp or more.
     */
    public static boolean isPad(Context context) {
        // Smallest width ignores rotation, so the answer holds in either orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
