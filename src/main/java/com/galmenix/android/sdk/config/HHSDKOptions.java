/*
 * Host-supplied SDK options whose public fields start at defaults that callers change directly.
 * The product id can be set only through the constructor and is read back through getSdkProductId.
 * defaultSoundOption builds a preset from the same constructor.
 */
package com.galmenix.android.sdk.config;

public class HHSDKOptions {

    public boolean isDebug = false;
    public boolean isOpenCamera = true;
    public String mCoopId;
    public DeviceType mDeviceType = DeviceType.NORMAL;
    public int mOrientation = 1;   //0-横屏 1-竖屏
    public boolean dev = false; // 是否是开发环境
    public boolean useCustomRingSound = false;//是否使用自定义来电铃声
    public boolean videoDefaultFrontCamera = true;//是否使用前置摄像头
    public HHPushConfig pushConfig;
    public String mImei; // imei
    public boolean enablePush = true;
    public boolean enableCallErrorToast = true;//来电失败时是否弹出toast提示
    public int deviceDefaultRotation = 0;
    public boolean useSampleRate16K_HZ = false;//远程音频采样率是否使用16khz
    public boolean isEnableCallbackWhenSound = false;
    public boolean isOpenEvaluation = true;
    private String sdkProductId;

    public HHSDKOptions(String pid) {
        this.sdkProductId = pid;
    }

    /**
     * Preset for a sound device: camera off, orientation 0 (landscape, per the field's comment)
     * and device type SOUND. Every other field keeps its default.
     */
    public static HHSDKOptions defaultSoundOption(String pid) {
        HHSDKOptions option = new HHSDKOptions(pid);
        option.isOpenCamera = false;
        option.mOrientation = 0;
        option.mDeviceType = DeviceType.SOUND;
        return option;
    }

    public String getSdkProductId() {
        return sdkProductId;
    }
}
