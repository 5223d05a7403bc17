/*
 * Outcomes InComingVM reports for a video call: accept, cancel, queue timeout, call success,
 * failure code, exception status text, and a doctor assigned from the queue.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

public interface InComingListener {
    void onAccept();
    void onCancel();
    void onTimeout();
    void onCallSuccess(AVChatData data);
    void onFail(int code);
    void onException(String msg);
    void onLineUp(String orderId, HHDoctorInfo info);
}
