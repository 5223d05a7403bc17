/*
 * Serializable call context that SignallingManager turns into the JSON custom info sent with each
 * invite, cancel and accept.
 */
package com.galmenix.android.sdk.module.signalling;

import java.io.Serializable;

public class CallCustomInfo implements Serializable {
    public String orderId;
    public long channelId;
    public String signalingType;

    public CallCustomInfo(String orderId, long channelId, String signalingType) {
        this.orderId = orderId;
        this.channelId = channelId;
        this.signalingType = signalingType;
    }
}
