/*
 * Abstract request config that passes its parameter and header maps straight to NetConfigBase;
 * HHNetFetch takes this type, so callers subclass it.
 */
package com.galmenix.android.sdk.core.open;

import com.galmenix.android.sdk.core.net.NetConfigBase;

import java.util.HashMap;

public abstract class SDKNetConfig extends NetConfigBase {
    public SDKNetConfig(
            HashMap<String, Object> paramsMap, HashMap<String, Object> headMap) {
        super(paramsMap, headMap);
    }
}
