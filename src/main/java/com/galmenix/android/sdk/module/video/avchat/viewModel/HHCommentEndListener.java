/*
 * Callback with a single end() hook taking no arguments.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

public interface HHCommentEndListener {
    void end();
}
