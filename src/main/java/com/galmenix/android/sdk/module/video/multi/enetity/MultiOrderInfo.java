package com.galmenix.android.sdk.module.video.multi.enetity;

import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.user.HHOverHearer;

import java.io.Serializable;

/**
 * The order behind a multi-party invite: the calling user, the doctor, and whether the invite is stale.
 */
public class MultiOrderInfo implements Serializable {
    public HHOverHearer callUser;
    public HHDoctorInfo doctor;
    /**
     * This is false whenever the response leaves it out.
     */
    public boolean timeout;

    public boolean isTimeout() {
        return timeout;
    }
}
