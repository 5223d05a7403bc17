package com.galmenix.android.sdk.listener;

import com.galmenix.android.sdk.model.HHCallInfo;

/**
 * Optional extension of HHCallListener; the SDK calls it only when the host's listener implements it.
 */
public interface HHCallExListener extends HHCallListener {
    /**
     * 呼叫页面已拿到医生信息
     */
    void onLoadDoctor(HHCallInfo info);

    /**
     * 医生同意接听
     */
    void onDoctorAgree();

    /**
     * 呼叫出错，error 为错误描述
     */
    void onCallError(String error);
}
