/*
 * Keeps at most one HHNetObserver: addObserver replaces any earlier one and clear removes it.
 * notifyError forwards the code and message to it, and does nothing when no observer is set.
 */
package com.galmenix.android.sdk.core.net;

public class HHNetApplicationConfig {
    private static HHNetObserver mNetObserver;

    public static void addObserver(HHNetObserver observer) {
        mNetObserver = observer;
    }

    public static void clear() {
        mNetObserver = null;
    }

    static void notifyError(int code, String msg) {
        if (mNetObserver != null) mNetObserver.onException(code, msg);
    }
}
