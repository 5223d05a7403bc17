package com.galmenix.android.sdk.module.call;

import com.galmenix.android.sdk.model.HHDoctorInfo;

import java.io.Serializable;

/**
 * Result of creating a call order: the order, the assigned doctor (null while queued) and, for a
 * hearer call, the real patient's uuid.
 */
public class Call implements Serializable {
    public Order order;
    public HHDoctorInfo doctor;
    /**
     * A numeric id, unlike the string orderid; it is meaningful only for an over-hearer call.
     */
    public long realPatientUuid;
    // true when the order was for an appointed doctor
    public boolean appoint;

    public static class Order implements Serializable {
        public String orderid;
    }
}
