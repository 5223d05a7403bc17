/*
 * Gives callers the ad SDK's manager straight from TTAdSdk, with no caching here.
 */
package com.brimetor.common;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 广告 SDK 管理类
 */
public class TTAdManagerHolder {

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
