/*
 * Static entry point that hands an app's HHNpsListener to AvChatNotification through
 * addNpsListener.
 */
package com.galmenix.android.sdk.module.innovation.listener;

import com.galmenix.android.sdk.module.video.avchat.AvChatNotification;

/**
 * Nps
 */
public class HHNps {

    /**
     * 设置Nps监听
     */
    public static void setNpsListener(HHNpsListener listener) {
        AvChatNotification.addNpsListener(listener);
    }
}
