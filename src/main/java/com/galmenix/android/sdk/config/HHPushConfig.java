/*
 * Plain holder of push settings: the Activity class opened from notifications, string settings
 * prefixed xm, hw and vivo, and a small icon resource id.
 */
package com.galmenix.android.sdk.config;

import android.app.Activity;

public class HHPushConfig {
    public Class<? extends Activity> notificationEntrance;

    public String xmCertificateName;
    public String xmAppId;
    public String xmAppKey;
    public String hwCertificateName;
    public String vivoCertificateName;
    public int notificationSmallIconId;
}
