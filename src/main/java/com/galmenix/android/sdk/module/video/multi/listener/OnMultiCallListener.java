package com.galmenix.android.sdk.module.video.multi.listener;

/**
 * Callbacks from CallVM (room, signalling, cancel) to MultiChatVM.
 */
public interface OnMultiCallListener {
    /**
     * The chat id of the AV room just joined.
     */
    void onCallSuccess(long chatId);

    /**
     * -1 stands for an exception while joining the room.
     */
    void onFail(int code);

    /**
     * This comes after the room is left, or at once if it was never joined.
     */
    void onCancel();

    void onSessionStats(String name);
}
