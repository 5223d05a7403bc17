// Stand-in for NetEase NIM AV chat's AVChatParameters: engine parameters, kept as a map by key name.
package com.netease.nimlib.sdk.avchat.model;

import java.util.HashMap;
import java.util.Map;

public class AVChatParameters {
    public static final Key<Boolean> KEY_VIDEO_ROTATE_IN_RENDING = new Key<>("video_rotate_in_rending");
    public static final Key<Integer> KEY_DEVICE_DEFAULT_ROTATION = new Key<>("device_default_rotation");
    public static final Key<Boolean> KEY_SERVER_AUDIO_RECORD = new Key<>("server_audio_record");
    public static final Key<Integer> KEY_SERVER_RECORD_MODE = new Key<>("server_record_mode");
    public static final Key<Boolean> KEY_SERVER_VIDEO_RECORD = new Key<>("server_video_record");
    public static final Key<Boolean> KEY_VIDEO_FPS_REPORTED = new Key<>("video_fps_reported");
    public static final Key<Integer> KEY_SESSION_MULTI_MODE_USER_ROLE = new Key<>("session_multi_mode_user_role");
    public static final Key<Boolean> KEY_AUDIO_REPORT_SPEAKER = new Key<>("audio_report_speaker");

    public final Map<String, Object> mValues = new HashMap<>();

    public <T> void set(Key<T> key, T value) {
        mValues.put(key.mName, value);
    }

    public void setBoolean(Key<Boolean> key, boolean value) {
        set(key, value);
    }

    public void setInteger(Key<Integer> key, int value) {
        set(key, value);
    }

    public static class Key<T> {
        public final String mName;

        Key(String name) {
            mName = name;
        }

        public static <T> Key<T> createSpecializedKey(String name) {
            return new Key<>(name);
        }
    }
}
