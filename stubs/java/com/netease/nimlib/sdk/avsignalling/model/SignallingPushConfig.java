// Stand-in for NetEase NIM signalling's SignallingPushConfig: the offline push of an invite.
package com.netease.nimlib.sdk.avsignalling.model;

import java.util.Map;

public class SignallingPushConfig {
    public final boolean mNeedPush;
    public final String mTitle;
    public final String mContent;
    public final Map<String, Object> mPayload;

    public SignallingPushConfig(boolean needPush, String title, String content, Map<String, Object> payload) {
        mNeedPush = needPush;
        mTitle = title;
        mContent = content;
        mPayload = payload;
    }
}
