/*
 * Callback pair for a login attempt: success, or failure with a message.
 */
package com.galmenix.android.sdk.listener;

public interface HHLoginListener {
    void onSuccess();

    void onError(String error);
}
