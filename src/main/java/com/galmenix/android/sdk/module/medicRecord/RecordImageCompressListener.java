/*
 * Forwards image-compression results to a RecordHelper: an error message goes to errorTips, and
 * the list of compressed file paths goes to imageCompressSuccess.
 */
package com.galmenix.android.sdk.module.medicRecord;

import com.galmenix.android.sdk.module.common.HHImageCompress;

import java.util.List;

class RecordImageCompressListener implements HHImageCompress.HHImageCompressListener {

    final RecordHelper helper;

    RecordImageCompressListener(RecordHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onError(String errorMsg) {
        helper.errorTips(errorMsg);
    }

    @Override
    public void onSuccess(List<String> files) {
        helper.imageCompressSuccess(files);
    }
}
