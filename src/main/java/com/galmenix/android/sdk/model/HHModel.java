package com.galmenix.android.sdk.model;

import android.text.TextUtils;

/**
 * Wrapper of every server answer: status 200 means OK.
 */
public class HHModel<T> {
    public int status;
    public T data;
    public String error_msg;

    public void error() {
        if (TextUtils.isEmpty(error_msg)) {
            // A server message is kept; otherwise the status is shown, e.g. status 500 gives
            // "请求失败(500)".
            error_msg = "请求失败(" + status + ")";
        }
    }
}
