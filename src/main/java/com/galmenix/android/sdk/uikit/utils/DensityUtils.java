/*
 * Converts dp to whole pixels, rounding half up: 10dp at density 1.5 is 15.5, which gives 15.
 */
package com.galmenix.android.sdk.uikit.utils;

import android.content.Context;

public class DensityUtils {
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
