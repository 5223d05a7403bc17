// Stands in for the ad SDK's com.bytedance.sdk.openadsdk.TTAdConstant (not served).
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
