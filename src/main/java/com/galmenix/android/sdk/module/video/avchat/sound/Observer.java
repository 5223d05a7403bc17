/*
 * Callback that receives each command string forwarded by ControllerObserver.notify.
 */
package com.galmenix.android.sdk.module.video.avchat.sound;

public interface Observer {
    void onCommand(String data);
}
