package com.galmenix.android.sdk.model;

import java.io.Serializable;

/**
 * One case photo: imageurl is the local (compressed) file, also the uploader's key; url is the
 * server address once uploaded.
 */
public class HHCaseImageModel implements Serializable {
    public String imageurl;
    public String url;

    public HHCaseImageModel(String path) {
        this.imageurl = path;
    }

    public String getSmallUrl() {
        // Returns the local file itself, not a separate thumbnail.
        return imageurl;
    }

    public boolean haveUpload() {
        // A null url means not uploaded; any non-null value, even an empty one, counts as
        // uploaded.
        return url != null;
    }
}
