/*
 * Callback with an order id for onLineup, and doctor info for transefer and onReCall.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

import com.galmenix.android.sdk.model.HHDoctorInfo;

public interface OnTransferCallback
{
    void onLineup(String orderId);
    void transefer(HHDoctorInfo doctorInfo);
    void onReCall(HHDoctorInfo doctorInfo, String orderId);
}
