/*
 * Response payload parsed from the order status update, carrying one queue question.
 */
package com.galmenix.android.sdk.module.video.avchat.data;

import java.io.Serializable;

/**
 * <description>排队状态更新接口的返回结果</description>
 */
public class CallResult implements Serializable {
    public Question question; // 视频排队问题
}
