// Stand-in for NetEase NIM SDK's NIMUtil: the stand-in runs in one process, the main one.
package com.netease.nimlib.sdk.util;

import android.content.Context;

public class NIMUtil {
    public static boolean isMainProcess(Context context) {
        return true;
    }
}
