package com.galmenix.android.sdk.config;

/**
 * Kind of host device; SOUND has no camera.
 */
public enum DeviceType {
    /**
     * A device with a camera, which is every kind other than SOUND.
     */
    NORMAL,
    SOUND
}
