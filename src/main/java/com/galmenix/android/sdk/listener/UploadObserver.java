/*
 * Holds one static upload callback and forwards each notifyUpload call to it; a later
 * setUploadCallback replaces the earlier callback, and passing null removes it.
 */
package com.galmenix.android.sdk.listener;

import com.orhanobut.logger.Logger;

import java.util.List;

public class UploadObserver {
    private static HHUploadCallback uploadCallback;

    public static void notifyUpload(String uid, List<String> paths) {
        // With no callback set, the notification is dropped; an exception from the callback is
        // logged and not rethrown to the caller.
        try {
            if (uploadCallback != null) {
                uploadCallback.onUpload(uid, paths);
            }
        } catch (Exception e) {
            Logger.e("UploadObserver callback error:" + e.getLocalizedMessage());
        }
    }

    public static void setUploadCallback(HHUploadCallback callback) {
        uploadCallback = callback;
    }
}
