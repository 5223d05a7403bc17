/*
 * Supplies Handlers bound to the main looper: newMainHandler builds a fresh one per call, while
 * getMainHandler lazily creates and reuses one shared instance.
 */
package com.galmenix.android.sdk.module.common;

import android.content.Context;
import android.os.Handler;

public class AppHandlers {
    static private Handler mainHandler;

    static public final Handler newMainHandler(Context context) {
        return new Handler(context.getMainLooper());
    }

    static public Handler getMainHandler(Context context) {
        if(mainHandler == null) {
            mainHandler = new Handler(context.getMainLooper());
        }
        return mainHandler;
    }
}
