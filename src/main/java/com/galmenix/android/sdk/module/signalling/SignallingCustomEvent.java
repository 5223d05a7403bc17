/*
 * Control-message payload; SignallingManager fills command and orderId and sends it as JSON
 * through sendControl.
 */
package com.galmenix.android.sdk.module.signalling;

import java.io.Serializable;

public class SignallingCustomEvent implements Serializable {

    public String command;
    public String orderId;
    public String signalingType;

    public SignallingCustomEvent() {
    }

    SignallingCustomEvent(String command, String orderId) {
        this.orderId = orderId;
        this.command = command;
    }

    public long doctorUuid;
}
