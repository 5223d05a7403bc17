/*
 * Callback for the stages of a call: start with an order id, calling, ringing, doctor answering,
 * connected, normal finish and cancel, plus failure with an integer error code; onLineUpTimeout is
 * deprecated.
 */
package com.galmenix.android.sdk.listener;

public interface HHCallListener {

    /**
     * @param error 具体错误代码
     */
    void onFail(int error);

    /**
     * 发起呼叫，服务端正在处理
     */
    void onStart(String orderId);

    /**
     * 呼叫成功，正在呼叫医生
     */
    void onCalling();

    /**
     * 呼叫取消
     */
    void onCancel();

    /**
     * 呼叫震铃
     */
    void onLineUp();

    /**
     * 此方法已经废弃
     */
    @Deprecated
    void onLineUpTimeout();

    /**
     * 医生接听,排队结束，通话开始
     */
    void onInTheCall();

    /**
     * 音视频通话正常结束
     */
    void onFinish();

    /**
     * 当成功接通电话后回调该方法
     */
    void onCallSuccess();

}
