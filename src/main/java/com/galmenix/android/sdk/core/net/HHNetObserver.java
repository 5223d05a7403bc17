/*
 * Callback that receives the status code and message passed to HHNetApplicationConfig.notifyError.
 */
package com.galmenix.android.sdk.core.net;

public interface HHNetObserver {
    void onException(int code, String msg);
}
