/*
 * Network config for the user-info endpoint; its response is parsed as an HHModel wrapping a
 * UserExtension, which InitUserDC caches.
 */
package com.galmenix.android.sdk.module.user;

import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.model.HHModel;

import java.lang.reflect.Type;
import java.util.HashMap;

public class UserInfoConfig extends SDKNetConfig {


    UserInfoConfig(HashMap<String, Object> paramsMap) {
        super(paramsMap, null);
    }

    @Override
    public String serverApiPath() {
        return "/user/userInfo";
    }

    @Override
    public Type parserJsonType() {
        // The anonymous TypeToken subclass keeps the generic argument, which a plain class literal
        // would lose.
        return new TypeToken<HHModel<UserExtension>>() { }.getType();
    }
}
