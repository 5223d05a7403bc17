/*
 * Static pass-throughs to SdkSettings for the test flag and product id; nothing() has an empty
 * body.
 */
package com.galmenix.android.sdk.config;

import java.io.Serializable;

public class HHCommonConfig implements Serializable {
    public static boolean isInTest() {
        return SdkSettings.isInTest();
    }

    public static String getSdkProductId() {
        return SdkSettings.getSdkProductId();
    }

    public static void nothing() {
    }
}
