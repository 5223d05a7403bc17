/*
 * Reports the SDK version, starting from SdkSettings.getSdkVersion(). setCommonV replaces it only
 * with a non-empty value, and only while the product id is "3001" or "3010". If the stored version
 * is empty, the next read falls back to the SdkSettings value.
 */
package com.galmenix.android.sdk.config;

import android.text.TextUtils;

import java.io.Serializable;

public final class Version implements Serializable {
    private static String version = SdkSettings.getSdkVersion();

    public static String getVersion() {
        if (TextUtils.isEmpty(version)) {
            version = SdkSettings.getSdkVersion();
        }
        return version;
    }

    public static void setCommonV(String ver) {
        if (TextUtils.isEmpty(ver)) return;
        if (TextUtils.equals("3001", SdkSettings.getSdkProductId()) || TextUtils.equals("3010", SdkSettings.getSdkProductId())) {
            version = ver;
        }
    }

}
