package com.galmenix.android.sdk.module.video.multi.listener;

/**
 * Failure (-1 = exception) and statistics callbacks of SignallingManager.
 */
public interface OnSignallingListener {
    void onSignallingFail(int code);

    /**
     * CallVM passes on only the name and drops the value.
     */
    void onSignallingStats(String name, long value);
}
