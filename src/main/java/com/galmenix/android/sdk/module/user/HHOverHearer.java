/*
 * Serializable holder for a user's id, token, name and photo URL, plus a request id and a
 * signalling channel id.
 */
package com.galmenix.android.sdk.module.user;

import java.io.Serializable;

public class HHOverHearer implements Serializable {

    public long uuid;
    public String userToken;
    public String name;
    public String photourl;

    public String requestId;
    public String signallingChannelId;
}
