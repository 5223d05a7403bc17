/*
 * Server user profile: the base user fields plus a photo URL and a name.
 */
package com.galmenix.android.sdk.module.user;

import java.io.Serializable;

public class UserExtension extends HHUser implements Serializable {
    public String photourl;
    public String name;
}
