/*
 * Process-wide static helpers: screen size and density cached by init(), dp conversion, a shared
 * double-click guard and a toast.
 */
package com.galmenix.android.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class HHUtils {
    public static int screenWidth;
    public static int screenHeight;
    private static float density = 1f;
    private static long lastClickTime;

    /**
     * Call this before dip2px; until then density stays 1, so dip2px returns dp unchanged.
     */
    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    public static int dip2px(int dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * True for a second click within 300 ms of the last one.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // One timestamp is shared by every caller, so a click on one button within 300 ms of
        // another counts as fast; the first call compares with 0 and returns false.
        boolean fast = now - lastClickTime < 300;
        lastClickTime = now;
        return fast;
    }

    public static void errorTips(Context context, String tips) {
        if (context == null || TextUtils.isEmpty(tips)) return;
        // Shown through the application context; a null context or empty text shows nothing.
        Toast.makeText(context.getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
    }
}
