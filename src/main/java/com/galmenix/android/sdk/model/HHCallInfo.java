package com.galmenix.android.sdk.model;

import java.io.Serializable;

/**
 * Doctor summary handed to HHCallExListener.onLoadDoctor when a call screen starts.
 */
public class HHCallInfo implements Serializable {
    public String doctorName;
    public String photoUrl;
}
