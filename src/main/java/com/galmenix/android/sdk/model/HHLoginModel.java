/*
 * Serializable login credentials and identifiers, nested in HHDoctorInfo as the doctor's access
 * data.
 */
package com.galmenix.android.sdk.model;

import java.io.Serializable;

public class HHLoginModel implements Serializable {

    public long uuid;
    //用户使用的token
    public String userToken;
    public String loginId;
    public String videoToken;
    public String mail;
    public String sessionId;
}
