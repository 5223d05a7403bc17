// Stand-in for NetEase NIM SDK's AuthService (returned by NIMSDK.getAuthService()).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
