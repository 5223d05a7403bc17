/*
 * Reports whether the SDK is in test mode by reading the SdkSettings flag.
 */
package com.galmenix.android.sdk.config;

public class NetEnvironmental {
    public static boolean isTest() {
        return SdkSettings.isInTest();
    }
}
