/*
 * Extends the base user with a user token, birthday, sex and name.
 */
package com.galmenix.android.sdk.module.user;

import android.text.TextUtils;

import java.io.Serializable;

public class HHUserPro extends HHUser implements Serializable {
    public String userToken;
    public long birthday = 0;
    public String sex;
    public String name;

    /**
     * True when birthday still has its default of 0 or sex is empty.
     */
    public boolean needAddInfo() {
        return birthday == 0 || TextUtils.isEmpty(sex);
    }
}
