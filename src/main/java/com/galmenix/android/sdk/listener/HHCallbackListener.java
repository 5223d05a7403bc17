package com.galmenix.android.sdk.listener;

/**
 * Tells the host that the user accepted or refused an incoming call.
 */
public interface HHCallbackListener {
    void onAccept();

    void onRefuse();
}
