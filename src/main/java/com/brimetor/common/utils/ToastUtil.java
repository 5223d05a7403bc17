/*
 * Each toast is posted to a main-looper Handler, so show returns at once and the toast appears
 * later, even when called on the main thread; show(int) looks up the text before posting.
 */
package com.brimetor.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brimetor.yunyi.AppContext;

/**
 * 短提示；可在任意线程调用（JS 桥、网络回调），在主线程显示
 */
public class ToastUtil {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void show(String s) {
        sHandler.post(() -> Toast.makeText(AppContext.sInstance, s, Toast.LENGTH_SHORT).show());
    }

    public static void show(int res) {
        show(AppContext.sInstance.getString(res));
    }
}
