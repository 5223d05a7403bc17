// Stand-in for NetEase NIM SDK's login status enum (returned by NIMClient.getStatus()).
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED;

    public boolean shouldReLogin() {
        return this != LOGINED;
    }
}
