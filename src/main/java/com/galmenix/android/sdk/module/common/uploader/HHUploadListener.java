/*
 * Upload events for one file path: failure with a message, progress percent, success.
 */
package com.galmenix.android.sdk.module.common.uploader;

public interface HHUploadListener {
    void onFail(String errorMsg, String filePath);

    void onProgress(int progress, String filePath);

    void onSuccess(HHUploadResponse response);
}
