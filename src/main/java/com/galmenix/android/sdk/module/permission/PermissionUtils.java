/*
 * Checks and requests the camera and microphone permissions for a video call as one set.
 */
package com.galmenix.android.sdk.module.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Camera and microphone permissions of a video call.
 */
public class PermissionUtils {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * Stops at the first permission not granted, so a granted camera with a denied microphone
     * gives false.
     */
    public static boolean havePermission(Activity activity) {
        for (String p : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void askForPermissions(Activity activity) {
        // Both are asked for together; HHAvChatAct's result handler checks again with
        // havePermission rather than reading the request code.
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 100);
    }
}
