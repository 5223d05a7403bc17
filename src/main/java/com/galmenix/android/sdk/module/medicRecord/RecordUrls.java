/*
 * Builds the web-page URLs for the record list and record detail screens. Each method puts the
 * token (and any options) into a query string, encrypts it with SecurityCipher's
 * getWBEncryptString, and appends it as the key parameter to a base URL. The base URL depends on
 * the SdkSettings test flag. On empty input the methods return error text instead of a URL, so
 * callers receive a string either way.
 */
package com.galmenix.android.sdk.module.medicRecord;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.config.SdkSettings;
import com.galmenix.android.sdk.core.net.RequestParams;
import com.galmenix.android.sdk.utils.Maps;
import com.netease.mobsecurity.interfacejni.SecurityCipher;

import java.util.HashMap;

public final class RecordUrls {
    public static String getRecordListUrl(Context context, String token, Boolean mybabyChecked) {
        // A null or empty token returns this text rather than throwing, and it reaches the caller
        // in place of a URL.
        if (TextUtils.isEmpty(token)) return "error: token is null";
        // When mybabyChecked is true the query also carries memberType=all; when false, only
        // updateUuid is sent.
        HashMap<String, Object> params = mybabyChecked ? Maps.of(
                "updateUuid", token,
                "memberType", "all") : Maps.of("updateUuid", token);
        String qs = RequestParams.buildQueryString(params);
        qs = new SecurityCipher(context).getWBEncryptString(qs);
        return getBaseUrl() + "record_list?key=" +
                qs;
    }

    public static String getRecordDetailUrl(Context context, String token, String followTime) {
        if (TextUtils.isEmpty(token)) return "error: token is null";
        if (TextUtils.isEmpty(followTime)) return "error:medicId is null";
        HashMap<String, Object> params = Maps.of("updateUuid", token);

        String qs = RequestParams.buildQueryString(params);
        qs = new SecurityCipher(context).getWBEncryptString(qs);
        // Only the token is encrypted; followTime is appended in plain text after the key.
        return getBaseUrl() + "record_detail?key=" +
                qs + "&followTime=" + followTime;
    }

    /**
     * The test flag is read on every call, so a change to it affects the next URL built.
     */
    private static String getBaseUrl() {
        if (SdkSettings.isInTest())
            return "https://test.records.example/patient_web/#/";
        return "https://sec.records.example/patient_web/#/";
    }
}
