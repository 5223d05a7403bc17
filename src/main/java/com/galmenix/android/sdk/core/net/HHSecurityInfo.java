/*
 * Lazily created singleton wrapping a SecruityInfo that encrypts strings sent to the server and
 * decrypts strings received from it. create should be called with a context first. Otherwise the
 * first encrypt or decrypt builds the SecruityInfo from VolleyHolder.appContext, which is set only
 * once the request queue exists.
 */
package com.galmenix.android.sdk.core.net;

import android.content.Context;
import android.util.Log;

import com.netease.mobsecurity.interfacejni.SecruityInfo;

public class HHSecurityInfo {
    private SecruityInfo mInfo;
    private static HHSecurityInfo instance;

    public static HHSecurityInfo getInstance(){
        synchronized (HHSecurityInfo.class){
            if(instance == null){
                instance = new HHSecurityInfo();
            }
            return instance;
        }
    }

    public void create(Context context) {
        mInfo = new SecruityInfo(context);
    }

    public String decrypt(String value) {
        // Null or empty input returns null here, whereas encrypt returns "" for the same input.
        if (value == null || value.isEmpty()) {
            return null;
        } else {
            if (mInfo == null) {
                Log.e("HHSecurityInfo", "mInfo 是空的============");
                Context app = VolleyHolder.appContext;
                // With no context available the call returns an empty string and leaves mInfo
                // null, so a later call tries again.
                if (app == null) return "";
                mInfo = new SecruityInfo(app);
            }
            return mInfo.decryptStringFromServer(value);
        }
    }

    public String encrypt(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        } else {
            if (mInfo == null) {
                Log.e("HHSecurityInfo", "mInfo 是空的============");
                Context app = VolleyHolder.appContext;
                if (app == null) return "";
                mInfo = new SecruityInfo(app);
            }
            return mInfo.encryptStringToServer(value);
        }
    }
}
