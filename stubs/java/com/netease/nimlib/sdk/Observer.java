// Stand-in for NetEase NIM SDK's Observer: receives events of the observe* registrations.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
