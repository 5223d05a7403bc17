package com.galmenix.android.sdk.module.video.multi.listener;

/**
 * UI callbacks from MultiChatVM to the multi-party call screen.
 */
public interface OnMultiChatListener {
    void onDoctorUpdate();

    void onTransfer();

    void onHearerJoined();

    void onChatFinish();
}
