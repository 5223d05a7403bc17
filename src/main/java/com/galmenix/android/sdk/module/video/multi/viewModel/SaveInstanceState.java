/*
 * Wraps a Bundle with getters and putters that tolerate nulls. setBundle must be called first;
 * without a Bundle, reads return null or false and writes are skipped, as they are for empty keys.
 */
package com.galmenix.android.sdk.module.video.multi.viewModel;

import android.os.Bundle;
import android.text.TextUtils;

import com.galmenix.android.sdk.model.HHDoctorInfo;

import java.io.Serializable;

class SaveInstanceState {
    private Bundle mBundle;

    void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    /**
     * A value under the key that is not an HHDoctorInfo causes a ClassCastException here, which
     * the caller has to handle.
     */
    HHDoctorInfo getDoctorInfo(String key) {
        Serializable sa = getSerializable(key);
        if (sa != null) {
            return (HHDoctorInfo) sa;
        }
        return null;
    }

    Serializable getSerializable(String key) {
        if (mBundle == null || TextUtils.isEmpty(key)) {
            return null;
        }
        return mBundle.getSerializable(key);
    }

    String getString(String key) {
        if (mBundle == null || TextUtils.isEmpty(key)) {
            return null;
        }
        return mBundle.getString(key);
    }

    /**
     * Returns false when there is no Bundle, the key is empty, or the key is absent.
     */
    boolean getBoolean(String key) {
        if (mBundle == null || TextUtils.isEmpty(key)) {
            return false;
        }
        return mBundle.getBoolean(key);
    }

    void putSerializable(String key, Serializable sa) {
        // Null values are not written, so an earlier value under the same key stays in the Bundle.
        if (mBundle == null || sa == null || TextUtils.isEmpty(key)) return;
        mBundle.putSerializable(key, sa);
    }

    void putString(String key, String s) {
        if (mBundle == null || s == null || TextUtils.isEmpty(key)) return;
        mBundle.putString(key, s);
    }

    void putBoolean(String key, boolean bool) {
        if (mBundle == null || TextUtils.isEmpty(key)) return;
        mBundle.putBoolean(key, bool);
    }

    /**
     * Pairs the signalling channel id with the room chat id so that both are saved and restored
     * under one key.
     */
    static class RoomInfo implements Serializable {
        String mSignallingChannelId;
        long mRoomChatId;

        public static RoomInfo create(String channelId, long chatId) {
            return new RoomInfo(channelId, chatId);
        }

        private RoomInfo(String channelId, long chatId) {
            this.mSignallingChannelId = channelId;
            this.mRoomChatId = chatId;
        }
    }
}
