/*
 * Loads one doctor's profile for the call screen through the shared data controller. simpleDetail
 * puts the doctor uuid and order id into a parameter map and hands the controller a config that
 * names the server path and the reply type. After the listener reports success, the parsed
 * HHDoctorInfo is read from the controller's mData, as ChatVM does.
 */
package com.galmenix.android.sdk.module.video.avchat.data;

import android.content.Context;

import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.dc.HHDataController;
import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.model.HHModel;
import com.galmenix.android.sdk.utils.Maps;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Fetches the details of the doctor of a call by the doctor's IM account (uuid) and the order.
 */
public class DoctorDetailDC extends HHDataController<HHDoctorInfo> {

    public DoctorDetailDC(Context context) {
        super(context);
    }

    public void simpleDetail(long doctorUuid, String orderId, HHDataControllerListener listener) {
        HashMap<String, Object> params = Maps.of("doctorUuid", doctorUuid, "orderId", orderId);
        request(new SimpleDetailConfig(params), listener);
    }

    private static class SimpleDetailConfig extends SDKNetConfig {
        SimpleDetailConfig(HashMap<String, Object> params) {
            super(params, null);
        }

        @Override
        public Type parserJsonType() {
            // The anonymous TypeToken subclass keeps the full generic type, so Gson parses the
            // HHModel wrapper with an HHDoctorInfo inside rather than a raw HHModel.
            return new TypeToken<HHModel<HHDoctorInfo>>() {
            }.getType();
        }

        @Override
        public String serverApiPath() {
            return "/doctor/simpleDetail";
        }
    }
}
