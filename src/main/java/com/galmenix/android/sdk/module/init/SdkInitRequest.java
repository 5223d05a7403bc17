/*
 * Describes a request to the /login/init path whose JSON response is parsed as HHModel wrapping
 * HHEmptyModel.
 */
package com.galmenix.android.sdk.module.init;

import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.core.net.NetConfigBase;
import com.galmenix.android.sdk.model.HHEmptyModel;
import com.galmenix.android.sdk.model.HHModel;

import java.lang.reflect.Type;

final class SdkInitRequest extends NetConfigBase {
    @Override
    public Type parserJsonType() {
        // The anonymous TypeToken subclass keeps the generic argument, which a plain class literal
        // would lose to erasure.
        return new TypeToken<HHModel<HHEmptyModel>>() {
        }.getType();
    }

    @Override
    public String serverApiPath() {
        return "/login/init";
    }
}
