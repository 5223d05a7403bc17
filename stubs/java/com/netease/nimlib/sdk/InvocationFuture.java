// Stand-in for NetEase NIM SDK's InvocationFuture: the result of an asynchronous request.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
