/*
 * Serializable holder for a token string and a numeric id, carried inside LoginInitResponse.
 */
package com.galmenix.android.sdk.module.init.data;

import java.io.Serializable;

public class DeviceToken implements Serializable {
    public String rongyunToken;
    public long id;

}
