/*
 * Serializable base user record; HHNIMAccount builds its login credentials from uuid and
 * videoToken.
 */
package com.galmenix.android.sdk.module.user;

import java.io.Serializable;

public class HHUser implements Serializable {
    public long uuid;
    public String loginname;
    public String rongyunToken;
    public String videoToken;
    public String companyLogo;
}
