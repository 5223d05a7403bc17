/*
 * Receives a user id and a list of file paths when an upload is reported.
 */
package com.galmenix.android.sdk.listener;

import java.util.List;

public interface HHUploadCallback {
    void onUpload(String uid, List<String> paths);
}
