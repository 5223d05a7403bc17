/*
 * Process-wide static configuration for the SDK: product id, coop id, device type, camera,
 * orientation, audio and UI flags, and test mode. Other classes read these fields directly or
 * through the getters. RequestParams uses them when building request parameters, and Version
 * checks the product id before it lets its version be replaced. The device id is computed once,
 * when the class loads, from Build properties. The imei stays null until setImei is called.
 */
package com.galmenix.android.sdk.config;

import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public class SdkSettings {
    private static String sdkProductId = "3001";
    public static String coopId = "";
    public static boolean debug = false;
    public static boolean openCamera = true;
    public static DeviceType deviceType = DeviceType.NORMAL;
    public static int orientation = 1;   //0-横屏 1-竖屏
    public static boolean defaultFrontCamera = true;
    public static boolean handsFree = false;
    public static boolean showRoomStatus = true;
    public static boolean showEvaluationOnHangUp = false;
    public static boolean muteSound = false;
    public static boolean mixPushEnabled = true;
    public static boolean showErrorToast = true;
    public static boolean use16kSampleRate = false;
    // A sound device with the host callback on keeps the call for HHDoctor.onAccept
    public static boolean directIncoming = true;
    public static int deviceDefaultRotation = 0;
    public static boolean disabledByDefault = false;
    public static  boolean enabledByDefault = true;
    public static  boolean configurableOption = true;
    private static boolean inTest = false;
    private static String imei;
    private static String deviceId = createDeviceId();

    public static void setImei(String imei) {
        SdkSettings.imei = imei;
    }

    public static void setSdkProductId(String pid) {
        // A null or empty id is ignored, so the previous value stays. That value starts as "3001".
        if (!TextUtils.isEmpty(pid)) {
            SdkSettings.sdkProductId = pid;
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static DeviceType getDeviceType() {
        // A null deviceType is reset to NORMAL and stored, so this getter never returns null.
        if (deviceType == null) {
            deviceType = DeviceType.NORMAL;
        }
        return deviceType;
    }

    public static String getImei() {
        return imei;
    }

    public static String getSdkProductId() {
        return sdkProductId;
    }

    public static String getSdkVersion() {
        return "2.7.0";
    }

    /**
     * Builds a UUID whose high 64 bits are the hash of a digit string and whose low 64 bits are
     * the hash of the device serial. The string is "35" followed by the last digit of each of
     * seven Build field lengths. For example, a BOARD of length 12 adds 2 and a MODEL of length 7
     * adds 7, so the string always has nine characters.
     */
    public static String createDeviceId() {
        String m_szDevIDShort = "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10;
        String serial = "serial";
        try {
            // SERIAL is read by reflection. If the lookup or toString throws, the literal "serial"
            // is hashed instead, and the id then depends only on the Build field lengths.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();

        } catch (Exception e) {
            serial = "serial";
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    public static boolean isSoundDevice() {
        // Null is normalised to NORMAL here just as in getDeviceType, so a null type counts as not
        // a sound device.
        if (deviceType == null) deviceType = DeviceType.NORMAL;
        return deviceType == DeviceType.SOUND;
    }

    public static boolean isInTest() {
        return inTest;
    }

    public static void enableTest() {
        inTest = true;
    }

    public static void disableTest() {
        inTest = false;
    }

    public static void setOpenEvaluation(boolean open) {
        showEvaluationOnHangUp = open;
    }

    public static void setConfigurableOption(boolean v) {
        configurableOption = v;
    }

    public static String getCoopId() {
        return coopId;
    }
}
