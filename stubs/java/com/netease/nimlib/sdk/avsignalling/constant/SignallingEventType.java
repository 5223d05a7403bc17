// Stand-in for NetEase NIM signalling's SignallingEventType.
package com.netease.nimlib.sdk.avsignalling.constant;

public enum SignallingEventType {
    INVITE, ACCEPT, REJECT, CANCEL_INVITE, JOIN, LEAVE, CONTROL, CLOSE
}
