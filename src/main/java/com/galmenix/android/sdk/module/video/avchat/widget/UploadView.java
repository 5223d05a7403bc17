/*
 * Counter overlay bound to a medical-record object. bind hides the view when there is no record;
 * otherwise it shows the current photo count and subscribes to the count so later changes update
 * the text.
 */
package com.galmenix.android.sdk.module.video.avchat.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.medicRecord.MRecordInfo;

/**
 * Shows how many photos were sent during the call; a tap opens the upload list.
 */
public class UploadView extends FrameLayout {
    private final TextView mCount;

    public UploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCount = new TextView(context);
        mCount.setTextColor(Color.WHITE);
        addView(mCount);
    }

    public void bind(MRecordInfo info) {
        setVisibility(info != null ? VISIBLE : GONE);
        if (info == null) return;
        showCount(info.getCount().get());
        info.getCount().addObservable(this::showCount);
    }

    private void showCount(String count) {
        // The count is inserted as the format argument of the upload-count string resource.
        mCount.setText(getContext().getString(R.string.hh_av_upload_count, count));
    }
}
