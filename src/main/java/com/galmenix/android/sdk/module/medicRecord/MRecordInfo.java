package com.galmenix.android.sdk.module.medicRecord;

import com.galmenix.android.sdk.model.HHCaseImageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos sent during a call and their upload state.
 */
public class MRecordInfo {
    private final ArrayList<HHCaseImageModel> mPhotos = new ArrayList<>();

    public List<HHCaseImageModel> getPhotos() {
        return mPhotos;
    }
}
