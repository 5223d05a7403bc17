package com.galmenix.android.sdk.module.video.multi.data;

import java.io.Serializable;

/**
 * The person the SDK user invites into a doctor call (HHDoctor.multiCall).
 */
public class HHInviteUser implements Serializable {
    public String nickName;
    public String photoUrl;
    public String userToken;

    /**
     * A no-argument constructor, so the fields are set one by one.
     */
    public HHInviteUser() {
    }
}
