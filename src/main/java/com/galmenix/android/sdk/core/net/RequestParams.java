/*
 * Builds the headers and common parameters attached to SDK requests. Headers come from NetConfig
 * plus the current time in milliseconds, encrypted through HHSecurityInfo. Query parameters add
 * product id, coop id, SDK version and device and OS details to the caller's map, and
 * HHStringUtils then joins them into a string.
 */
package com.galmenix.android.sdk.core.net;

import android.os.Build;
import android.text.TextUtils;

import com.galmenix.android.sdk.config.NetConfig;
import com.galmenix.android.sdk.config.SdkSettings;
import com.galmenix.android.sdk.utils.HHStringUtils;

import java.util.HashMap;
import java.util.Map;

public final class RequestParams {
    public static Map<String, String> createEncryptedHeaders() {
        HashMap<String, String> headers = NetConfig.createHeaders();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String encryptString = HHSecurityInfo.getInstance().encrypt(timestamp);
        headers.put("encryptString", encryptString);
        return headers;
    }

    /**
     * Writes into and returns the caller's map, creating a new one when given null. Any existing
     * keys with these names are overwritten.
     */
    static HashMap<String, Object> addCommonParams(HashMap<String, Object> params) {
        if (params == null) params = new HashMap<>();
        params.put("pid", SdkSettings.getSdkProductId());
        params.put("actionSource", NetConfig.getActionSource());
        params.put("coopId", SdkSettings.getCoopId());
        params.put("random", String.valueOf(System.currentTimeMillis()));
        params.put("sdk_version", SdkSettings.getSdkVersion());
        String deviceId = SdkSettings.getDeviceId();
        // deviceId is normally set when SdkSettings loads. An empty value is recomputed here but
        // not stored back.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SdkSettings.createDeviceId();
        }
        String imei = SdkSettings.getImei();
        // imei is added only when it is set, while device_id is always added.
        if (!TextUtils.isEmpty(imei)) {
            params.put("imei", imei);
        }
        params.put("device_id", deviceId);
        // os_version is stored as an Integer rather than a String.
        params.put("os_version", Build.VERSION.SDK_INT);
        params.put("mobile_model", Build.MODEL);
        return params;
    }

    public static String buildQueryString(HashMap<String, Object> params) {
        params = addCommonParams(params);
        return HHStringUtils.createLinkString(params, true);
    }

    static String getEncryptKey() {
        return NetConfig.getEncryptKey(SdkSettings.isInTest());
    }
}
