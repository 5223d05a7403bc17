/*
 * Carries the case images through an Intent as a Serializable and turns them into adapter rows.
 * checkData builds one UploadItemInfo per model. It marks error when the shared uploader's error
 * list contains the model's imageurl, and sets upload from haveUpload.
 */
package com.galmenix.android.sdk.module.medicRecord;

import com.galmenix.android.sdk.model.HHCaseImageModel;
import com.galmenix.android.sdk.module.common.uploader.HHUploader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UploadList implements Serializable {
    private ArrayList<HHCaseImageModel> mDatas;

    public UploadList(List<HHCaseImageModel> datas) {
        // The cast requires an ArrayList; any other List type throws ClassCastException here.
        mDatas = (ArrayList<HHCaseImageModel>) datas;
    }

    public ArrayList<UploadAdapter.UploadItemInfo> checkData() {
        ArrayList<UploadAdapter.UploadItemInfo> out = new ArrayList<>();
        List<String> list = HHUploader.getUploader().getErrorList();
        for (HHCaseImageModel model : mDatas) {
            UploadAdapter.UploadItemInfo info = new UploadAdapter.UploadItemInfo();
            if (list.contains(model.imageurl)) {
                info.error.set(true);
            }
            info.smallImage = model.getSmallUrl();
            info.imageUrl = model.imageurl;
            info.upload.set(model.haveUpload());
            out.add(info);
        }
        return out;
    }

    public ArrayList<HHCaseImageModel> getList() {
        return mDatas;
    }
}
