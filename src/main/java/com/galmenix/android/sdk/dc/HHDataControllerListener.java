/*
 * Single callback for controller results: isOk tells whether the request succeeded, and the shown
 * callers pass a null error on success.
 */
package com.galmenix.android.sdk.dc;

public interface HHDataControllerListener {
    void onResult(boolean isOk, String error);
}
