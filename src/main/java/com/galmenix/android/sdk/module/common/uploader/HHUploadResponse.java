package com.galmenix.android.sdk.module.common.uploader;

import java.io.Serializable;

/**
 * One uploaded file: the local path and the address the server gave it.
 */
public class HHUploadResponse implements Serializable {
    /**
     * HHUploader sets this from the queued path, overwriting whatever the server answer held.
     */
    public String filePath;
    public String url;
}
