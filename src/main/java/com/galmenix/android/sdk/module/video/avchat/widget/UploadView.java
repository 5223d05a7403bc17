package com.galmenix.android.sdk.module.video.avchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.medicRecord.MRecordInfo;

/**
 * Shows the photos sent during the call (the count at binding); a tap opens the upload list.
 */
public class UploadView extends FrameLayout {
    private final TextView mCount;

    public UploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCount = new TextView(context);
        addView(mCount);
    }

    public void bind(MRecordInfo info) {
        int count = info == null ? 0 : info.getPhotos().size();
        mCount.setText(getContext().getString(R.string.hh_av_upload_count, count));
        setVisibility(info != null ? VISIBLE : GONE);
    }
}
