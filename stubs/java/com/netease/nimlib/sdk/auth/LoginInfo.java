// Stand-in for NetEase NIM SDK's LoginInfo: account and token.
package com.netease.nimlib.sdk.auth;

public class LoginInfo {
    private final String mAccount;
    private final String mToken;

    public LoginInfo(String account, String token) {
        mAccount = account;
        mToken = token;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getToken() {
        return mToken;
    }
}
