/*
 * Response payload of /login/init, holding the device token.
 */
package com.galmenix.android.sdk.module.init.data;

import java.io.Serializable;

public class LoginInitResponse implements Serializable {

    public DeviceToken deviceToken;
}
