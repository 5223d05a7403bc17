// Stands in for the ad SDK's entry com.bytedance.sdk.openadsdk.TTAdSdk (not served): hands out the one manager.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager sManager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
