/*
 * Two call kinds, each carrying a fixed integer code returned by getCode.
 */
package com.galmenix.android.sdk.module.common;

public enum CallType {
    child(600000),
    all(600002);

    private int code;

    CallType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
