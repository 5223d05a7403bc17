/*
 * Describes the /login/init request, whose JSON is parsed into HHModel wrapping a
 * LoginInitResponse.
 */
package com.galmenix.android.sdk.module.init.data;

import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.core.net.NetConfigBase;
import com.galmenix.android.sdk.model.HHModel;

import java.lang.reflect.Type;

public class LoginInitRequest extends NetConfigBase {
    @Override
    public Type parserJsonType() {
        // Same path as SdkInitRequest, but this response type keeps the device token payload.
        return new TypeToken<HHModel<LoginInitResponse>>() {
        }.getType();
    }

    @Override
    public String serverApiPath() {
        return "/login/init";
    }
}
