/*
 * Shows a compact doctor card by inflating its own layout and filling in the name, title,
 * department and years of practice from an HHDoctorInfo. bind ignores a null info and logs any
 * failure instead of throwing.
 */
package com.galmenix.android.sdk.module.video.avchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.orhanobut.logger.Logger;

public class DoctorInfoView extends FrameLayout {
    private TextView mNameText;
    private TextView mDeptText;
    private TextView mJobAgeText;
    private TextView mLevelText;

    public DoctorInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_doctor_info_simple_view_layout, this);
        mNameText = findViewById(R.id.hh_doctor_name);
        mDeptText = findViewById(R.id.hh_doctor_dept);
        mJobAgeText = findViewById(R.id.hh_doctor_job_age);
        mLevelText = findViewById(R.id.hh_doctor_level);
    }

    public void bind(HHDoctorInfo info) {
        if (null == info) return;
        try {
            mNameText.setText(info.name);
            mLevelText.setText(info.title);
            // The department text comes from getShowDept rather than from a raw field.
            mDeptText.setText(info.getShowDept());
            // Zero or negative work years hide the row. For example, workyear 5 passes 5 as the
            // argument to the hh_doctor_job_age format string and shows the row.
            if (info.workyear > 0) {
                mJobAgeText.setVisibility(VISIBLE);
                mJobAgeText.setText(getContext().getString(R.string.hh_doctor_job_age, info.workyear));
            } else
                mJobAgeText.setVisibility(GONE);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }
}
