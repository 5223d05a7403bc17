package com.galmenix.android.sdk.module.call;

import android.content.Context;

import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.dc.HHDataController;
import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.galmenix.android.sdk.model.HHModel;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Asks the server to create a call order; mData holds the result.
 */
public class CallDC extends HHDataController<Call> {

    public CallDC(Context c) {
        super(c);
    }

    /**
     * A call for one member (or the user) by id.
     */
    public static SDKNetConfig create(long callId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("callId", callId);
        return new CallConfig(params);
    }

    /**
     * A call of the given type; uuid is the over-hearer's userToken when hasOverHearer.
     */
    public static SDKNetConfig create(int callType, boolean hasOverHearer, String uuid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("callType", callType);
        params.put("hasOverHearer", hasOverHearer);
        // Only over-hearer calls pass a uuid; with null the key is left out of the parameters.
        if (uuid != null) {
            params.put("uuid", uuid);
        }
        return new CallConfig(params);
    }

    public void call(SDKNetConfig config, HHDataControllerListener listener) {
        request(config, listener);
    }

    /**
     * A doctor has been assigned, so the call can start at once.
     */
    public boolean haveData() {
        // A created order with no doctor yet is queued, which is not enough to start the call.
        return mData != null && mData.doctor != null;
    }

    /**
     * An appointed call whose doctor is not free; no order was made.
     */
    public boolean isAppointBusy() {
        // Busy and queued both have no doctor; only an appointed call without one counts as busy.
        return mData != null && mData.appoint && mData.doctor == null;
    }

    private static class CallConfig extends SDKNetConfig {
        CallConfig(HashMap<String, Object> params) {
            // Parameters only; the head map is null.
            super(params, null);
        }

        @Override
        public String serverApiPath() {
            return "/call/create";
        }

        @Override
        public Type parserJsonType() {
            // The anonymous subclass keeps the generic argument, so Gson parses data as Call
            // rather than as a map.
            return new TypeToken<HHModel<Call>>() {
            }.getType();
        }
    }
}
