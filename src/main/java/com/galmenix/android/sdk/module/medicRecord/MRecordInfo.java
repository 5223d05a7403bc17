package com.galmenix.android.sdk.module.medicRecord;

import com.galmenix.android.sdk.model.HHCaseImageModel;
import com.galmenix.android.sdk.utils.observable.ObservableString;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos sent during a call and their upload state; the count follows each photo added.
 */
public class MRecordInfo {
    private final ArrayList<HHCaseImageModel> mPhotos = new ArrayList<>();
    /**
     * The photo count as text for display, starting at "0".
     */
    private final ObservableString mCount = new ObservableString("0");

    public List<HHCaseImageModel> getPhotos() {
        return mPhotos;
    }

    public ObservableString getCount() {
        return mCount;
    }

    public void addPhoto(HHCaseImageModel photo) {
        mPhotos.add(photo);
        // Updated on every add; nothing is ever removed, so the count only grows.
        mCount.set(String.valueOf(mPhotos.size()));
    }
}
