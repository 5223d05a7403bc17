// Stand-in for NetEase NIM SDK's NIMClient: static facade over the in-memory cloud in stubs.nim.NimCloud.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.LoginInfo;

import stubs.nim.NimCloud;

public class NIMClient {

    // A non-empty cached LoginInfo logs in at once, as an automatic login.
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NimCloud.options = options;
        if (info != null && !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken())) {
            NimCloud.loginInfo = info;
            NimCloud.status = StatusCode.LOGINED;
        }
    }

    public static void toggleNotification(boolean on) {
        NimCloud.notificationOn = on;
    }

    public static <T> T getService(Class<T> clazz) {
        return NimCloud.service(clazz);
    }

    public static StatusCode getStatus() {
        return NimCloud.status;
    }
}
